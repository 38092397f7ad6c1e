/*
 * Shows a full-screen web dialog with the batch notice page that NUIOperate supplies, passed
 * through toCurrentColorSystemUri. Only that page loads inside the dialog; any other link is
 * handed to NUIWeb.showWeb and the in-dialog load is cancelled. The layout ratio and side margins
 * follow orientation and are recomputed on activity creation and on each configuration change.
 */
package com.callalin.platform.ui.board

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.databinding.NuiBatchNoticeBinding
import com.callalin.platform.ui.util.toCurrentColorSystemUri
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo

internal class NUIBatchNoticeDialog : NUIWebDialogBase() {
    companion object {
        @JvmStatic
        fun newInstance(): NUIBatchNoticeDialog {
            val batchNoticeDialog = NUIBatchNoticeDialog()
            val arguments = Bundle()
            arguments.putInt("android:theme", R.style.ToyDialogThemeFullScreen)
            batchNoticeDialog.arguments = arguments
            return batchNoticeDialog
        }
    }

    private val screenName = "batch_notice"
    override fun getScreenName(): String {
        return screenName
    }

    /**
     * Inflated on first access with the activity's inflater, not the inflater passed to
     * createView; inflation also points currentWebView at the bound WebView.
     */
    private val binding: NuiBatchNoticeBinding by lazy {
        NuiBatchNoticeBinding.inflate(activity.layoutInflater, null, false).apply {
            currentWebView = webView
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return binding.root
    }

    override fun activityCreated() {
        super.activityCreated()

        val stringUrl = NUIOperate.getBatchNoticeUri()
            .toCurrentColorSystemUri(activity)
            .toString()
        webInfo = NUIWebInfo(stringUrl, false)

        val batchNoticeWebViewClient = batchNoticeWebViewClient(stringUrl)
        currentWebView.webViewClient = batchNoticeWebViewClient
        currentWebView.webView.settings.setSupportMultipleWindows(false)
        loadURL(stringUrl)

        // The first layout uses the system-wide configuration's orientation; later changes arrive
        // through onConfigurationChanged.
        updateLayoutParams(Resources.getSystem().configuration.orientation)

        val closeButton = binding.btnClose
        closeButton.setOnClickListener {
            // Allowing state loss lets the close tap work even after the activity has saved its
            // state.
            dismissAllowingStateLoss()
        }
        setCloseButton(closeButton)
    }

    private fun batchNoticeWebViewClient(url: String): NUIWebViewClient {
        return object : NUIWebViewClient(activity!!) {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load the request itself; this covers a missing
                // request or URL and the notice URL itself.
                if (request?.url?.toString().isNullOrEmpty()) {
                    return false
                }

                if (request?.url?.toString() == url) {
                    return false
                }

                if (activity == null) {
                    return false
                }
                // Any other URL, such as a link on the notice page, opens in a separate web
                // screen, and returning true stops this WebView from following it.
                activity?.let {
                    val url = request?.url?.toString() ?: ""
                    val webInfo = NUIWebInfo(url)
                    NUIWeb.showWeb(it, webInfo, false)
                }

                return true
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateLayoutParams(newConfig.orientation)
    }

    private fun updateLayoutParams(orientation: Int) {
        ToyLog.dd("${NUIBatchNoticeDialog::class.java.simpleName} : updateLayoutParams(orientation: $orientation)")
        val widthRatio: String
        val margin: Float
        // Example: landscape gives ratio "600 : 320" with 80 dp side margins, while portrait or
        // any other value gives "324 : 553" with 18 dp.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                widthRatio = "600 : 320"
                margin = 80F.dpToPx()
            }
            else -> {
                widthRatio = "324 : 553"
                margin = 18F.dpToPx()
            }
        }

        with(binding.rootView.layoutParams as ConstraintLayout.LayoutParams) {
            dimensionRatio = widthRatio
            leftMargin = margin.toInt()
            rightMargin = margin.toInt()
            // Reassigning the params object makes the view apply the new ratio and margins.
            binding.rootView.layoutParams = this
        }
    }
}
