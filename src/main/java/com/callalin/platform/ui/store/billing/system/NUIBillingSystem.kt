package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction

/**
 * [NUIBilling 시스템]
 *
 * 결제, 상품 조회, 복원 처리를 제공하는 빌링 시스템 인터페이스입니다.
 */
interface NUIBillingSystem {

    /**
     * [결제 요청]
     *
     * @param activity 액티비티
     * @param params 결제 파라미터
     * @param viewDelegate 뷰 딜리게이트
     * @return 결제 트랜잭션 결과
     */
    suspend fun requestPayment(
        activity: Activity,
        params: NUIPaymentParams,
        viewDelegate: NUIStoreViewDelegate
    ): NUIStoreTransaction

    /**
     * [요청한 상품에 대한 정보 조회]
     *
     * @param productIds 정보를 요청할 상품 ID 목록
     * @return 조회된 상품 정보 목록
     */
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIStoreProduct>>

    /**
     * [복원 처리]
     *
     * @param params 복원 파라미터
     * @return 복원된 트랜잭션 목록
     */
    suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction>
}
