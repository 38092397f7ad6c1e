package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIRelativeLayout

/**
 * One tab of the community: its icon and, on the ALARM tab, the count of new records.
 */
class NUICommunityTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUIRelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var iconView: ImageView
    private lateinit var countView: TextView

    override fun initView() {
        iconView = requireViewById<ImageView>(R.id.community_tab_icon)
        countView = requireViewById<TextView>(R.id.community_tab_count)
    }

    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
    }

    /**
     * The badge shows only a positive count; 0 hides it.
     */
    fun setCount(count: Int) {
        countView.text = count.toString()
        countView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
