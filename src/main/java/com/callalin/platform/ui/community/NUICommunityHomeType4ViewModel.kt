/*
 * Holds the state behind a community home screen: main banners from place1, sub banners from
 * place2, and threads from place3 shown four per page, or a sub-board's own thread list while
 * subBoardId is above zero. setListWithCommunityHome must run before most getters, because they
 * read the lateinit communityHome. Click methods forward to the optional listener lambdas. The
 * page buttons keep currentPage between 1 and getLastPage, and resetSubBoard returns to the place3
 * list at page one.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityThread
import kotlin.math.roundToInt

class NUICommunityHomeType4ViewModel {
    companion object {
        const val THREAD_COUNT_PER_PAGE: Int = 4
        const val SUB_BANNER_COUNT: Int = 4
        const val MAIN_BANNER_PORTRAIT_COUNT: Int = 1
        const val MAIN_BANNER_LANDSCAPE_COUNT: Int = 2
    }

    var linkHandler: NUICommunityLinkHandler? = null
    /**
     * Banner and place3 thread getters read this, so reading it before setListWithCommunityHome
     * throws.
     */
    lateinit var communityHome: NUICommunityHome
    var onBannerClickListener: ((NUICommunityBanner) -> Unit)? = null
    var onThreadClickListener: ((NUICommunityThread) -> Unit)? = null
    val subBoardId: ObservableInt = ObservableInt(0)
    /**
     * A null assignment reads back as an empty string through the getter.
     */
    var subBoardTitle: String? = null
        get() = field ?: ""
    /**
     * getThread uses this list whenever it is non-empty, while isThreadEmpty, getLastPage and
     * getCurrentPageThreadSize switch on subBoardId instead.
     */
    val subBoardThreads: ObservableList<NUICommunityThread> = ObservableArrayList()
    val orientation: ObservableInt = ObservableInt(Configuration.ORIENTATION_UNDEFINED)
    /**
     * Starts at 330 dp passed through dpToPx and rounded to whole pixels.
     */
    val mainBannerWidth: ObservableInt = ObservableInt(330.0f.dpToPx().roundToInt())
    val currentPage: ObservableInt = ObservableInt(1)

    fun setListWithCommunityHome(communityHome: NUICommunityHome) {
        this.communityHome = communityHome
    }

    fun onBannerClick(banner: NUICommunityBanner) {
        onBannerClickListener?.invoke(banner)
    }

    fun onPreviousPageButtonClick() {
        val currentPage = currentPage.get()
        // Pages start at 1, so the first page never steps back.
        if (currentPage != 1) this.currentPage.set(currentPage - 1)
    }

    fun onNextPageButtonClick() {
        val currentPage = currentPage.get()
        // getLastPage is 1 for a sub-board, so only the place3 list can page forward.
        if (currentPage < getLastPage()) this.currentPage.set(currentPage + 1)
    }

    fun onThreadClick(thread: NUICommunityThread) {
        onThreadClickListener?.invoke(thread)
    }

    fun getSubBanner(index: Int): NUICommunityBanner? {
        // Null when place2 or its banners are missing, or when index is outside the list.
        val banners = communityHome.place2?.banners ?: return null
        return banners.getOrNull(index)
    }

    fun getMainBanner(position: Int): NUICommunityBanner? {
        val banners = communityHome.place1?.banners
        // The position wraps: with 3 banners, position 7 gives banners[1]. The empty check comes
        // first because a modulo by a size of 0 would throw.
        return if (banners.isNullOrEmpty()) null
        else banners[position % banners.size]
    }

    fun getMainBannerCount(): Int {
        // Any orientation other than portrait, including the initial undefined value, shows two
        // main banners.
        return if (orientation.get() != Configuration.ORIENTATION_PORTRAIT) {
            MAIN_BANNER_LANDSCAPE_COUNT
        } else {
            MAIN_BANNER_PORTRAIT_COUNT
        }
    }

    fun isMainBannerEmpty(): Boolean {
        // False when place1 or its banner list is null; true only for a list that exists and is
        // empty.
        return communityHome.place1?.banners?.isEmpty() == true
    }

    fun getSubBannerCount(): Int {
        return SUB_BANNER_COUNT
    }

    fun getSubBannerSpanCount(): Int {
        // Four columns in landscape; two for portrait or undefined.
        return if (orientation.get() == Configuration.ORIENTATION_LANDSCAPE) SUB_BANNER_COUNT else 2
    }

    fun getThread(position: Int): NUICommunityThread {
        // Sub-board threads are indexed directly. Otherwise the position is offset by the page:
        // page 3, position 1 reads thread 9. place3 must be non-null here.
        if (subBoardThreads.size > 0) {
            return subBoardThreads[position]
        } else {
            return this.communityHome.place3!!.threads[position + (currentPage.get() - 1) * 4]
        }
    }

    fun isThreadEmpty(): Boolean {
        return if (subBoardId.get() > 0) {
            subBoardThreads.isEmpty()
        } else {
            communityHome.place3?.threads?.isEmpty() == true
        }
    }

    fun getLastPage(): Int {
        return if (subBoardId.get() > 0) {
            1
        } else {
            val threads = communityHome.place3?.threads
            val size = threads?.size ?: 0
            // Ceiling division: 9 threads give 9 / 4 = 2, plus 1 for the remainder, so 3 pages; 8
            // give 2; none give 0.
            val resultSize = size / THREAD_COUNT_PER_PAGE + (if (size % THREAD_COUNT_PER_PAGE > 0) 1 else 0)
            resultSize
        }
    }

    fun getCurrentPageThreadSize(): Int {
        var resultSize = 0
        if(subBoardId.get() > 0) {
            resultSize = subBoardThreads.size
        } else {
            val threads = communityHome.place3?.threads
            val size = threads?.size ?: 0
            // This counts the threads left after the page start, capped at four: with 9 threads,
            // page 3 gives min(4, 9 - 8) = 1.
            resultSize = Math.min(THREAD_COUNT_PER_PAGE, size - (currentPage.get() - 1) * THREAD_COUNT_PER_PAGE)
        }
        return resultSize
    }

    fun resetSubBoard() {
        currentPage.set(1)
        subBoardTitle = ""
        // Setting the id to 0 moves the empty check, page count and row count back to the place3
        // threads.
        subBoardId.set(0)
        subBoardThreads.clear()
    }

    fun goBoard() {
        // Does nothing when no link handler is set.
        val linkHandler: NUICommunityLinkHandler = this.linkHandler ?: return
        val parameters: HashMap<String, Any?> = HashMap()
        // Sends the current sub-board id under the board key; this is 0 after resetSubBoard.
        parameters["board"] = subBoardId.get()

        linkHandler.handlePage("/sdk/board_list?", parameters)
    }
}
