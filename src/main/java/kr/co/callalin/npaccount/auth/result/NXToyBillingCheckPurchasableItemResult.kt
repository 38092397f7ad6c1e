package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem

/**
 * Result of a purchasable check: the item and whether it may be bought.
 */
class NXToyBillingCheckPurchasableItemResult(
    errorCode: Int = 0,
    errorText: String? = "",
    errorDetail: String? = "",
) : NXToyResult(errorCode, errorText, errorDetail) {
    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var item: NXToyBillingStoreItem? = null
    }
}
