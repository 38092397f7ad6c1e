package com.callalin.platform.ui.web.legacy

import android.widget.FrameLayout

/**
 * The last child is the current web view. An empty container or a non-NUIWebView child makes the
 * cast throw.
 */
internal fun FrameLayout.getChild(): NUIWebView {
    return getChildAt(childCount -1) as NUIWebView
}
