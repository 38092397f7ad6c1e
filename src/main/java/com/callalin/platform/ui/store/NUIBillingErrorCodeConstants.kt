/*
 * Codes 100100 to 100110 for failures in the billing flow itself. They cover transaction state,
 * parameters, restore, delivery and preorder rewards.
 */
package com.callalin.platform.ui.store

enum class NUIBillingErrorCodeConstants(val rawValue: Int) {
    InvalidTransactionState(100100),
    ParameterInvalid(100101),
    UnknownOrderState(100103),
    InvalidFailState(100104),
    RestoreDeliveryError(100105),
    RestorePartialDeliveryError(100106),
    RestoreEmptyTransactions(100107),
    PaymentDeliveryError(100108),
    PreorderNoReward(100109),
    PreorderRewardDeliveryError(100110),
}
