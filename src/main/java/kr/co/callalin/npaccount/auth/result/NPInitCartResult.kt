package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Result of NPCart.initCart: the cart id the cart server issued ("" on failure).
 */
class NPInitCartResult(cartId: String?) : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var cartId: String = ""
    }

    init {
        result.cartId = cartId ?: ""
    }

    constructor(errorCode: Int, errorMsg: String?, errorDetail: String?) : this(null) {
        this.errorCode = errorCode
        this.errorText = errorMsg
        this.errorDetail = errorDetail
    }
}
