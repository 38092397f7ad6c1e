/*
 * A ConstraintLayout that shows a preview for a video link and opens the video when the play
 * button is tapped. loadThumbnailFrom(url) either builds a YouTube thumbnail image URL from the
 * video id, or loads the URL into a VideoView and seeks a short way in once it is prepared. The
 * two-argument overload instead shows a given thumbnail image. setInteractions wires the play
 * button, and at click time it reads the youtube flag to choose between an ACTION_VIEW intent and
 * MTKVideoPlayerActivity.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.databinding.MtkVideoThumbnailViewBinding as VideoThumbnailBinding
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.ViewUtils
import java.util.regex.Pattern

class MTKVideoThumbnailView : ConstraintLayout {
    val binding = VideoThumbnailBinding.inflate(LayoutInflater.from(context), this, true)
    private val imageLoader = ImageLoader.get(context)
    /**
     * Set by every loadThumbnailFrom call and read only when the play button is clicked, so the
     * latest load decides which viewer opens.
     */
    private var youtube = false

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    private fun loadThumbnail(uri: String) {
        imageLoader.load(uri, binding.videoThumbnailView)
    }

    fun loadThumbnailFrom(url: String?) {
        if(url != null) {
            visibility = View.VISIBLE
            binding.videoPlayButton.visibility = View.INVISIBLE
            binding.progressCircular.visibility = View.VISIBLE
            binding.progressCircular.show()

            if(url.contains("youtube.com") || url.contains("youtu.be")) {
                binding.progressCircular.hide()
                youtube = true
                val pattern = Pattern.compile("https?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)")
                val matcher = pattern.matcher(url)
                if (matcher.find()) {
                    val id = matcher.group(1)
                    if(id != null && !id.isBlank()) {
                        val thumbnailURLStr = "https://img.youtube.com/vi/${id}/mqdefault.jpg"
                        loadThumbnail(thumbnailURLStr)
                    }
                }
                // The play button is shown even when no id matched and no thumbnail was loaded.
                binding.videoPlayButton.visibility = View.VISIBLE
                setInteractions(url)
            }
            else {
                youtube = false
                binding.videoThumbnailVideoView.visibility = View.VISIBLE
                binding.videoThumbnailView.visibility = View.GONE
                binding.videoThumbnailVideoView.setVideoURI(Uri.parse(url))
                binding.videoThumbnailVideoView.setOnPreparedListener { v: MediaPlayer ->
                    binding.videoPlayButton.visibility = View.VISIBLE
                    binding.progressCircular.visibility = View.GONE
                    // The play button and the click handling only appear once the media is
                    // prepared. seekTo takes milliseconds, so this moves the preview to 0.1 s.
                    v.seekTo(100)
                    setInteractions(url)
                }
            }
        }
    }

    fun loadThumbnailFrom(thumbnailURLStr: String?, originalImageURL: String?) {
        visibility = View.VISIBLE
        youtube = false
        binding.progressCircular.hide()
        binding.progressCircular.visibility = View.GONE
        binding.videoPlayButton.visibility = View.VISIBLE
        binding.videoThumbnailView.visibility = View.VISIBLE
        if(thumbnailURLStr != null) {
            loadThumbnail(thumbnailURLStr)
        }
        // The play action opens originalImageURL, not the thumbnail. Because youtube is false
        // here, it always goes to MTKVideoPlayerActivity.
        setInteractions(originalImageURL)
    }

    private fun setInteractions(url: String?) {
        // A null url leaves any click listener set by an earlier load in place.
        if(url == null)
            return
        val uri = Uri.parse(url)

        binding.videoPlayButton.setOnClickListener { view: View? ->
            ViewUtils.performHaptic(view)
            if(youtube) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                context.startActivity(intent)
            }
            else {
                val intent = Intent(context, MTKVideoPlayerActivity::class.java)
                // The player activity gets the raw URL string under the key uriString.
                intent.putExtra("uriString", url)
                context.startActivity(intent)
            }
        }
    }
}
