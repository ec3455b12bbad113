/*
 * Collects the strings and numbers used to bind to the in-app billing service and to read its
 * reply bundles, plus the donation product ids.
 */
package com.prilavex.nightclock.settings

/** Keys and values of the in-app billing v3 service; the product ids are the app's own. */
object BillingConstants {
    const val apiVersion = 3
    const val inappType = "inapp"
    const val requestCode = 1001
    const val billingServiceAction = "com.android.vending.billing.InAppBillingService.BIND"
    const val vendingPackage = "com.android.vending"
    /**
     * Keys of the reply bundles: a response code, the purchase intent, and three parallel lists of
     * owned items, their data and their signatures. A continuation token marks further pages.
     */
    const val responseCodeKey = "RESPONSE_CODE"
    const val buyIntentKey = "BUY_INTENT"
    const val purchaseItemListKey = "INAPP_PURCHASE_ITEM_LIST"
    const val purchaseDataListKey = "INAPP_PURCHASE_DATA_LIST"
    const val dataSignatureListKey = "INAPP_DATA_SIGNATURE_LIST"
    const val continuationTokenKey = "INAPP_CONTINUATION_TOKEN"
    const val purchaseDataKey = "INAPP_PURCHASE_DATA"
    const val dataSignatureKey = "INAPP_DATA_SIGNATURE"
    const val productIdKey = "productId"
    const val purchaseTokenKey = "purchaseToken"
    const val twoDollarSku = "donate_two_dollar"
    const val fourDollarSku = "donate_four_dollar"
    const val sixDollarSku = "donate_six_dollar"
    const val eightDollarSku = "donate_eight_dollar"
    const val tenDollarSku = "donate_ten_dollar"
    const val richSku = "donate_rich"
    /**
     * A static test id that the billing service answers with a successful purchase.
     */
    const val testPurchasedSku = "android.test.purchased"
}
