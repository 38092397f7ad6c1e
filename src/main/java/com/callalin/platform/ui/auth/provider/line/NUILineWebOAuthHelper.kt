/*
 * Runs a LINE sign-in and suspends the caller until a status code and result bundle come back.
 * doLineLogin asks the view-type finder which surface to use. The web path shows an in-app dialog
 * that watches for completion and failure scheme URLs. The custom-tab path launches an activity
 * and gets its outcome through the activity-result manager, keyed by providerCode. Both paths
 * resume the coroutine through safeResume with one of the three status codes below.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.provider.NUIWebOAuthViewTypeFinder
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.mdev.android.activity.NPActivityResultManager

/**
 * providerCode serves both as the request code for startActivityForResult and as the key the
 * result callback is registered under.
 */
class NUILineWebOAuthHelper(private val providerCode: Int) {
    companion object {
        /**
         * In the custom-tab path these values are compared directly with the activity's
         * resultCode, so that activity must finish with them.
         */
        const val CANCEL = 0
        const val SUCCESS = 200
        const val FAIL = 400
    }

    private val viewTypeFinder = NUIWebOAuthViewTypeFinder()

    private suspend fun doWebViewLogin(activity: Activity): Pair<Int, Bundle> = suspendCancellableCoroutine { cont ->
        val dataHandler = NUILineWebOAuthDataHandler(activity)
        val uri = dataHandler.createLoginUri()
        // Declared before the info so the scheme listeners can dismiss it; it is assigned before
        // the dialog is shown.
        var webDialog: NUIWebDialog? = null
        val webDialogInfo = NUIWebInfo(uri.toString()).apply {
            // Both callback schemes include the app's package name, so each app has its own
            // complete and fail URLs.
            val schemeComplete = StringBuilder("nexonlineauth://")
                .append(activity.packageName)
                .append("/complete")
                .toString()
            val schemeFail = StringBuilder("nexonlineauth://")
                .append(activity.packageName)
                .append("/fail")
                .toString()

            hasTitleBar = false
            addSchemeAction(schemeComplete, NUIWebSchemeActionListener { scheme, data ->
                ToyLog.dd("line login success result: $scheme")
                webDialog?.dismiss()

                // The same handler that built the login URI turns the scheme data into the result
                // bundle.
                val result = dataHandler.createLoginResult(data)
                cont.safeResume(SUCCESS to result)
            })
            addSchemeAction(schemeFail, NUIWebSchemeActionListener { _, data ->
                ToyLog.e(Authentication.AUTHENTICATION, "line login fail result: $data")
                webDialog?.dismiss()
                cont.safeResume(FAIL to bundleOf())
            })
        }
        webDialog = NUIWebDialog.newInstance(activity, webDialogInfo, false) as NUIWebDialog
        // Closing the dialog without a scheme result resumes with CANCEL and an empty bundle.
        webDialog.setCloseListener { _, _ ->
            cont.safeResume(CANCEL to bundleOf())
        }
        webDialog.showDialog(activity, "LineLogin")
    }

    private suspend fun doCustomTabLogin(activity: Activity, excludePackageName: String): Pair<Int, Bundle> = suspendCancellableCoroutine { cont ->
        val resultCallback = object : NPActivityResultManager.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                ToyLog.dd("line login request code: $requestCode, result code: $resultCode")
                // A result for any other request code ends the login with FAIL.
                if (requestCode != providerCode) { // 무결성 체크
                    cont.safeResume(FAIL to bundleOf())
                    return
                }
                // Any resultCode other than these three leaves the coroutine suspended.
                when (resultCode) {
                    CANCEL, FAIL -> {
                        cont.safeResume(resultCode to bundleOf())
                    }

                    SUCCESS -> {
                        // If a SUCCESS result has no "bundle" extra, nothing resumes the
                        // coroutine.
                        data?.getBundleExtra("bundle")?.let {
                            cont.safeResume(resultCode to it)
                        }
                    }
                }
            }
        }
        // The callback is registered before the launch, so a result cannot arrive before it
        // exists.
        NPActivityResultManager.getInstance().registerActivityResultCallback(providerCode, resultCallback)
        val intent = Intent(activity, NUILineWebOAuthCustomTabActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("keyBrowserPackageName", excludePackageName)
        activity.startActivityForResult(intent, providerCode)
    }

    suspend fun doLineLogin(activity: Activity): Pair<Int, Bundle> {
        // The returned package name is used only by the custom-tab path.
        val (viewType, excludePackage) = viewTypeFinder.getLaunchingViewTypeAndPackage(activity)
        return when (viewType) {
            NUIWebOAuthViewTypeFinder.ViewType.CUSTOM_TAB -> {
                doCustomTabLogin(activity, excludePackage)
            }

            NUIWebOAuthViewTypeFinder.ViewType.WEB -> {
                doWebViewLogin(activity)
            }
        }
    }
}
