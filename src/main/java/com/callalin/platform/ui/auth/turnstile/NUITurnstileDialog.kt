/*
 * Hosts the challenge page in a dialog built on NUIWebDialogBase. newInstance stores the theme and
 * the web info, as JSON, in the arguments, and hands the scheme actions to the instance directly.
 * createWindow builds the web view with a NUITurnstileWebViewClient that carries those actions.
 * initContent restores the web info and places that view in the inflated container, and
 * activityCreated then loads the stored URL.
 */
package com.callalin.platform.ui.auth.turnstile

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.databinding.NuiTurnstileWebviewContainerBinding
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.NUIWebViewClient

@SuppressLint("ValidFragment")
class NUITurnstileDialog : NUIWebDialogBase() {

    companion object {
        const val TAG = "NUITurnstileDialog"
        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo): NUITurnstileDialog {
            val dialog = NUITurnstileDialog()
            val bundle = Bundle()
            bundle.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            bundle.putString(KEY_WEB_INFO, NXPJsonUtil.toJsonString(webInfo))
            dialog.arguments = bundle
            // The scheme actions are set on the instance rather than put in the bundle;
            // createWindow copies them into the web view client.
            dialog.schemeActions = webInfo.schemeActions
            return dialog
        }
    }

    private val binding: NuiTurnstileWebviewContainerBinding by lazy {
        // Inflated on first access, using the layout inflater of the attached activity.
        NuiTurnstileWebviewContainerBinding.inflate(activity.layoutInflater)
    }

    override fun createWindow(): NUIWebView {
        val window = NUIWebView(activity)
        // Sends scheme URLs and link handling through the turnstile client, which opens the
        // provider's own site externally.
        val client: NUIWebViewClient = NUITurnstileWebViewClient(activity)
        client.schemeActions = schemeActions
        client.webViewListener = this
        window.webViewClient = client
        window.chromeClient.delegate = this
        window.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialogWebView = window.webView
        // The transparent background shows what lies beneath wherever the page draws nothing.
        dialogWebView.setBackgroundColor(Color.TRANSPARENT)

        currentWebView = window
        return currentWebView
    }

    override fun initContent(dialog: Dialog) {
        // Falls back to '{}' when the argument is absent; the !! throws if deserialization returns
        // null.
        val webInfo = NXPJsonUtil.fromObject(
            arguments.getString(
                KEY_WEB_INFO,
                "{}"
            ), NUIWebInfo::class.java
        )!!
        this.webInfo = webInfo
        dialog.setContentView(binding.root)
        webViewContainer = binding.container
        val container: ViewGroup? = webViewContainer
        val window: NUIWebView? = currentWebView
        // Attaches the web view stored by createWindow to the layout's container at full size.
        container?.addView(
            window,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun getScreenName(): String = TAG

    override fun activityCreated() {
        super.activityCreated()
        // Loads after the base setup, using the webInfo that initContent assigned.
        loadURL(webInfo.url)
    }
}
