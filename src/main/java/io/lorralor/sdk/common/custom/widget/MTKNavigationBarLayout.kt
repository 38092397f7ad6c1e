/*
 * An app bar holding a toolbar, an image and a linear progress indicator, configured from XML
 * attributes when it is inflated. The companion helpers do the view work. The public post methods
 * hand that work to the main looper, so callers on any thread can drive the indicator. homeType is
 * read once in init and picks the home icon. It also decides whether the navigation button
 * finishes the hosting Activity. The title setters turn off the support action bar's own title so
 * that only the toolbar title shows.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.common.R.color as ColorRes
import io.lorralor.sdk.common.R.drawable as DrawableRes
import io.lorralor.sdk.common.R.id as IdRes
import io.lorralor.sdk.common.R.layout as LayoutRes
import io.lorralor.sdk.common.R.styleable as StyleableRes

class MTKNavigationBarLayout(context: Context, attrs: AttributeSet?): AppBarLayout(context, attrs) {

    var toolbar: MaterialToolbar? = null
    var imageView: ImageView? = null
    var loadingIndicator: LinearProgressIndicator? = null
    var homeType = false

    companion object {
        private fun finishOnClick(context: Context, view: View) {
            ViewUtils.performHaptic(view)
            (context as Activity).finish()
        }

        private fun showLoadingIndicator(v: MTKNavigationBarLayout) {
            v.loadingIndicator?.visibility = VISIBLE
            v.loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_INWARD
            v.loadingIndicator?.show()
        }

        /**
         * Visibility is set to GONE before hide(), so the hide animation is not visible.
         */
        private fun hideLoadingIndicator(v: MTKNavigationBarLayout) {
            v.loadingIndicator?.visibility = GONE
            v.loadingIndicator?.hide()
        }

        /**
         * A value of 0 hides the bar instead of showing an empty one. Any other value switches to
         * determinate mode: for example, 40 sets progress 40 against the indicator's max, animated
         * on API 24 and above.
         */
        private fun setProgressValue(value: Int, v: MTKNavigationBarLayout) {
            when (value) {
                0 -> {
                    v.loadingIndicator?.visibility = GONE
                }
                else -> {
                    v.loadingIndicator?.visibility = VISIBLE
                    v.loadingIndicator?.isIndeterminate = false
                    v.loadingIndicator?.showAnimationBehavior = BaseProgressIndicator.SHOW_NONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.loadingIndicator?.setProgress(value, true)
                    } else {
                        v.loadingIndicator?.setProgress(value)
                    }
                }
            }
        }
    }

    init {
        inflate(context, LayoutRes.mtk_navigation_bar_layout, this)
        toolbar = findViewById(IdRes.toolbar)
        imageView = findViewById(IdRes.image_view)
        toolbar?.setTitleTextColor(context.getColor(ColorRes.toolbar_title))

        loadingIndicator = findViewById(IdRes.loading_indicator)

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, StyleableRes.MTKNavigationBarLayout, 0, 0)

            val title = a.getText(StyleableRes.MTKNavigationBarLayout_title)
            // Defaults to 1, which selects the close icon below; any other value selects the back
            // icon.
            val navIcon = a.getInt(StyleableRes.MTKNavigationBarLayout_navigationIcon, 1)

            // homeType overrides navIcon, and it stays false when attrs is null.
            homeType = a.getBoolean(StyleableRes.MTKNavigationBarLayout_homeType, false)

            toolbar?.title = title
            if (homeType)
                toolbar?.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.ic_home)
            else {
                if (navIcon == 1)
                    toolbar?.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.ic_close)
                else
                    toolbar?.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.ic_back)
            }
            // The tint is set only here, so icons installed later by setNavigationIcon are not
            // re-tinted.
            toolbar?.navigationIcon?.setTint(context.getColor(ColorRes.text_secondary))
            a.recycle()
        }

        // This block adds no click handler for home-type bars.
        if (!homeType)
            toolbar?.setNavigationOnClickListener { finishOnClick(context, it) }
    }

    fun setProgressIndicatorProgress(progressValue: Int) {
        Handler(Looper.getMainLooper()).post {
            setProgressValue(progressValue, this)
        }
    }

    fun setNavigationIcon(iconType: String) {
        // Any string other than "close" selects the back icon.
        if (iconType == "close"){
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.ic_close)
        }
        else{
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.ic_back)
        }
    }

    fun setTitleText(string: Int) {
        // When the context is not an AppCompatActivity, only the toolbar title is set.
        val activity = context as? AppCompatActivity
        if (activity != null) {
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        toolbar?.title = resources.getString(string)
    }

    fun setTitleText(string: String) {
        val activity = context as? AppCompatActivity
        if (activity != null) {
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        toolbar?.title = string
    }

    fun postShowLoading() {
        Handler(Looper.getMainLooper()).post {
            showLoadingIndicator(this)
        }
    }

    fun postHideLoading() {
        Handler(Looper.getMainLooper()).post {
            hideLoadingIndicator(this)
        }
    }
}
