/*
 * Shows the web console login selector for an activity and sends every login result to the single
 * loginListener. The first lambda opens the default login selector through the auth manager and
 * casts its result to ToyLoginResult; the second forwards the selector's own result unchanged.
 */
package kr.co.callalin.toy.android.ui.auth

import android.app.Activity
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.auth.loginselector.web.NUIConsoleWebLoginSelector
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * Web 로그인 선택 화면(NUIConsoleWebLoginSelector) 래퍼.
 */
@ExcludeFromDocs
class NPConsoleWebLoginSelector {

    fun show(
        activity: Activity,
        loginListener: (ToyLoginResult) -> Unit
    ) {
        // A new selector and a new login view delegate are created on each call, so no state
        // carries over between calls.
        NUIConsoleWebLoginSelector().show(
            activity,
            NXPLoginViewDelegateImpl(),
            // 기본 로그인 선택 화면을 띄우고 그 결과를 전달
            { NXToyAuthManager.getInstance().showDefaultLoginSelector(activity) { loginListener(it as ToyLoginResult) } },
            { result1 -> loginListener(result1) }
        )
    }
}
