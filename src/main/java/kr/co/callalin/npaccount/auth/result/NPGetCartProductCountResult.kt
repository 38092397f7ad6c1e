package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Result of NPCart.getCartProductCount: how many products the cart holds (0 on failure).
 */
class NPGetCartProductCountResult(count: Int) : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var count: Int = 0
    }

    init {
        result.count = count
    }

    constructor(errorCode: Int, errorMsg: String?, errorDetail: String?) : this(0) {
        this.errorCode = errorCode
        this.errorText = errorMsg
        this.errorDetail = errorDetail
    }
}
