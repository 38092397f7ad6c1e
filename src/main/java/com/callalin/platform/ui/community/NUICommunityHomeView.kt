package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread

/**
 * The HOME tab: the community's banners (main, then sub) and its latest threads, one row each. A
 * tapped row goes to the banner or thread listener. The InSign page, when open, lies over the list.
 */
open class NUICommunityHomeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NUICommunityHomeViewBase, NUICommunityContentView {

    override var insignWebView: NUICommunityWebView.NUICommunityInsignWebView? = null

    protected var shownCommunityInfo: NUICommunityInfo? = null
    private var bannerListener: ((NUICommunityBanner?) -> Unit)? = null
    private var threadListener: ((NUICommunityThread?) -> Unit)? = null
    private var screenOrientation = 0

    protected val bannerList: LinearLayout by lazy { requireViewById<LinearLayout>(R.id.community_home_banners) }
    protected val threadList: LinearLayout by lazy { requireViewById<LinearLayout>(R.id.community_home_threads) }

    override fun setCommunityInfo(communityInfo: NUICommunityInfo) {
        shownCommunityInfo = communityInfo
        val home = communityInfo.communityHome
        bannerList.removeAllViews()
        val banners = (home?.place1?.banners ?: emptyList()) + (home?.place2?.banners ?: emptyList())
        for (banner in banners) {
            bannerList.addView(createRow(banner.title ?: "", R.id.community_home_banner_row) { bannerListener?.invoke(banner) })
        }
        showThreads(home?.place3?.threads ?: emptyList())
    }

    protected fun showThreads(threads: List<NUICommunityThread>) {
        threadList.removeAllViews()
        for (thread in threads) {
            val text = if (thread.headlineName.isNullOrEmpty()) thread.title ?: "" else "[${thread.headlineName}] ${thread.title ?: ""}"
            threadList.addView(createRow(text, R.id.community_home_thread_row) { threadListener?.invoke(thread) })
        }
    }

    protected fun createRow(text: String, id: Int, onClick: () -> Unit): TextView =
        TextView(context).apply {
            this.id = id
            this.text = text
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
        }

    override fun setBannerListener(listener: ((NUICommunityBanner?) -> Unit)?) {
        bannerListener = listener
    }

    override fun setThreadListener(listener: ((NUICommunityThread?) -> Unit)?) {
        threadListener = listener
    }

    override fun setScreenOrientation(orientation: Int) {
        screenOrientation = orientation
    }

    /**
     * The screen pauses HOME while it rebuilds and resumes it after; the InSign page follows.
     */
    fun pause() {
        insignWebView?.onPause()
    }

    fun resume() {
        insignWebView?.onResume()
    }
}
