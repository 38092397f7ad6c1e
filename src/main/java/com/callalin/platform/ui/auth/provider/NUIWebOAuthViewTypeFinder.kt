/*
 * Picks how a web OAuth page should be shown: in a Custom Tab pinned to the browser package that
 * NUICustomTabs reports, or in a WebView when it reports none.
 */
package com.callalin.platform.ui.auth.provider

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.web.NUICustomTabs

@Suppress("ktlint:standard:property-naming")
internal class NUIWebOAuthViewTypeFinder {
    enum class ViewType {
        WEB,
        CUSTOM_TAB,
    }

    @Suppress("kotlin:S1172")
    fun getLaunchingViewTypeAndPackage(context: Context): Pair<ViewType, String> {
        // A null or blank package selects WEB with an empty package string.
        val customPackageName: String? = NUICustomTabs.getCustomTabBrowserPackage(context, "http://www.example.com")
        ToyLog.dd("customTabBrowserPackage: $customPackageName")
        // 기본 브라우저 혹은 한 개의 CustomTab 을 지원하는 브라우저가 없는 경우에 대한 처리 (WebView)
        if (customPackageName.isNullOrBlank()) return Pair(ViewType.WEB, "")
        return Pair(ViewType.CUSTOM_TAB, customPackageName)
    }
}
