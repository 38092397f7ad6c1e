package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction

/**
 * Result of a payment, restore or finish: the transactions the call ended with.
 */
class NXToyBillingResult(
    errorCode: Int = 0,
    errorText: String? = "",
    errorDetail: String? = "",
    requestTag: Int = 0,
) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var billingTransactions: List<NXToyBillingTransaction> = emptyList()
    }
}
