package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.databinding.NuiCommunityHomeType4ViewLightBinding
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * The type-4 HOME: its layout shows the view model (NUICommunityHomeType4ViewModel) through its data
 * binding; the banners and the threads, four a page, are lists of the view model's items. A TAB
 * banner swaps the thread rows for those of a sub board, under the board's title, which opens that
 * board's page.
 */
class NUICommunityHomeType4View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUICommunityHomeView(context, attrs, defStyleAttr) {

    val viewModel = NUICommunityHomeType4ViewModel()
    private lateinit var binding: NuiCommunityHomeType4ViewLightBinding

    var linkHandler: NUICommunityLinkHandler?
        get() = viewModel.linkHandler
        set(value) {
            viewModel.linkHandler = value
        }

    /**
     * 0 while the sub board's threads are on their way; the rows stay until they arrive.
     */
    var progress: Int = 0

    init {
        if (!ImageLoader.getInstance().isInited) {
            NUICommunityBindingAdapter.initImageLoader(context.applicationContext)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = NuiCommunityHomeType4ViewLightBinding.bind(this)
        binding.mainBannerList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.subBannerList.layoutManager = GridLayoutManager(context, viewModel.getSubBannerSpanCount())
        binding.threadList.layoutManager = LinearLayoutManager(context)
    }

    override fun setCommunityInfo(communityInfo: NUICommunityInfo) {
        shownCommunityInfo = communityInfo
        viewModel.setListWithCommunityHome(communityInfo.communityHome ?: NUICommunityHome())
        viewModel.resetSubBoard()
        binding.mainBannerList.adapter = NUICommunityBannerAdapter(context, viewModel, NUIBannerType.MAIN_BANNER)
        binding.subBannerList.adapter = NUICommunityBannerAdapter(context, viewModel, NUIBannerType.SUB_BANNER)
        binding.threadList.adapter = NUICommunityThreadListAdapter(context, viewModel)
        binding.viewModel = viewModel
        binding.executePendingBindings()
    }

    override fun setBannerListener(listener: ((NUICommunityBanner?) -> Unit)?) {
        viewModel.onBannerClickListener = listener
    }

    override fun setThreadListener(listener: ((NUICommunityThread?) -> Unit)?) {
        viewModel.onThreadClickListener = listener
    }

    override fun setScreenOrientation(orientation: Int) {
        super.setScreenOrientation(orientation)
        viewModel.orientation.set(orientation)
    }

    fun setSubBoardThreads(subBoardId: Int, threadsInfo: NUICommunityThreadsInfo?) {
        progress = 100
        viewModel.subBoardThreads.clear()
        viewModel.subBoardTitle = threadsInfo?.boardTitle
        viewModel.currentPage.set(1)
        viewModel.subBoardThreads.addAll(threadsInfo?.threads ?: emptyList())
        viewModel.subBoardId.set(subBoardId)
    }
}
