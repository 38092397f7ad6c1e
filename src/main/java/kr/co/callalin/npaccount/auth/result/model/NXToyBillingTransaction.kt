package kr.co.callalin.npaccount.auth.result.model

import kr.co.callalin.npaccount.billing.NXPPaymentProduct

/**
 * A payment or restore as the game sees it. state has the raw values of the store's transaction
 * status, so the two enums keep the same numbers.
 */
class NXToyBillingTransaction {
    enum class State(val value: Int) {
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
        Failed(10);

        companion object {
            /**
             * An unknown value gives Failed.
             */
            @JvmStatic
            fun getStateFromValue(value: Int): State = values().firstOrNull { it.value == value } ?: Failed
        }
    }

    enum class Type { Inapp, Subscription }

    class Error {
        @JvmField
        var code: Int = 0
        @JvmField
        var message: String? = null
        @JvmField
        var description: String? = null
    }

    @JvmField
    var state: State = State.Initialized
    @JvmField
    var type: Type = Type.Inapp
    @JvmField
    var products: List<NXPPaymentProduct> = emptyList()
    @JvmField
    var stampId: String = ""
    @JvmField
    var stampToken: String = ""
    @JvmField
    var servicePayload: String = ""
    @JvmField
    var error: Error = Error()
}
