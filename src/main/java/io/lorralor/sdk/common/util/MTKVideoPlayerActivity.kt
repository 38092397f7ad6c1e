package io.lorralor.sdk.common.util

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.databinding.MtkVideoPlayerViewBinding as MtkVideoPlayerBinding

class MTKVideoPlayerActivity : AppCompatActivity(), View.OnAttachStateChangeListener {

	lateinit var binding: MtkVideoPlayerBinding
	/**
	 * Returns false in every case, so the info event is never consumed. The loading view stays
	 * visible until the first video frame is rendered.
	 */
	private fun onPlayerInfo(activity: MTKVideoPlayerActivity, mp: MediaPlayer?, what: Int, extra: Int): Boolean {
		// when video play start hide loading animation
		if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			activity.binding.progressCircular.visibility = View.GONE
			return false
		}
		return false
	}
	private fun onBackClicked(activity: MTKVideoPlayerActivity, v: View?) {
		activity.onBackPressed()
	}

	override fun onBackPressed() {
		// Playback stops before the activity finishes, so audio does not keep playing while the
		// activity closes.
		binding.videoView.stopPlayback()
		binding.videoView.clearFocus()
		binding.videoView.visibility = View.GONE
		finish()
		super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = MtkVideoPlayerBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.progressCircular.visibility = View.VISIBLE

		// getting URL string passed in the intent
		val uriString = intent.getStringExtra("uriString")

		// creating object of MediaController Class for video controls
		val mediaController = MediaController(this)

		// provide video view / video player
		mediaController.setAnchorView(binding.videoView)

		// converting string url to Uri , as videoView.setVideoURI() requires uri
		val uri = Uri.parse(uriString)

		// passing mediaController to videoView
		binding.videoView.setMediaController(mediaController)
		binding.videoView.setVideoURI(uri)
		binding.videoView.requestFocus()
		binding.videoView.start()

		binding.videoView.setOnInfoListener { mp, what, extra -> onPlayerInfo(this, mp, what, extra) }

		mediaController.addOnAttachStateChangeListener(this) // set up listeners
		binding.closeButton.setOnClickListener { v -> onBackClicked(this, v) }
	}

	/**
	 * The back button is shown only while the media controller is attached to the window.
	 */
	override fun onViewAttachedToWindow(v: View) {
		binding.closeButton.visibility = View.VISIBLE
	}

	override fun onViewDetachedFromWindow(v: View) {
		binding.closeButton.visibility = View.GONE
	}
}
