package com.callalin.platform.ui.community.interfaces

import android.app.Activity
import android.net.Uri
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.platform.ui.community.NUICommunityDialog

/**
 * What the community's pages and home ask the screen to do with a link.
 */
interface NUICommunityLinkHandler {
    fun openBrowser(uri: Uri)

    fun handlePage(path: String, param: HashMap<String, Any?>)

    fun showCustomTabs(activity: Activity, url: String, listener: ((NXPResponse) -> Unit)?)

    fun showFailPage(param: HashMap<String, Any?>)

    fun changeTab(communityTab: NUICommunityDialog.NUICommunityTab)
}
