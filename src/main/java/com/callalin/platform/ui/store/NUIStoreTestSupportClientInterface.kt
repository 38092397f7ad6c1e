package com.callalin.platform.ui.store

import android.app.Activity

/**
 * Store Interface for test support
 *
 */
interface NUIStoreTestSupportClientInterface {
    /**
     * 앱 외부 결제를 시뮬레이션합니다.
     *
     * @param activity 시뮬레이션에 사용할 Activity
     * @param productId 결제 테스트를 진행할 상품 코드
     * @param isPromotion 프로모션 결제 여부
     */
    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean

    /**
     * Clear all the vendor in progress or unfinished transactions.
     *
     */
    suspend fun clearTransactions()
}
