package com.callalin.platform.ui.store

import android.app.Activity

/**
 * 스토어 팝업에 대한 델리게이트 인터페이스
 *
 */
interface NUIStoreViewDelegate {
    /**
     * 다중구매 수량선택 팝업 시작 이벤트
     * @param activity 다중구매 팝업을 보여주는 Activity
     * @param maxQuantity 최대 구매 가능한 수량
     */
    suspend fun showMultiQuantitySelectionDialog(activity: Activity, maxQuantity: Int): Result<Int>

    /**
     * 다중구매 결제 시작 주의 사항 팝업 시작 이벤트
     * @param activity 다중구매 팝업을 보여주는 Activity
     * @param maxQuantity 최대 구매 가능한 수량
     */
    suspend fun showMultiQuantityPaymentCautionDialog(activity: Activity, maxQuantity: Int): Result<Unit>
}
