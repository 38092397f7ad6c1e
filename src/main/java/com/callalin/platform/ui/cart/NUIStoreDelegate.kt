/*
 * Lets a store backend fetch products and run purchases for the web cart, reporting back through
 * callbacks with an optional error code, text and detail.
 */
package com.callalin.platform.ui.cart

import android.app.Activity
import android.content.Context

interface NUIStoreDelegate {
    fun getProducts(context: Context, productIds: List<String>, callback: (Int?, String, String, List<Any>?) -> Unit)
    fun purchase(activity: Activity, products: List<Map<String, String>>, meta : Map<String, String>, servicePayload : Map<String, String?>, callback: (Int?, String, String) -> Unit)
    val cartId: String
}
