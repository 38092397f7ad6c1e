package com.callalin.platform.ui.store.model

/**
 * The steps of an order, in the order they are reached. rawValue is what the facade maps to its
 * own transaction state and what the status history records.
 */
enum class NUIStoreTransactionStatus(val rawValue: Int) {
    Initialized(0),
    RecoverInitialized(1),
    VendorChecked(2),
    ProductInfoChecked(3),
    QuantityChecked(4),
    Issued(5),
    VendorPurchased(6),
    Purchased(7),
    PaymentCompleted(8),
    Finished(9),
    Failed(10),
}
