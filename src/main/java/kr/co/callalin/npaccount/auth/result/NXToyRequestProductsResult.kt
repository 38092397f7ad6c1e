package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct

/**
 * Result of a product request: the products in the order they were asked for.
 */
class NXToyRequestProductsResult(
    errorCode: Int = 0,
    errorText: String? = "",
    errorDetail: String? = "",
    requestTag: Int = 0,
) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var products: List<NXToyBillingProduct> = emptyList()
    }
}
