/*
 * Robolectric tests for the trial and store screens. Purchases are simulated by calling each
 * screen's onPurchasesUpdated with built results and purchases, and effects are checked through
 * preferences, started activities and log lines.
 */
package com.tallevex.inapp

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.tallevex.app
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    /**
     * Builds a purchase from its JSON and a signature; the token includes the product id, so each
     * product gets its own token.
     */
    private fun purchase(sku: String) = Purchase(
        """{"orderId":"GPA.1","packageName":"${app.packageName}","productId":"$sku","purchaseTime":1,
            |"purchaseState":0,"purchaseToken":"token-$sku","acknowledged":false}""".trimMargin(), "signature"
    )

    /**
     * A result with only the response code set.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun trialWaitsForBillingAndSubscribesOnAPurchase() {
        val trial = launch<TrialActivity>()
        idle(1000)
        // With no billing connection in the test, the lifetime text stays empty and the lifetime
        // button starts nothing.
        assertEquals("", trial.findViewById<TextView>(R.id.tv_lifetime_message).text.toString())
        trial.findViewById<Button>(R.id.btn_lifetime).performClick()
        assertNull(trial.nextStarted())

        // A cancelled result is ignored even though it carries a purchase: the subscribed flag
        // stays unset and the screen stays open.
        trial.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), mutableListOf(purchase("yearly_premium_trail")))
        assertFalse(PrefsRepository.create(app).isSubscribed)
        assertFalse(trial.isFinishing)

        // The same purchase with OK sets the subscribed flag, read back through a new repository,
        // and finishes the trial.
        trial.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase("yearly_premium_trail")))
        assertTrue(PrefsRepository.create(app).isSubscribed)
        assertTrue(trial.isFinishing)
    }

    @Test
    fun trialCloseOpensTheMainScreen() {
        val trial = launch<TrialActivity>()
        trial.findViewById<ImageView>(R.id.iv_close).performClick()
        // Closing the trial goes on to the main screen, checked by class name.
        assertEquals("com.tallevex.meditation.music.activity.MainActivity", trial.nextStarted()!!.component!!.className)
    }

    @Test
    fun storeAsksForBothPlansAndAcknowledgesAPurchase() {
        val store = launch<StoreActivity>()
        idle(1000)
        // The store asks for the monthly plan before the yearly one and has built its billing
        // client.
        assertEquals(listOf(StoreActivity.MONTHLY_SUBS, StoreActivity.YEARLY_SUBS), store.skuList)
        assertTrue(store.billingClient != null)

        // Cleared first so the log checks below see only this purchase.
        ShadowLog.clear()
        store.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase(StoreActivity.MONTHLY_SUBS)))
        idle()
        assertEquals("PURCHASED", ShadowLog.getLogsForTag("qq").last().msg)
        // Exactly one line appears under the billing-result tag.
        assertEquals(1, ShadowLog.getLogsForTag("qq_billingResult").size)

        // Unlike the trial, closing the store only finishes it.
        store.findViewById<ImageView>(R.id.iv_close).performClick()
        assertTrue(store.isFinishing)
    }
}
