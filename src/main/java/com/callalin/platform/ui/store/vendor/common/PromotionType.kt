/*
 * Enumerates the promotion kinds PlayPoint, Promo, SimulatePromo and Unknown.
 */
package com.callalin.platform.ui.store.vendor.common

internal enum class PromotionType {
    PlayPoint,
    Promo,
    SimulatePromo,
    Unknown,
}
