/*
 * Feeds a RecyclerView with banner rows from NUICommunityHomeType4ViewModel. The bannerType fixed
 * at construction picks main or sub banner data for both the item count and each bound row. Each
 * view holder is set up once when created, with the view model's orientation, main banner width,
 * localized error text and a click handler. After that it is only rebound with a new banner per
 * position.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.databinding.NuiCommunityBannerItemLightBinding
import com.callalin.platform.ui.util.NUILocaleManager

class NUICommunityBannerAdapter(
        private val context: Context,
        private val viewModel: NUICommunityHomeType4ViewModel,
        private val bannerType: NUIBannerType
) : RecyclerView.Adapter<NUICommunityBannerAdapter.NUIBannerItemViewHolder>() {

    inner class NUIBannerItemViewHolder(private val binding: NuiCommunityBannerItemLightBinding,
                                        viewModel: NUICommunityHomeType4ViewModel, bannerType: NUIBannerType) : RecyclerView.ViewHolder(binding.root) {
        init {
            with(binding) {
                orientation = viewModel.orientation
                type = bannerType
                errorText.text = NUILocaleManager.getString(context, R.string.npres_community_no_event_type4)
                mainBannerWidth = viewModel.mainBannerWidth

                // The click reads whatever banner is currently bound, so a recycled holder reports
                // its latest banner. A null banner makes the tap do nothing.
                root.setOnClickListener {
                    binding.banner?.let {
                        viewModel.onBannerClick(it)
                    }
                }
            }
        }

        fun bind(banner: NUICommunityBanner?) {
            with(binding) {
                this.banner = banner
                // Applies the new banner at once rather than on the next frame, so a recycled row
                // does not briefly show its previous banner.
                executePendingBindings()
            }
        }
    }

    /**
     * Item count reported for main banners whenever the view model has any.
     */
    private val MAX_MAIN_BANNER_COUNT = 1000

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIBannerItemViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = NuiCommunityBannerItemLightBinding.inflate(inflater, parent, false)
        return NUIBannerItemViewHolder(binding, viewModel, bannerType)
    }

    override fun onBindViewHolder(holder: NUIBannerItemViewHolder, position: Int) {
        // A null entry is still bound, which clears the banner variable left over from a recycled
        // holder.
        val entry: NUICommunityBanner? = when (bannerType) {
            NUIBannerType.MAIN_BANNER -> viewModel.getMainBanner(position)
            NUIBannerType.SUB_BANNER -> viewModel.getSubBanner(position)
        }

        holder.bind(entry)
    }

    override fun getItemCount(): Int {
        return when (bannerType) {
            // When main banners exist, the count is the fixed 1000, not the real number of
            // banners. getMainBanner must therefore accept any position from 0 to 999. Only when
            // the view model reports no main banners is its own count used.
            NUIBannerType.MAIN_BANNER -> if (viewModel.isMainBannerEmpty()) viewModel.getMainBannerCount() else MAX_MAIN_BANNER_COUNT
            NUIBannerType.SUB_BANNER -> viewModel.getSubBannerCount()
        }
    }
}
