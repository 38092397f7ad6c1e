/*
 * Lists cart error codes; InvalidParameter carries the raw value 37000.
 */
package com.callalin.platform.ui.cart

enum class NUICartErrorCode(val rawValue: Int) {
    InvalidParameter(37000)
}
