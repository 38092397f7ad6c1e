package kr.co.callalin.toy.android.ui.auth

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl
import kr.co.callalin.npaccount.setting.NPOptionManager
import kr.co.callalin.toy.listener.NPListener

/**
 * NUI 기반 로그인 선택 다이얼로그 래퍼 클래스
 *
 * 사용자가 선택 가능한 로그인 수단 리스트를 제공하는 다이얼로그를 띄우는 역할을 합니다.
 */
class NXPLoginSelectDialogWrapper {
    // 결과를 전달받을 리스너
    var resultListener: NPListener? = null

    /**
     * 로그인 선택 다이얼로그를 표시하는 메서드
     *
     * 전달받은 이전 로그인 유형 정보와 함께,
     * 사용자가 선택할 수 있는 로그인 수단 리스트를 다이얼로그 형태로 표시합니다.
     * 결과는 resultListener를 통해 전달합니다.
     *
     * @param activity 다이얼로그를 표시할 액티비티
     */
    fun showLoginSelectDialog(activity: Activity, useMembershipList: MutableList<Int>, formerLoginType: Int) {

        // useNexonCI is read when the dialog is created, and the dialog is shown under the tag
        // NUILoginSelectDialog.
        val dialog = NUILoginSelectDialog.newInstance(
            activity, useMembershipList, formerLoginType,
            NPOptionManager.getInstance().getOptions().useNexonCI(),
            NXPLoginViewDelegateImpl(),
            object : NUILegacyListener {
                // The listener is read when the result arrives, so setting it after showing still
                // works. If it is still null at that point, the result is dropped.
                override fun onResult(result: NXToyResult) {
                    // 결과를 상위 콜백으로 전달
                    resultListener?.onResult(result)
                }
            }
        )

        // 다이얼로그 표시
        dialog.showDialog(activity, "NUILoginSelectDialog")
    }
}
