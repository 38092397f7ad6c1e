package com.callalin.platform.ui.common.model

import android.view.View

/**
 * What the top app bar shows: the title, its text alignment (a View.TEXT_ALIGNMENT_* value) and what the close
 * button does.
 */
data class NUICommonTitleBarInfo(
    var title: String = "",
    val gravity: Int = View.TEXT_ALIGNMENT_CENTER,
    val onCloseListener: View.OnClickListener? = null,
)
