/*
 * Presents two subscription offers and lets the user buy one through the Play Billing client.
 * onCreate builds the client and starts its connection. Once setup reports OK, loadAllSKUs queries
 * both subscription ids, writes each returned price into its text view, and only then wires the
 * matching layout to launch the purchase flow. The billing library reports the outcome of that
 * flow to onPurchasesUpdated, which passes each purchase to handle for acknowledgement; a
 * successful yearly acknowledgement also closes the screen. The views and the two SkuDetails
 * fields are state shared between these callbacks.
 */
package com.tallevex.inapp

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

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

class StoreActivity : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * Product ids that loadAllSKUs queries and that returned SkuDetails and purchases are compared
     * against.
     */
    companion object {
        const val MONTHLY_SUBS = "com.premium.monthly"
        const val YEARLY_SUBS = "com.premium.yearly"
    }


    /**
     * Created in setupBilling; every later use dereferences it with !!, so those paths rely on
     * onCreate having run setupBilling first.
     */
    var billingClient: BillingClient? = null

    var skuList= mutableListOf<String>()

    var layout_monthly:RelativeLayout? = null
    var layout_yearly:RelativeLayout? = null

    var img_close :ImageView? =null


    var txt_monthly:TextView? = null
    var txt_yearly:TextView? = null

    /**
     * Kept so the click listeners launch the flow with the details from the latest query.
     */
    var monthly_skuDetail: SkuDetails? = null
    var yearly_skuDetail: SkuDetails? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // loadAllSKUs is reached only from the connection callback and dereferences the views
        // found below with !!, so it needs them assigned by the time setup finishes.
        setupBilling()

        layout_monthly = findViewById(R.id.layout_monthly)
        layout_yearly = findViewById(R.id.layout_yearly)

        img_close = findViewById(R.id.iv_close)
        txt_monthly = findViewById(R.id.txt_monthly)
        txt_yearly = findViewById(R.id.txt_yearly)



       // Closing just finishes this activity, with no result set.
       img_close?.setOnClickListener {
           finish()
       }

    }

    //setup billing client
    private fun setupBilling() {

        skuList.add(MONTHLY_SUBS)
        skuList.add(YEARLY_SUBS)

        // The billing library requires enablePendingPurchases before build, and passing this as
        // listener routes every purchase-flow result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // startConnection returns at once; the listener below is called later, when setup ends or
        // the service drops.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup loads products; any other code leaves the prices blank and the
                // layouts without click listeners.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                    Log.d("qq","onBillingSetupFinished")

                }
            }
            // A disconnect is only reported by toast and log.
            override fun onBillingServiceDisconnected() {
                Toast.makeText(this@StoreActivity,"onBillingServiceDisconnected",Toast.LENGTH_SHORT).show()
                Log.d("qq","onBillingServiceDisconnected")
            }
        })
    }



    /**
     * Queries details for both subscription ids and binds each result to its price view and
     * purchase layout; a layout becomes clickable only after its product's details arrive.
     */
    private fun loadAllSKUs() {

        if(billingClient!!.isReady){
            Log.d("qq"," ready")
            // SUBS type, so only subscription products with these ids come back; an id the store
            // does not know is simply absent from the result.
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
            billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuList.isEmpty()) {


                    // Results are matched by id, so their order does not matter; an id missing
                    // from the result leaves its layout without a listener.
                    for (skuDetails in skuDetailsList!!) {
                        //get sku
                        if(skuDetails.sku== MONTHLY_SUBS){
                            monthly_skuDetail = skuDetails
                            val sub_price = monthly_skuDetail!!.price      //lấy giá của sku
                            txt_monthly!!.text = sub_price                     //hiển thị giá của SUB

                            // Inside these lambdas, this still refers to the activity, which
                            // launchBillingFlow needs; the flow's result arrives later through
                            // onPurchasesUpdated.
                            layout_monthly!!.setOnClickListener(){
                                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(monthly_skuDetail!!).build()
                                billingClient!!.launchBillingFlow(this, billingFlowParams)
                            }
                        }else if(skuDetails.sku== YEARLY_SUBS){
                            yearly_skuDetail = skuDetails
                            val sub_price = yearly_skuDetail!!.price      //lấy giá của sku
                            txt_yearly!!.text = sub_price                     //hiển thị giá của SUB

                            layout_yearly!!.setOnClickListener(){
                                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(yearly_skuDetail!!).build()
                                billingClient!!.launchBillingFlow(this, billingFlowParams)
                            }
                        }

                    }
                }
            }
        }else{
            Toast.makeText(this, "Billing client not ready", Toast.LENGTH_SHORT).show()
            Log.d("qq","Billing client not ready")
        }
    }


    //PurchasesUpdatedListener
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Non-OK codes, such as a user cancel, are only logged; purchases are handled only for OK
        // with a non-null list.
        var responssCode = billingResult.responseCode
        Log.d("qq","responssCode: "+responssCode)

        if(responssCode==BillingClient.BillingResponseCode.OK && purchases!=null){
            for(purchase in purchases){
                handle(purchase)
            }
        }
    }



    /**
     * Dispatches on the first product id of the purchase; only the PURCHASED state is
     * acknowledged, and any other state is only logged. Google Play refunds subscriptions that are
     * not acknowledged within three days, so this step keeps a completed purchase.
     */
    private fun handle(purchase: Purchase) {
        if(purchase.skus[0]== MONTHLY_SUBS){
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                Log.d("qq","PURCHASED")
                //xác nhận giao dịch mua hàng
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                // On the monthly path, the acknowledgement result is only logged and the screen
                // stays open.
                billingClient!!.acknowledgePurchase(params.build()){billingResult->
                    Log.d("qq_billingResult",""+billingResult.responseCode)

                    billingResult.responseCode
                }

            } else {
                Log.d("qq","pending or cancel")
            }
        }else if(purchase.skus[0]== YEARLY_SUBS){
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                billingClient!!.acknowledgePurchase(params.build()){billingResult->
                    Log.d("qq_billingResult",""+billingResult.responseCode)

                    // Only the yearly path closes the store, and only after the acknowledgement
                    // returns OK.
                    if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
//close activity
                        finish()
                    }
                }

            } else {
                Log.d("qq","pending or cancel")
            }
        }

    }
}
