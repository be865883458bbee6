/*
 * Wraps Play Billing for subclasses: onCreate builds the client with this activity as the purchase
 * listener, and setBillingHandler stores the handler and starts the connection. After that, the
 * query, launch and acknowledge methods forward to the client. Each async answer is passed to the
 * handler read at callback time, and failed setup and failed detail queries go to
 * onBillingUnavailable. The client is a lateinit field, so onCreate must run before any other
 * method, and onDestroy ends the connection.
 */
package com.tallevex.inapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Owns one BillingClient for the activity's lifetime and reports its answers to the handler.
 */
abstract class TypeBillingActivity : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * Callbacks through which the activity hands on the client's answers, one per kind of async
     * result.
     */
    interface BillingUpdateListener {
        fun onBillingInitialized()
        fun onAvailableProductsResponse(availableProductsSkuList: List<SkuDetails>?)
        fun onOwnedProductsResponse(ownedProductsList: MutableList<Purchase>)
        fun onPurchase(purchasesList: List<Purchase>?)
        fun onBillingUnavailable(debugMessage: String?, responseCode: Int)
    }

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Null until setBillingHandler runs; every callback goes through ?. so answers that arrive
     * with no handler are dropped.
     */
    private var billingHandler: BillingUpdateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pending purchases are enabled before build, and purchase updates come back to this
        // activity through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
    }

    /**
     * Connects once the handler is there, so that no answer is lost.
     */
    fun setBillingHandler(handler: BillingUpdateListener) {
        billingHandler = handler
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingHandler?.onBillingInitialized()
                } else {
                    billingHandler?.onBillingUnavailable(billingResult.debugMessage, billingResult.responseCode)
                }
            }

            // A dropped connection is reported like a failed setup, with no message and
            // SERVICE_DISCONNECTED; calling setBillingHandler again starts a new connection.
            override fun onBillingServiceDisconnected() {
                billingHandler?.onBillingUnavailable(null, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            }
        })
    }

    fun querySkuDetails(skus: List<String>, type: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        // On OK the list goes to the handler as is, even when it is null.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingHandler?.onAvailableProductsResponse(skuDetailsList)
            } else {
                billingHandler?.onBillingUnavailable(billingResult.debugMessage, billingResult.responseCode)
            }
        }
    }

    fun queryPurchases(type: String) {
        // Only OK answers reach the handler; any other response code is not reported.
        billingClient.queryPurchasesAsync(type) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingHandler?.onOwnedProductsResponse(purchases)
            }
        }
    }

    fun launchBillingFlow(params: BillingFlowParams) {
        // The returned result is ignored; the outcome of the flow arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(this, params)
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // The empty lambda discards the acknowledgement result.
        billingClient.acknowledgePurchase(params) { }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed flows, and a null list, are not forwarded.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            billingHandler?.onPurchase(purchases)
        }
    }

    override fun onDestroy() {
        // The connection ends before the superclass teardown runs.
        billingClient.endConnection()
        super.onDestroy()
    }
}
