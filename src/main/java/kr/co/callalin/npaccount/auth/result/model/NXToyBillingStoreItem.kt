package kr.co.callalin.npaccount.auth.result.model

class NXToyBillingStoreItem {
    @JvmField
    var itemCode: String = ""
    @JvmField
    var isPurchasable: Boolean = false
}
