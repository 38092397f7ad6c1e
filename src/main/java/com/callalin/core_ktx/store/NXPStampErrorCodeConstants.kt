package com.callalin.core_ktx.store

/**
 * error_code values the stamp server answers a purchase with when the receipt cannot be used for
 * the order.
 */
enum class NXPStampErrorCodeConstants(val rawValue: Int) {
    InvalidTransactionFlow(4001),
    PurchaseCanceled(4002),
    AlreadyConsumedReceipt(4003),
    ExceedLimitPurchase(4004),
    RefundCompleted(4005),
}
