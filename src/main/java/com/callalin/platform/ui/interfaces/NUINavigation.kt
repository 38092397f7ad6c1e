package com.callalin.platform.ui.interfaces

import android.app.Fragment

/**
 * A screen that shows pages (fragments) one over another: navigate pushes a page, back pops one (or
 * closes at the root), close ends the screen. sender is the page that asks.
 */
interface NUINavigation {
    fun navigate(fragment: Fragment, addToBackStack: Boolean = true)

    fun back(sender: Fragment? = null)

    fun close(sender: Fragment? = null)

    fun getBackButtonVisibility(): Int

    fun setBackButtonVisibility(value: Int)

    fun getNavigationTitle(): String

    fun setNavigationTitle(value: String)
}
