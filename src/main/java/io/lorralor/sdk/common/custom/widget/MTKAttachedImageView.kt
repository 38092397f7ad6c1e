/*
 * Shows an image loaded through ImageLoader, with a circular progress indicator and a click
 * handler that opens the image. loadImageFrom makes the view visible and starts the load with
 * three callbacks. The first shows the spinner. The second runs loadImageWithRatio and the third
 * runs loadImage. Both of those hide the spinner and attach the open-on-click listener for the
 * same uri.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import io.lorralor.sdk.common.databinding.MtkAttachedImageViewBinding as AttachedImageBinding
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.ViewUtils

open class MTKAttachedImageView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    private val imageView: RoundedImageView
        get() = binding.imageView

    private val progressCircular: CircularProgressIndicator
        get() = binding.progressCircular

    private val binding: AttachedImageBinding
    private val imageLoader: ImageLoader

    companion object {
        private fun openImageOnClick(v: MTKAttachedImageView, uri: String, view: View) {
            ViewUtils.performHaptic(view)
            ViewUtils.openImage(v.context, uri)
        }
    }

    init {
        binding = AttachedImageBinding.inflate(LayoutInflater.from(context), this, true)
        imageLoader = ImageLoader.get(context)
    }

    /**
     * A null uri returns early, so any listener set by an earlier load stays in place.
     */
    private fun setImageClickListener(uri: String?) {
        uri ?: return

        imageView.setOnClickListener {
            openImageOnClick(this, uri, it)
        }
    }

    private fun loadImageWithRatio(withRatio: Boolean, uri: String?) {
        ViewUtils.runOnMain {
            progressCircular.hide()
            if (withRatio) {
                // Without a drawable there are no dimensions to build a ratio from, so the layout
                // params are left unchanged.
                val drawable = imageView.drawable ?: return@runOnMain

                // For example, a 1200x800 drawable gives "1200:800". With height set to 0,
                // ConstraintLayout derives the height from the width using that ratio.
                val ratio = "${drawable.intrinsicWidth}:${drawable.intrinsicHeight}"
                val layoutParams = (imageView.layoutParams as LayoutParams).apply {
                    height = 0
                    dimensionRatio = ratio
                }
                imageView.layoutParams = layoutParams
            }
        }
        setImageClickListener(uri)
    }

    private fun loadImage(uri: String?) {
        ViewUtils.runOnMain {
            progressCircular.hide()
        }
        setImageClickListener(uri)
    }

    private fun showLoading() {
        ViewUtils.runOnMain  {
            progressCircular.visibility = VISIBLE
            progressCircular.show()
        }
    }

    fun loadImageFrom(uri: String?, withRatio: Boolean) {
        uri ?: return
        // A blank uri returns before the visibility change, so the view keeps whatever visibility
        // it already had.
        if (uri.isBlank()) return

        visibility = VISIBLE

        imageLoader.load(uri, imageView, {
            showLoading()
        }, {
            loadImageWithRatio(withRatio, uri)
        }, {
            loadImage(uri)
        })
    }
}
