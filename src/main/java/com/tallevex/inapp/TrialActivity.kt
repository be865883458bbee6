/*
 * Offers a yearly subscription with a free trial, using the billing support inherited from
 * TypeBillingActivity. When billing reports itself initialised, the activity requests the trial
 * product's details and the owned subscriptions. Product details fill the price message and a
 * cache keyed by product id, which the purchase button reads to start the flow. Owned and newly
 * bought purchases both go through processPurchase, which marks the user subscribed in
 * PrefsRepository, acknowledges unacknowledged purchases and closes the screen.
 */
package com.tallevex.inapp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.tallevex.core.data.repository.PrefsRepository

class TrialActivity : TypeBillingActivity(), TypeBillingActivity.BillingUpdateListener {

    /**
     * Assigned before setBillingHandler in onCreate, so the purchase callbacks that write
     * isSubscribed find it set.
     */
    lateinit var prefsRepository: PrefsRepository

    /**
     * Named by string, so the close button can open it through Intent.setClassName without
     * referencing that class in code.
     */
    private val nextActivity = "com.tallevex.meditation.music.activity.MainActivity"
    private val skuYearly_trail = "yearly_premium_trail"
    /**
     * Filled by onAvailableProductsResponse; the first details stored for an id are kept.
     */
    private val mProductsMap = HashMap<String, SkuDetails>();


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trial)
        prefsRepository = PrefsRepository.create(this)

        setBillingHandler(this)

        // Close opens the next screen without finishing this one.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            val intent = Intent()
            intent.setClassName(this@TrialActivity, nextActivity)
            this@TrialActivity.startActivity(intent)
        }
        findViewById<Button>(R.id.btn_lifetime).setOnClickListener {
            startPurchaseFlow(skuYearly_trail)
        }
    }

    private fun startPurchaseFlow(sku: String) {
        // Before product details arrive the map is empty, so a tap is logged and ignored; an id
        // absent from a non-empty map is ignored silently.
        if (mProductsMap.isEmpty()) {
            Log.e("startPurchaseFlow", "empty map!")
            return
        }

        val product = mProductsMap.get(sku)

        if (product != null) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product)
                .build()
            launchBillingFlow(flowParams)
        }

    }

    override fun onBillingInitialized() {
        // Subscription details and owned subscriptions are requested together; their answers
        // arrive through the overrides below.
        querySkuDetails(listOf(skuYearly_trail), BillingClient.SkuType.SUBS)

        queryPurchases(BillingClient.SkuType.SUBS)
    }

    override fun onAvailableProductsResponse(availableProductsSkuList: List<SkuDetails>?) {
        availableProductsSkuList?.forEach {
            val sku = it.sku
            Log.e("Product ->", it.toString())

            if(sku == skuYearly_trail){
                // Only the trial product updates the message, using the store's formatted price
                // string.
                findViewById<TextView>(R.id.tv_lifetime_message).text = it.price + " per year after FREE 7-day trial.\nCancel anytime"
            }

            if (mProductsMap.get(sku) == null) {
                mProductsMap.put(sku, it);
            }
        }
    }

    override fun onOwnedProductsResponse(ownedProductsList: MutableList<Purchase>) {
        processPurchase(ownedProductsList)
    }

    override fun onPurchase(purchasesList: List<Purchase>?) {
        processPurchase(purchasesList)
    }


    private fun processPurchase(purchasesList: List<Purchase>?) {
        // Any non-empty list marks the user subscribed, whatever each purchase's state;
        // acknowledgement below covers only PURCHASED purchases that are not yet acknowledged.
        if (purchasesList?.size!! > 0) {
            prefsRepository.isSubscribed = true;
            purchasesList.forEach { it ->
                val sku = mProductsMap.get(it.skus[0])

                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!it.isAcknowledged) {
                        val purchaseToken = it.purchaseToken
                        acknowledgePurchase(purchaseToken)
                    }
                }
            }
        }

        // Reads the stored flag rather than the list, so an empty list still closes the screen
        // when a subscription was recorded earlier.
        if (prefsRepository.isSubscribed) {
            finish()
        }
    }


    override fun onBillingUnavailable(debugMessage: String?, responseCode: Int) {
    }

}
