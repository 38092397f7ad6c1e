package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.callalin.platform.ui.community.NUICommunityDialog.NUICommunityTab

/**
 * The community's row (portrait) or column (landscape) of tabs. A tap selects a tab "by user";
 * a selection from code does not.
 */
class NUITabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    class Tab(val communityTab: NUICommunityTab, val view: View?)

    interface OnTabSelectedListener {
        fun onTabSelected(tabView: Tab, communityTab: NUICommunityTab, byUser: Boolean)

        fun onTabUnselected(tabView: Tab, communityTab: NUICommunityTab, byUser: Boolean)

        fun onTabReselected(tabView: Tab, communityTab: NUICommunityTab, byUser: Boolean)
    }

    private val tabs = mutableListOf<Tab>()

    var selectedTab: Tab? = null
        private set

    var onTabSelectedListener: OnTabSelectedListener? = null

    fun addTab(communityTab: NUICommunityTab, view: View?) {
        val tab = Tab(communityTab, view)
        tabs.add(tab)
        view?.let {
            it.setOnClickListener { select(tab, true) }
            addView(it)
        }
    }

    fun removeAllTabs() {
        tabs.clear()
        selectedTab = null
        removeAllViews()
    }

    fun getTab(communityTab: NUICommunityTab): Tab? = tabs.firstOrNull { it.communityTab == communityTab }

    fun select(communityTab: NUICommunityTab, byUser: Boolean) {
        getTab(communityTab)?.let { select(it, byUser) }
    }

    private fun select(tab: Tab, byUser: Boolean) {
        val previous = selectedTab
        if (previous === tab) {
            onTabSelectedListener?.onTabReselected(tab, tab.communityTab, byUser)
            return
        }
        selectedTab = tab
        previous?.let {
            it.view?.isSelected = false
            onTabSelectedListener?.onTabUnselected(it, it.communityTab, byUser)
        }
        tab.view?.isSelected = true
        onTabSelectedListener?.onTabSelected(tab, tab.communityTab, byUser)
    }
}
