package kr.co.callalin.toy.android.ui.auth.history

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.callalin.npaccount.R
import com.callalin.platform.ui.auth.util.getLoginButtonDisplayText
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount
import kr.co.callalin.toy.android.ui.NPDialogBase

/**
 * The login history of this device: the accounts that signed in here and were kept on the device
 * (NPInAppAccount), newest first, each as its login type and masked e-mail (its id when it has
 * none). With NXPLoginHistoryAlertType.AGREE the list is shown only after the user agreed; the
 * agreement is kept on the device, and a cancel closes the dialog without showing anything.
 */
class NXPLoginHistoryDialog : NPDialogBase() {

    companion object {
        private const val KEY_ALERT_TYPE = "loginHistoryAlertType"
        private const val PREFERENCE_NAME = "NXPLoginHistory"
        private const val KEY_EXPOSURE_AGREED = "loginHistoryExposureAgreed"

        @JvmStatic
        fun newInstance(activity: Activity, alertType: NXPLoginHistoryAlertType): NXPLoginHistoryDialog {
            val args = Bundle()
            args.putInt(NUIDialogBase.KEY_THEME, NUIDialogBase.getToyDefaultTheme(activity))
            args.putString(KEY_ALERT_TYPE, alertType.name)
            return NXPLoginHistoryDialog().apply { arguments = args }
        }

        /** Whether the user agreed to see the login history: the agreement kept on the device. */
        @JvmStatic
        fun isExposureAgreed(context: Context): Boolean =
            preferences(context).getBoolean(KEY_EXPOSURE_AGREED, false)

        @JvmStatic
        fun setExposureAgreed(context: Context, agreed: Boolean) {
            preferences(context).edit().putBoolean(KEY_EXPOSURE_AGREED, agreed).apply()
        }

        private fun preferences(context: Context) =
            context.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nxp_login_history_view, container, false)
        val context = NUILocaleManager.localizedContext(applicationContext)
        view.child<TextView>(R.id.title).text = context.getString(R.string.npres_login_history)
        view.child<View>(R.id.closeBtn).setOnClickListener { dismiss() }

        val alertType = arguments?.getString(KEY_ALERT_TYPE)?.let { NXPLoginHistoryAlertType.valueOf(it) }
        if (alertType == NXPLoginHistoryAlertType.AGREE && !isExposureAgreed(applicationContext)) {
            showAgreeNotice(view, context)
        } else {
            showLoginHistory(view, context)
        }
        return view
    }

    private fun showAgreeNotice(view: View, context: Context) {
        view.child<View>(R.id.loginHistoryAgreeNotice).visibility = View.VISIBLE
        view.child<TextView>(R.id.loginHistoryAgreeMessage).text =
            context.getString(R.string.npres_login_history_agree_msg)
        view.child<TextView>(R.id.loginHistoryAgreeBtn).apply {
            text = context.getString(R.string.npres_login_history_agree)
            setOnClickListener {
                setExposureAgreed(applicationContext, true)
                view.child<View>(R.id.loginHistoryAgreeNotice).visibility = View.GONE
                showLoginHistory(view, context)
            }
        }
        view.child<TextView>(R.id.loginHistoryCancelBtn).apply {
            text = context.getString(R.string.npres_cancel)
            setOnClickListener { dismiss() }
        }
    }

    private fun showLoginHistory(view: View, context: Context) {
        val list = view.child<LinearLayout>(R.id.loginHistoryList)
        val accounts = NPInAppAccount.getInstance().getInAppAccountInfoList()
        if (accounts.isEmpty()) {
            view.child<TextView>(R.id.loginHistoryEmpty).apply {
                text = context.getString(R.string.npres_login_history_empty)
                visibility = View.VISIBLE
            }
            return
        }
        val inflater = LayoutInflater.from(list.context)
        for (account in accounts) {
            val row = inflater.inflate(R.layout.nxp_login_history_item, list, false) as TextView
            val name = account.maskedEmail.ifEmpty { account.guid }
            row.text = "${getLoginButtonDisplayText(context, account.loginType)}  $name"
            list.addView(row)
        }
        list.visibility = View.VISIBLE
    }

    private fun <T : View> View.child(id: Int): T = findViewById<T>(id)!!
}
