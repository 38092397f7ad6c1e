package kr.co.callalin.android.sns.nxarena.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.callalin.core.auth.AuthErrorCode
import com.callalin.npaccount.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.nxarena.NUIArena

/**
 * The Arena account's sign-in form: e-mail and password. Signing in hands both to the result listener (the
 * server checks them); closing answers CODE_CLOSE_CLICK and going back CODE_BACK_CLICK. The listener gets one
 * answer.
 */
class NXPArenaLoginDialog : NUIDialogBase() {
    private var resultListener: NPAuthListener? = null

    fun setResultListener(listener: NPAuthListener?) {
        resultListener = listener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nxp_arena_login_view, container, false)
        val email = view.findViewById<EditText>(R.id.arena_login_email)!!
        val password = view.findViewById<EditText>(R.id.arena_login_password)!!
        val error = view.findViewById<TextView>(R.id.arena_login_error)!!
        view.findViewById<Button>(R.id.arena_login_button)!!.setOnClickListener(object : NUIClickListener() {
            override fun onSwallowClick(v: View) {
                val emailText = email.text.toString().trim()
                val passwordText = password.text.toString()
                if (emailText.isEmpty() || passwordText.isEmpty()) {
                    error.setText(if (emailText.isEmpty()) R.string.npres_auth_arena_need_email else R.string.npres_auth_arena_need_password)
                    return
                }
                password.setText("")
                answer(AuthErrorCode.Success.value, "", Bundle().apply {
                    putString(NUIArena.KEY_EMAIL_ID_TO_PASS_BUNDLE, emailText)
                    putString(NUIArena.KEY_PASSWORD_TO_PASS_BUNDLE, passwordText)
                })
            }
        })
        view.findViewById<View>(R.id.arena_login_close)!!.setOnClickListener(object : NUIClickListener() {
            override fun onSwallowClick(v: View) {
                answer(NUIArena.CODE_CLOSE_CLICK, "close", null)
            }
        })
        return view
    }

    override fun onBackPressed() {
        answer(NUIArena.CODE_BACK_CLICK, "back", null)
    }

    private fun answer(code: Int, message: String, bundle: Bundle?) {
        val listener = resultListener
        resultListener = null
        dismiss()
        listener?.onResult(code, message, bundle)
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): NXPArenaLoginDialog =
            NXPArenaLoginDialog().apply {
                arguments = Bundle().apply { putInt(KEY_THEME, getToyDefaultTheme(activity)) }
            }
    }
}
