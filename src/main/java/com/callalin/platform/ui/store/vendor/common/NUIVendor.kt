package com.callalin.platform.ui.store.vendor.common

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.Disposable

/**
 * Common contract for every store vendor. Failures are NUIStoreError values. The owner must
 * dispose the vendor when done with it.
 */
internal interface NUIVendor : Disposable {
    /**
     * 스토어 이름
     */
    val name: String

    /**
     * 스토어의 사용자 국가 코드
     */
    val countryCode: String

    /**
     * 디버그 정보
     */
    val internalInfo: String

    /**
     * 스토어의 초기화 확인 변수
     */
    fun isReadyVendor(): Boolean

    fun isNotReadyVendor(): Boolean

    /**
     * 마켓 종류
     */
    val marketType: String

    /**
     * 스토어 초기화
     */
    suspend fun initialize(context: Context): Result<Unit>

    /**
     * 주어진 아이디의 인앱 구매가 가능한지 확인
     */
    suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct>

    /**
     * 주어진 아이디 리스트에 해당하는 상품 정보를 요청
     */
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>>

    /**
     * 인앱 구매
     */
    suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        stampId: String,
        encryptedUserId: String?,
    ): Result<NUIVendorPurchase>

    /**
     * Consumable 인앱 구매를 소비
     */
    suspend fun consumePurchase(consumeToken: String): Result<Unit>

    /**
     * 유저의 구매 기록을 받아온다.
     */
    suspend fun queryPurchases(): Result<List<NUIVendorPurchase>>
}
