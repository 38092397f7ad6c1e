package com.callalin.platform.ui.community.interfaces

import android.view.View
import com.callalin.platform.ui.community.NUICommunityWebView
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread

/**
 * The HOME tab's view: it shows the community's banners and threads and can hold the InSign page
 * over them.
 */
interface NUICommunityHomeViewBase {
    var insignWebView: NUICommunityWebView.NUICommunityInsignWebView?

    fun setCommunityInfo(communityInfo: NUICommunityInfo)

    fun setBannerListener(listener: ((NUICommunityBanner?) -> Unit)?)

    fun setThreadListener(listener: ((NUICommunityThread?) -> Unit)?)

    fun addView(view: View)

    fun removeView(view: View)
}
