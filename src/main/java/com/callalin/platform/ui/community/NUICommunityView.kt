package com.callalin.platform.ui.community

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUILinearLayout
import com.callalin.platform.ui.community.NUICommunityDialog.NUICommunityTab
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.NUIWebViewClient

/**
 * The community screen's frame: the close button, the tab bar, the selected tab's content, the
 * batch notice (a button and the page it opens over HOME) and the maintenance notice.
 */
class NUICommunityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUILinearLayout(context, attrs, defStyleAttr) {

    /**
     * Hands the screen's tabs and their views to the frame.
     */
    interface NUICommunityViewAdapter {
        fun getTabList(): List<NUICommunityTab>

        fun getTabView(communityTab: NUICommunityTab?): View?

        fun getContentView(communityTab: NUICommunityTab?): View?

        fun getTabIndex(communityTab: NUICommunityTab?): Int
    }

    private lateinit var tabBar: NUITabBar
    private lateinit var contentLayout: FrameLayout
    private lateinit var batchNoticeLayout: FrameLayout
    private lateinit var batchNoticeButton: View
    private lateinit var maintenanceLayout: View
    private lateinit var maintenanceDateView: TextView
    private lateinit var maintenanceContentView: TextView
    private var batchNoticeWebView: NUIWebView? = null

    private var adapter: NUICommunityViewAdapter? = null
    private var onTabSelectedListener: NUITabBar.OnTabSelectedListener? = null

    override fun initView() {
        tabBar = requireViewById<NUITabBar>(R.id.community_tab_bar)
        contentLayout = requireViewById<FrameLayout>(R.id.community_content)
        batchNoticeLayout = requireViewById<FrameLayout>(R.id.community_batch_notice)
        batchNoticeButton = requireViewById<View>(R.id.community_batch_notice_button)
        maintenanceLayout = requireViewById<View>(R.id.community_maintenance)
        maintenanceDateView = requireViewById<TextView>(R.id.community_maintenance_date)
        maintenanceContentView = requireViewById<TextView>(R.id.community_maintenance_content)

        batchNoticeButton.setOnClickListener {
            setBatchNoticeVisible(View.VISIBLE)
            setBatchNoticeButtonVisible(View.GONE)
        }

        // The frame shows the selected tab's content before the screen's own listener runs.
        tabBar.onTabSelectedListener = object : NUITabBar.OnTabSelectedListener {
            override fun onTabSelected(tabView: NUITabBar.Tab, communityTab: NUICommunityTab, byUser: Boolean) {
                showContent(communityTab)
                onTabSelectedListener?.onTabSelected(tabView, communityTab, byUser)
            }

            override fun onTabUnselected(tabView: NUITabBar.Tab, communityTab: NUICommunityTab, byUser: Boolean) {
                onTabSelectedListener?.onTabUnselected(tabView, communityTab, byUser)
            }

            override fun onTabReselected(tabView: NUITabBar.Tab, communityTab: NUICommunityTab, byUser: Boolean) {
                onTabSelectedListener?.onTabReselected(tabView, communityTab, byUser)
            }
        }
    }

    /**
     * Builds one tab for each of the adapter's tabs; null removes the tabs.
     */
    fun setAdapter(adapter: NUICommunityViewAdapter?) {
        this.adapter = adapter
        tabBar.removeAllTabs()
        adapter ?: return
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        tabBar.orientation = if (landscape) VERTICAL else HORIZONTAL
        for (communityTab in adapter.getTabList()) {
            tabBar.addTab(communityTab, adapter.getTabView(communityTab))
        }
    }

    fun setOnTabSelectedListener(listener: NUITabBar.OnTabSelectedListener?) {
        onTabSelectedListener = listener
    }

    fun setOnClickCloseListener(listener: Runnable?) {
        findViewById<View>(R.id.community_close_button)?.setOnClickListener { listener?.run() }
    }

    fun getSelectedTab(): NUICommunityTab? = tabBar.selectedTab?.communityTab

    fun setSelectedTab(communityTab: NUICommunityTab) {
        tabBar.select(communityTab, false)
    }

    fun getTab(communityTab: NUICommunityTab): NUITabBar.Tab? = tabBar.getTab(communityTab)

    /**
     * Takes the content views out of the frame, so the screen can put the same views in a new one.
     */
    fun removeAllContentViews() {
        contentLayout.removeAllViews()
    }

    private fun showContent(communityTab: NUICommunityTab) {
        val contentView = adapter?.getContentView(communityTab) ?: return
        contentLayout.removeAllViews()
        (contentView.parent as? android.view.ViewGroup)?.removeView(contentView)
        contentLayout.addView(contentView)
    }

    /**
     * The button shows when a batch notice exists, on HOME, while no InSign page covers it; the
     * notice itself stays open only if it was open before.
     */
    fun setBatchNotice(exist: Boolean, activated: Boolean, insignVisible: Boolean, communityTab: NUICommunityTab?) {
        val onHome = communityTab == null || communityTab == NUICommunityTab.HOME
        setBatchNoticeVisible(if (exist && activated && onHome) View.VISIBLE else View.GONE)
        setBatchNoticeButtonVisible(if (exist && !activated && !insignVisible && onHome) View.VISIBLE else View.GONE)
    }

    fun isBatchNoticeActivate(): Boolean = batchNoticeLayout.visibility == View.VISIBLE

    fun setBatchNoticeVisible(visibility: Int) {
        batchNoticeLayout.visibility = visibility
    }

    fun setBatchNoticeButtonVisible(visibility: Int) {
        batchNoticeButton.visibility = visibility
    }

    /**
     * The batch notice list of this community: <BatchNotice>/batch-notice/list?gid&locale&commId.
     */
    fun loadBatchNoticeUrl(communityId: String) {
        val uri = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BatchNotice))
            .buildUpon()
            .appendPath("batch-notice")
            .appendPath("list")
            .appendQueryParameter("gid", NXPApplicationConfigManager.getInstance().serviceId)
            .appendQueryParameter("locale", NUILocaleManager.locale.localeCode)
            .appendQueryParameter("commId", communityId)
            .build()
        batchNoticeWebView().load(uri.toString())
    }

    fun setBatchNoticeViewClient(activity: Activity?, communityId: String) {
        activity ?: return
        batchNoticeWebView().webViewClient = NUIWebViewClient(activity)
    }

    private fun batchNoticeWebView(): NUIWebView = batchNoticeWebView ?: NUIWebView(context).also {
        batchNoticeWebView = it
        batchNoticeLayout.addView(it, 0)
    }

    /**
     * Shows the maintenance notice ("date" and "content") instead of the tabs; null shows the tabs.
     */
    fun setMaintenanceView(maintenanceInfo: HashMap<String, String>?, orientation: Int) {
        if (maintenanceInfo == null) {
            maintenanceLayout.visibility = View.GONE
            tabBar.visibility = View.VISIBLE
            contentLayout.visibility = View.VISIBLE
            return
        }
        maintenanceDateView.text = maintenanceInfo[NUICommunity.KEY_MAINTENANCE_INFO_DATE] ?: ""
        maintenanceContentView.text = maintenanceInfo[NUICommunity.KEY_MAINTENANCE_INFO_CONTENT] ?: ""
        maintenanceLayout.visibility = View.VISIBLE
        tabBar.visibility = View.GONE
        contentLayout.visibility = View.GONE
        setBatchNoticeVisible(View.GONE)
        setBatchNoticeButtonVisible(View.GONE)
    }
}
