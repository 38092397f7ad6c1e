package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo

/**
 * The type-4 HOME: like the plain home, but a TAB banner swaps the thread rows for those of a sub
 * board, with a last row that opens that board's page.
 */
class NUICommunityHomeType4View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUICommunityHomeView(context, attrs, defStyleAttr) {

    var linkHandler: NUICommunityLinkHandler? = null

    /**
     * 0 while the sub board's threads are on their way; the rows stay until they arrive.
     */
    var progress: Int = 0

    fun setSubBoardThreads(subBoardId: Int, threadsInfo: NUICommunityThreadsInfo?) {
        progress = 100
        showThreads(threadsInfo?.threads ?: emptyList())
        threadList.addView(createRow(threadsInfo?.boardTitle ?: "", R.id.community_home_board_row) {
            linkHandler?.handlePage("/sdk/board_list?", hashMapOf("board" to subBoardId))
        })
    }
}
