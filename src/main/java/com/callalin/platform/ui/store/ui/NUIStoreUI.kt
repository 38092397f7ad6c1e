package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.app.AlertDialog
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/// 스토어의 결제 진행 과정에서 사용자 동의가 필요한 화면 제공
/// 디버그 용으로 패키지 내부적으로만 사용하도록 처리
internal class NUIStoreUI {
    /// 각 화면에서 진행여부를 확인하기 위해서 Alert Modal 창을 띄운다.
    /// 디버그용 Activity가 없으면 화면을 띄우지 않고 바로 true를 반환한다.
    /// - Parameter title: Modal 창에서 표시할 제목
    /// - Parameter forceContinue: 이 값이 true 이면 화면에 아무것도 표시하지 않고 바로 성공처리한다.
    /// - Parameter visibleNoButton: Modal 창에서 "NO" 버튼을 표시하도록 한다.
    /// - Returns: true 또는 false 값 반환
    suspend fun checkContinue(title: String, forceContinue: Boolean, visibleNoButton: Boolean = true): Boolean {
        // Checked before the Activity lookup, so no dialog is ever built in this case.
        if (forceContinue) {
            return true
        }

        // With no debug Activity, nothing is shown and the step counts as agreed.
        val activity = NUIStore.activityForDebug ?: return true
        return suspendCancellableCoroutine { continuation ->
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage("Continue?")
            // Without this, back or an outside tap could close the dialog without either button
            // firing, and the coroutine would stay suspended.
            builder.setCancelable(false)
            // With visibleNoButton false, YES is the only way out, so the call can only return
            // true.
            if (visibleNoButton) {
                builder.setNegativeButton("NO") { _, _ ->
                    continuation.resume(false)
                }
            }

            builder.setPositiveButton("YES") { _, _ ->
                continuation.resume(true)
            }

            builder.show()
        }
    }

    /// 다중 수량 구매가 허용된 상품의 경우 주의사항을 알리고, 재화 결제 또는 구매하기 버튼의 분기 처리 설정
    /// - Parameter activity: Caution Dialog를 표시할 부모 Activity
    /// - Parameter maxQuantity: 다중 수량 구매시 최대 구매 수량
    /// - Returns: Result<Unit>
    ///   success = 구매 버튼을 눌렀을 경우 반환
    ///   failure = Cancel 버튼을 눌렀을 경우 사용자 취소 오류 반환
    suspend fun showMultiQuantityPaymentCautionDialog(activity: Activity, maxQuantity: Int): Result<Unit> {
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIStoreMultiQuantityPaymentCautionDialog.newInstance(activity)
            dialog.setPurchaseButtonCallback {
                continuation.resume(Result.success(Unit))
            }
            dialog.setCancelButtonCallback {
                // Cancel becomes a user-cancel failure rather than false, so callers handle it
                // like any other aborted purchase.
                continuation.resume(Result.failure(NUIStoreErrors.vendorPurchaseUserCancelError("Did not agree to payment cancellation.")))
            }
            // The tag names this fragment in the Activity's fragment manager.
            dialog.show(activity.fragmentManager, "NXPStoreMultiQuantityPaymentCautionDialog")
        }
    }

    /// 다중 수량 구매가 허용된 상품의 수량 선택 팝업 표시
    /// - Parameter activity: 수량 선택 Dialog를 표시할 부모 Activity
    /// - Parameter maxQuantity: 다중 수량 구매시 최대 구매 수량
    /// - Returns: Result<Int>
    ///   success = Purchase 버튼을 눌렀을 경우 선택된 amount 값 반환
    ///   failure = Cancel 버튼을 눌렀을 경우 사용자 취소 오류 반환
    suspend fun showMultiQuantitySelectionDialog(activity: Activity, maxQuantity: Int): Result<Int> {
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIStoreMultiQuantitySelectionDialog.newInstance(activity, maxQuantity)
            // The chosen amount is passed on unchanged.
            dialog.setPurchaseButtonCallback { amount ->
                continuation.resume(Result.success(amount))
            }
            dialog.setCancelButtonCallback {
                continuation.resume(Result.failure(NUIStoreErrors.vendorPurchaseUserCancelError("Did not select quantity.")))
            }
            dialog.show(activity.fragmentManager, "NXPStoreMultiQuantitySelectionDialog")
        }
    }
}
