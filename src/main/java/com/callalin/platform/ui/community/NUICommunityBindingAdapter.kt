/*
 * Data-binding adapters for community views: thread titles with a bold headline prefix,
 * day-relative timestamps, layout size and ratio overrides, and images loaded by URL. setImageUrl
 * relies on the Universal Image Loader singleton, so initImageLoader must run first. Image loads
 * finish asynchronously; a weak map records the last URL bound to each ImageView. Every load
 * callback compares against that map, so a view rebound to another URL, or to none, ignores the
 * older result.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import com.callalin.core.util.NXDateUtil
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.assist.ViewScaleType
import com.nostra13.universalimageloader.core.imageaware.NonViewAware
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import java.util.Calendar
import java.util.WeakHashMap

object NUICommunityBindingAdapter {

    // The URL most recently bound to each image view; results for any other URL are ignored.
    private val requestedUrls = WeakHashMap<ImageView, String>()

    @BindingAdapter("threadWithHeadLineIfExist")
    @JvmStatic
    fun setThreadWithHeadline(view: TextView, thread: NUICommunityThread) {
        val title = thread.title
        val headline = thread.headlineName
        
        // Null and empty headlines are treated alike and leave the plain title. For example,
        // headline "Notice" and title "Hello" give "[Notice] Hello", with the first 8 characters
        // bold.
        if (headline?.isNotEmpty() == true) {
            val headlineText = "[${thread.headlineName}]"
            val newThreadText = SpannableString.valueOf(headlineText.plus(" ").plus(title))
            newThreadText.setSpan(StyleSpan(Typeface.BOLD), 0, headlineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = newThreadText
        } else {
            view.text = title
        }
    }

    @BindingAdapter("dateText")
    @JvmStatic
    fun setDateText(view: TextView, dateText: String) {
        // dateText is read as epoch seconds; a non-numeric string makes toLong throw.
        val dateFormat: String
        val todayDate = Calendar.getInstance()
        // Truncates the calendar to local midnight, the cutoff between the time-only and date-only
        // formats.
        todayDate.set(Calendar.HOUR_OF_DAY, 0)
        todayDate.set(Calendar.MINUTE, 0)
        todayDate.set(Calendar.SECOND, 0)
        todayDate.set(Calendar.MILLISECOND, 0)
        val startToday = todayDate.timeInMillis
        val dateAsLong = dateText.toLong() * 1000
        // The same calendar is reused to hold the item's own time for formatting.
        todayDate.timeInMillis = dateAsLong

        // Anything from midnight on shows as "HH:mm", including future timestamps; anything
        // earlier shows as "yyyy.MM.dd".
        if (dateAsLong >= startToday) {
            dateFormat = "HH:mm"
        } else {
            dateFormat = "yyyy.MM.dd"
        }

        view.text = NXDateUtil.formattedDate(todayDate.time, dateFormat)
    }

    @BindingAdapter("layout_constraintDimensionRatio")
    @JvmStatic
    fun setConstraintDimensionRatio(view: View, ratio: String) {
        // Outside a ConstraintLayout the ratio is ignored, which avoids a failed cast of the
        // layout params.
        if (view.parent is ConstraintLayout) {
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = ratio
            view.layoutParams = params
        }
    }

    @BindingAdapter("android:layout_height")
    @JvmStatic
    fun setHeight(view: View, height: Number) {
        // Needs the view to already have layout params. A fractional value is truncated, so 12.7
        // becomes 12.
        val layoutParams = view.layoutParams
        layoutParams.height = height.toInt()
        view.layoutParams = layoutParams
    }

    @BindingAdapter("android:layout_width")
    @JvmStatic
    fun setWidth(view: View, width: Number) {
        val layoutParams = view.layoutParams
        layoutParams.width = width.toInt()
        view.layoutParams = layoutParams
    }

    @BindingAdapter("imageUrl", "empty", "placeholder")
    @JvmStatic
    fun setImageUrl(imageView: ImageView, imageUrl: String?, empty: Drawable?, placeholder: Drawable?) {
        // A null or blank URL drops the view's map entry, so any pending load for an earlier URL
        // is discarded. The view then shows empty, or placeholder if empty is null.
        if (imageUrl == null || imageUrl.isBlank()) {
            requestedUrls.remove(imageView)
            imageView.setImageDrawable(empty ?: placeholder)
            return
        }
        // Clears the old image so it does not stay visible while the new URL loads.
        imageView.setImageDrawable(null)
        requestedUrls[imageView] = imageUrl

        // NonViewAware keeps the loader from binding to the view itself, so the result is applied
        // only by the listener below, after the URL check.
        ImageLoader.getInstance().displayImage(imageUrl, NonViewAware(ImageSize(0, 0), ViewScaleType.fromImageView(imageView)), object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                // A later bind of this view to another URL makes this result stale; it is dropped.
                if (requestedUrls[imageView] != imageUrl) return
                imageView.setImageBitmap(loadedImage)
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                if (requestedUrls[imageView] != imageUrl) return
                imageView.setImageDrawable(empty ?: placeholder)
            }

            // Failure falls back exactly as cancellation does.
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                if (requestedUrls[imageView] != imageUrl) return
                imageView.setImageDrawable(empty ?: placeholder)
            }
        })
    }

    fun initImageLoader(context: Context) {
        val imageLoader = ImageLoader.getInstance()
        // Disk caching becomes the default for every displayImage call made without its own
        // options.
        val options = DisplayImageOptions.Builder().cacheOnDisk(true).build()
        val config = ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build()
        imageLoader.init(config)
    }
}
