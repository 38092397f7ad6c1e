/*
 * Opens a URL in a Custom Tab. showCustomTab normalizes the URL and asks
 * getCustomTabBrowserPackage for a package that fully handles http and https links and also offers
 * a custom tabs service. When such a package exists, it launches the tab pinned to that package
 * with startActivityForResult. When none exists, it shows an alert and passes a not-supported
 * error to the callback instead. Package selection prefers the system's default handler for the
 * URL and otherwise keeps the last qualifying package in query order.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.mdev.android.activity.NPActivityResultManager

object NUICustomTabs {
    /**
     * The callback registration and startActivityForResult both use this value, and that shared
     * value is what routes the browser's result back to the callback.
     */
    private const val REQUEST_CODE_PLCC_BROWSER = 50425
    private const val SCHEME_HTTP = "http"
    private const val SCHEME_HTTPS = "https"

    fun showCustomTab(
        activity: Activity,
        url: String,
        callback: ((error: NXPError) -> Unit)?
    ) {
        val httpUrl = if (url.startsWith("http://") ||
            url.startsWith("https://")
        ) url else "https://$url"

        val packageName: String? = getCustomTabBrowserPackage(activity, httpUrl)
        // Null and empty both mean that no installed package passed the full-browser and
        // custom-tabs checks.
        if (packageName.isNullOrEmpty()) {
            val message = NUILocaleManager.getString(
                activity.applicationContext,
                R.string.npres_url_call_settings_browser_not_found
            )
            val alertDialog = NUIAlertDialog(activity)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButtonText(
                NUILocaleManager.getString(activity.applicationContext, R.string.confirm)
            )
            alertDialog.create()
            alertDialog.show()

            // The dialog is not awaited, so the callback receives the error while the alert is
            // still on screen.
            callback?.invoke(
                NXPError(
                    NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code,
                    message
                )
            )
            // Returning here means no result callback is registered and no activity is started.
            return
        }

        val intent = CustomTabsIntent.Builder().build()
        // Pinning the package keeps the system from offering a chooser, so the tab opens in the
        // browser that was just verified.
        intent.intent.setPackage(packageName)
        intent.intent.data = Uri.parse(httpUrl)

        // The callback is registered before the launch so it already exists when the result
        // arrives. The request code, result code and data are ignored, and the caller always gets
        // an NXPError built with no arguments.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(
                REQUEST_CODE_PLCC_BROWSER
            ) { _, _, _ ->
                callback?.invoke(
                    NXPError()
                )
            }

        activity.startActivityForResult(intent.intent, REQUEST_CODE_PLCC_BROWSER)
    }

    internal fun getCustomTabBrowserPackage(context: Context, url: String): String? {
        val pm = context.packageManager
        // get default browser
        val packageFlags: Int
        packageFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager.MATCH_ALL // note: api23 이상에서 사용
        } else {
            PackageManager.GET_RESOLVED_FILTER
        }
        val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When the user has chosen no default, the entry returned can be the system chooser. Its
        // package then matches none of the browsers below, so no default is preferred.
        val defaultViewHandler = pm.resolveActivity(httpIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandler != null) {
            defaultViewHandlerPackageName = defaultViewHandler.activityInfo.packageName
        }

        // get full browser package
        var packageNames: MutableList<String>? = null
        val resolvedActivityList = pm.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            packageFlags or PackageManager.GET_RESOLVED_FILTER
        )
        for (info in resolvedActivityList) {
            if (!isFullBrowser(info)) {
                continue
            }
            if (packageNames == null) {
                packageNames = ArrayList()
            }
            // A package with several qualifying activities is added once per activity. Such
            // repeats only run the same checks again.
            packageNames.add(info.activityInfo.packageName)
        }

        var packageName: String? = null
        if (!packageNames.isNullOrEmpty()) {
            // Example: with packages [A, B, C], where A and C support custom tabs and B is the
            // default, B is skipped and C is kept. If A were the default, A would be returned at
            // once.
            for (browserInfo in packageNames) {
                // check if custom tab is supported
                if (!isSupportedCustomTab(pm, browserInfo)) {
                    continue
                }
                // check if it's system default browser
                if (browserInfo == defaultViewHandlerPackageName) {
                    packageName = defaultViewHandlerPackageName
                    break
                }
                // otherwise keep the last supported browser
                packageName = browserInfo
            }
        }

        // The result is null when no package qualifies, and showCustomTab treats that as "browser
        // not found".
        return packageName
    }


    /**
     * Rejects handlers limited to specific hosts and requires both http and https to appear in the
     * same intent filter.
     */
    private fun isFullBrowser(resolveInfo: ResolveInfo): Boolean {
        // The filter must match ACTION_VIEW, CATEGORY_BROWSEABLE, and at least
        // one scheme, otherwise it's not a full browser
        if (!(resolveInfo.filter.hasAction(Intent.ACTION_VIEW) &&
                    resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE) &&
                    resolveInfo.filter.schemesIterator() != null)
        ) {
            return false
        }

        // A filter limited to specific hosts is not a full browser
        if (resolveInfo.filter.authoritiesIterator() != null) {
            return false
        }

        // Use a Set to make equality easier
        val schemes: MutableSet<String?> = HashSet()
        val schemesIter = resolveInfo.filter.schemesIterator()
        while (schemesIter.hasNext()) {
            val scheme = schemesIter.next()
            schemes.add(scheme)
        }
        // A filter declaring only "https" returns false here.
        return schemes.contains(SCHEME_HTTP) && schemes.contains(SCHEME_HTTPS)
    }

    /**
     * Any service in the package that resolves for the custom tabs connection action counts as
     * support.
     */
    private fun isSupportedCustomTab(pm: PackageManager, packageName: String): Boolean {
        // Check whether the package provides a custom tabs service.
        val serviceIntent = Intent().also {
            it.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
            it.setPackage(packageName)
        }
        if (pm.resolveService(serviceIntent, 0) != null) {
            return true
        }

        return false
    }
}
