/*
 * Receives an item's checked-state changes; Priority sets the notification order.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

internal interface NUIOnCheckedChangeListener {
    enum class Priority { HIGH, LOW}
    fun onCheckedChanged(
        item: NUIObservableTermsItem,
        isChecked: Boolean
    )
}
