/*
 * Holds one row of the ad-information settings list; its order value also picks how the adapter
 * draws the row.
 */
package com.callalin.platform.ui.push

data class NUIAdInformationItem(
    val adInformationViewOrder: Int, val title: String, val subTitle: String = "", var isChecked: Boolean
) {
    companion object {
        const val ITEM_ORDER_AD_PUSH = 1
        const val ITEM_ORDER_NIGHT_PUSH = 2
        const val ITEM_ORDER_PHONE_NUMBER_COLLECTION = 3
        const val ITEM_ORDER_EMAIL_COLLECTION = 4
        const val ITEM_ORDER_EXACT_ALARM = 5
    }

    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    var isEnabled : Boolean = true
}
