package kr.co.callalin.toy.android.ui.auth

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl
import kr.co.callalin.npaccount.setting.NPOptionManager
import kr.co.callalin.toy.listener.NPListener

/**
 * [Account 메뉴 다이얼로그]
 *
 * 로그인된 계정에 대한 작업을 제공하는 NUI 기반 다이얼로그 래퍼입니다.
 * 결과는 resultListener를 통해 전달합니다.
 */
class NXPAccountMenuDialogWrapper {
    // 결과를 전달받을 리스너
    var resultListener: NPListener? = null

    /**
     * @param activity 다이얼로그를 표시할 액티비티
     */
    fun showAccountMenuDialog(activity: Activity, useMembershipList: MutableList<Int>, formerLoginType: Int) {

        // A new login view delegate is made on every call. useNexonCI is read once here, so an
        // option change does not reach a dialog that is already created.
        val dialog = NUIAccountMenuDialog.newInstance(
            activity,
            useMembershipList,
            formerLoginType,
            NPOptionManager.getInstance().getOptions().useNexonCI(),
            NXPLoginViewDelegateImpl(),
            object : NUILegacyListener {
                // The completion log is written for every result, before it is forwarded. If
                // resultListener is null, the result is only logged.
                override fun onResult(result: NXToyResult) {
                    // 계정 변경 완료 로깅
                    ToyLog.it(
                        Authentication.SHOW_ACCOUNT_MENU,
                        NXPIntegrationTestCode.ChangeAccount,
                        "changeAccount completed"
                    )
                    // 결과를 상위 콜백으로 전달
                    resultListener?.onResult(result)
                }
            }
        )

        // 다이얼로그 표시
        dialog.showDialog(activity, "NUIAccountMenuDialog")
    }
}
