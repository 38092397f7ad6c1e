/*
 * Wraps the Universal Image Loader singleton: each wrapper configures the shared instance with
 * disk caching turned on. Load results are forwarded to caller lambdas. get builds a new wrapper
 * on every call.
 */
package io.lorralor.sdk.common.util

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.utils.L

class ImageLoader private constructor(context: Context) {
    private val imageLoader: com.nostra13.universalimageloader.core.ImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance()

    companion object {
        init {
            // Runs once, when the companion is first loaded, and turns off the library's logging.
            L.writeLogs(false)
        }

        fun get(context: Context): ImageLoader = ImageLoader(context)
    }

    init {
        val options = DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .build()
        val config = ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build()
        // Every wrapper calls init on the same shared library instance.
        imageLoader.init(config)
    }

    fun load(url: String?, imageView: ImageView) {
        // Default arguments are not visible to Java callers without @JvmOverloads, so this
        // explicit two-argument form passes empty callbacks.
        load(url, imageView, {}, {}, {})
    }

    fun load(url: String?, imageView: ImageView, onStarted: () -> Unit = {}, onComplete: () -> Unit = {}, onFailed: () -> Unit = {}) {
        imageLoader.displayImage(url, imageView, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                onStarted.invoke()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                onFailed.invoke()
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                onComplete.invoke()
            }

            // A cancelled load is reported through onFailed, so callers cannot tell it apart from
            // an error.
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                onFailed.invoke()
            }
        })
    }
}
