package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUILinearLayout
import com.callalin.platform.ui.community.models.NUIRegionChange

/**
 * The REGION_CHANGE tab: the communities of other regions, one choice each, and a button that
 * moves to the chosen one.
 */
class NUICommunityRegionChangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUILinearLayout(context, attrs, defStyleAttr) {

    fun interface OnConfirmButtonClickListener {
        fun onClick(communityId: Long)
    }

    private lateinit var radioGroup: RadioGroup
    private var regionChangeList: List<NUIRegionChange> = emptyList()
    private var currentIndex = -1

    override fun initView() {
        radioGroup = requireViewById<RadioGroup>(R.id.community_region_list)
    }

    fun setRegionChangeList(list: List<NUIRegionChange>) {
        regionChangeList = list
        radioGroup.removeAllViews()
        list.forEachIndexed { index, regionChange ->
            radioGroup.addView(RadioButton(context).apply {
                id = index + 1
                text = regionChange.userTitle ?: ""
            })
        }
    }

    fun setCurrentCommunityIndex(index: Int) {
        currentIndex = index
        radioGroup.check(index + 1)
    }

    /**
     * The button reports the chosen community, unless it is the current one.
     */
    fun setConfirmButtonClickListener(listener: OnConfirmButtonClickListener?) {
        findViewById<android.view.View>(R.id.community_region_confirm)?.setOnClickListener {
            val index = radioGroup.checkedRadioButtonId - 1
            if (index >= 0 && index < regionChangeList.size && index != currentIndex) {
                listener?.onClick(regionChangeList[index].communityId)
            }
        }
    }
}
