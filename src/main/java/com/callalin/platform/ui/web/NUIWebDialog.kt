/*
 * Builds the web dialog's content from a NUIWebInfo that is serialized into its arguments. It
 * picks one of three layouts: a header title bar, the legacy layout, or a floating toolbar that
 * shows and hides with scrolling. newInstance stores the theme, the JSON info and the legacy flag
 * in a Bundle, and initContent reads them back. initContent then fills webViewContainer with
 * currentWebView and registers the back, close and title views before calling the base
 * initContent, which loads the URL. managedViewIdList tells the base class which views to back up
 * and restore when the configuration changes.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiCommonWebBinding

class NUIWebDialog : NUIWebDialogBase() {
    override fun getScreenName(): String = TAG

    @SuppressLint("ClickableViewAccessibility")
    override fun initContent(dialog: Dialog) {
        val webDialog = this@NUIWebDialog
        // Parses the JSON stored by newInstance, using "{}" when the key is absent; the !! throws
        // if parsing yields null.
        webInfo = NXPJsonUtil.fromObject(
            arguments.getString(KEY_WEB_INFO, "{}"), NUIWebInfo::class.java
        )!!
        val isLegacyUi = arguments.getBoolean(KEY_IS_LEGACY_UI, false)

        // binding() inflates NuiCommonWebBinding and sets it as the content before the branch
        // runs. The legacy branch then replaces that content with its own layout.
        with(dialog.binding()) {
            // A title bar takes precedence over the legacy flag, so the legacy layout is used only
            // when hasTitleBar is false.
            when {
                webInfo.hasTitleBar -> initWithTitle(webDialog, this)
                isLegacyUi -> initLegacyWebView(dialog)
                else -> initWithoutTitle(this)
            }
        }

        // Runs after the container holds currentWebView, because the base initContent loads the
        // URL and binds the back and close buttons assigned above.
        super.initContent(dialog)
    }

    private fun initWithTitle(webDialog: NUIWebDialog, binding: NuiCommonWebBinding) = with(binding) {
        // The floating toolbar is hidden, and the header toolbar supplies the back button, title
        // and close button.
        toolbar.root.visibility = View.GONE
        headerToolbar.setCommonTitleBarInfo(
            NUICommonTitleBarInfo(
                title = webDialog.webInfo.title ?: "",
                onCloseListener = object : NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        webDialog.dismissAllowingStateLoss()
                        // Dismisses first, then reports CloseWeb with this dialog's screen name to
                        // the close listener.
                        webDialog.getCloseListener()?.invoke(webDialog.getScreenName(), NXToyRequestTag.CloseWeb.value)
                    }
                }
            )
        )
        webDialog.apply {
            setBackButton(headerToolbar.backBtn)
            setTitleView(headerToolbar.title)
            setCloseButton(headerToolbar.closeBtn)
            webViewContainer = binding.webViewContainer.apply {
                addView(currentWebView)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initWithoutTitle(binding: NuiCommonWebBinding) = with(binding) {
        // Without a title bar the header is hidden and the floating toolbar is used instead. Its
        // touch listener only performs a click and consumes the event.
        headerToolbar.root.visibility = View.GONE
        this@NUIWebDialog.webViewContainer = webViewContainer.apply {
            addView(currentWebView)
        }
        setToolbar((toolbar.root as LinearLayout).apply {
            setOnTouchListener(toolbarTouchListener)
        })
        // Back starts invisible; checkCanGoBack shows it once a loaded page can go back or popups
        // are stacked.
        setBackButton(toolbar.backBtn.apply {
            visibility = View.INVISIBLE
        })
        setCloseButton(toolbar.closeBtn)
        // touchListener shows the toolbar on downward drags and hides it on upward drags longer
        // than SCROLL_DELTA.
        currentWebView.setOnTouchListener(touchListener)
        // setOnScrollChangeListener exists from API 23 (M). Older versions listen on the view tree
        // and read scrollY from the inner WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentWebView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                onToolbarVisibleChange(scrollY)
            }
        } else {
            currentWebView.viewTreeObserver.addOnScrollChangedListener {
                onToolbarVisibleChange(currentWebView.webView.scrollY)
            }
        }
    }

    private fun initLegacyWebView(dialog: Dialog) {
        dialog.setContentView(R.layout.nui_common_web_legacy)
        with(dialog) {
            webViewContainer = findViewById(R.id.webViewContainer)
            // LayoutParams(-1, -1) means MATCH_PARENT in both directions.
            webViewContainer?.addView(currentWebView, FrameLayout.LayoutParams(-1, -1))
            setBackButton(findViewById<View>(R.id.backBtn))
            getBackButton()?.visibility = View.INVISIBLE
            setCloseButton(findViewById(R.id.closeBtn))
        }
    }

    /**
     * IDs of the views whose data the base class backs up and restores in onConfigurationChanged.
     * The title is included only when the title bar is present.
     */
    override val managedViewIdList: List<Int>
        get() = if (webInfo.hasTitleBar) {
            listOf(R.id.backBtn, R.id.title, R.id.webViewContainer, R.id.closeBtn)
        } else {
            listOf(R.id.closeBtn, R.id.backBtn, R.id.webViewContainer)
        }

    companion object {
        const val TAG = "NUIWebDialog"
        private const val KEY_IS_LEGACY_UI = "isLegacyUi"

        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo, isLegacyUi: Boolean): NUIWebDialog {
            return NUIWebDialog().apply {
                arguments = Bundle().also {
                    // Stores the default theme under "android:theme" next to the serialized info
                    // and the legacy flag, which initContent reads back.
                    it.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    it.putString(KEY_WEB_INFO, NXPJsonUtil.toJsonString(webInfo))
                    it.putBoolean(KEY_IS_LEGACY_UI, isLegacyUi)
                }
                // Scheme actions are set on the instance itself rather than in the Bundle, so only
                // the arguments above are in the Bundle.
                this.schemeActions = webInfo.schemeActions
            }
        }
    }
}

/**
 * Reads ownerActivity, which createView sets before initContent runs; the !! throws if it is
 * unset.
 */
private fun Dialog.binding(): NuiCommonWebBinding = NuiCommonWebBinding.inflate(ownerActivity!!.layoutInflater).also {
    setContentView(it.root)
}
