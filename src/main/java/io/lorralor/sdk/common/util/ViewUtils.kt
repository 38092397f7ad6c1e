/*
 * Holds stateless helpers for unit conversion, hiding the keyboard, tint filters, delayed and
 * main-thread execution, toasts, haptics gated by a shared-preference flag, and capturing views.
 * Several carry @JvmStatic so Java can call them as plain statics. Capture has two paths.
 * captureViewAsJpeg sends a SurfaceView to captureSurface, which copies pixels asynchronously
 * through PixelCopy on a temporary HandlerThread. Any other view goes to viewToJpegBytes, which
 * draws it into a bitmap synchronously. Both paths end in compressToJpeg, and the private tag is
 * the object's only mutable state.
 */
package io.lorralor.sdk.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import java.io.ByteArrayOutputStream

@Suppress("unused")
object ViewUtils {

	@JvmStatic
	fun dpToPx(context: Context, dp: Float): Float {
		val metrics = context.resources.displayMetrics
		val densityDpi = metrics.densityDpi
		// 160 dpi is the baseline density; at 480 dpi the factor is 3.0, so 10 dp gives 30 px.
		return dp * (densityDpi / 160.0f) // Calculate how many pixels a given density pixel (dp) represents
	}

	@JvmStatic
	fun hideKeyboard(context: Context?, view: View?) {
		val inputManager: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
		inputManager?.hideSoftInputFromWindow(view?.windowToken, 0)
	}
	@JvmStatic
	fun createTintFilter(tintColor: Int): ColorFilter? {
		return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_ATOP)
	}

	/**
	 * The fixed quality of 20 yields small, heavily compressed byte arrays.
	 */
	private fun compressToJpeg(bitmap: Bitmap): ByteArray {
		val stream = ByteArrayOutputStream()
		// Quality range is 0 - 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream)
		return stream.toByteArray()
	}
	@JvmStatic
	fun runDelayedSeconds(seconds: Float, code: () -> Unit) {
		// toLong truncates toward zero, so 2.7 seconds becomes 2 and waits 2000 ms.
		runDelayed((seconds).toLong(), code)
	}

	@JvmStatic
	fun runDelayed(seconds: Long, code: () -> Unit) {
		Handler(Looper.getMainLooper()).postDelayed({ runCode(code)}, seconds*1000)
	}

	private fun runCode(code: () -> Unit) { code() }

	@JvmStatic
	fun openImage(context: Context, imageURL: String?) {
		imageURL ?: return
		MTKImageActivity.Launcher.start(context, imageURL)
	}

	@JvmStatic
	fun showToast(context: Context, message: String?, toastLengthLong: Boolean) {
		// Null or empty messages are ignored. The toast is posted to the main looper so this can
		// be called from any thread.
		message?.takeIf { it.isNotEmpty() }?.run {
			Handler(Looper.getMainLooper()).post {
				makeToast(context, message, if (toastLengthLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
			}
		}
	}

	private fun makeToast(context: Context?, message: String?, duration: Int) {
		Toast.makeText(context, message, duration).show()
	}

	private fun captureSurface(view: SurfaceView, callback: (ByteArray?) -> Unit) {
		// PixelCopy is only available from API 24 (N).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

		val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

		val thread = HandlerThread("PixelCopier")
		thread.start()
		val handler = Handler(thread.looper)

		try {
			// The result callback runs on the HandlerThread, not the main thread, and quits that
			// thread once the callback has been called.
			PixelCopy.request(view, bitmap, { result ->
				if (result == PixelCopy.SUCCESS) {
					callback(compressToJpeg(bitmap))
				} else {
					callback(null)
				}

				thread.quitSafely()
			}, handler)
		} catch (e: IllegalArgumentException) {
			callback(null)
			thread.quitSafely()
		}
	}

	fun String.ifNotBlank(block: (String) -> Any?): Any? {
		return if (!isBlank()) block(this) else null
	}

	fun performHaptic(view: View?) {
		if (isHapticEnabled(view?.context)) {
			view?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
		}
	}

	/**
	 * Unwraps nested ContextWrapper layers recursively until an Activity is found, or returns null
	 * at a non-wrapper context.
	 */
	fun Context.findActivity(): Activity? {
		if (this is Activity) {
			return this
		}
		return if (this is ContextWrapper) {
			baseContext.findActivity()
		} else null
	}

	private var tag: String? = null

	fun getTag(): String? {
		return tag
	}

	fun isHapticEnabled(context: Context?): Boolean {
		val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)
		// A missing context, a missing preference file or an unset key all count as enabled.
		return sharedPreferences?.getBoolean("haptic_feedback", true) ?: true
	}

	fun runOnMain(callback: (Unit) -> Unit) {
		// Posting means the callback runs on a later loop pass even when called from the main
		// thread.
		Handler(Looper.getMainLooper()).post { callback(Unit) }
	}

	fun LinearLayout.applyDivider(
		isHorizontal: Boolean,
		size: Int
	) {
		showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
		val drawable = GradientDrawable()
		drawable.setColor(Color.TRANSPARENT)
		// The transparent drawable only reserves space. For horizontal it is 20 px wide and size
		// tall; otherwise it is size wide and 20 px tall.
		if (isHorizontal) drawable.setSize(20, size)
		else drawable.setSize (size, 20)
		dividerDrawable = drawable
	}

	fun captureViewAsJpeg(view: View, callback: (ByteArray?) -> Unit) {
		if (view is SurfaceView) captureSurface(view, callback)
		else callback(viewToJpegBytes(view))
	}

	fun viewToJpegBytes(view: View): ByteArray? = drawViewToBitmap(view)?.run(::compressToJpeg)

	fun drawViewToBitmap(view: View): Bitmap? {
		// A zero width or height, for example before layout, would make createBitmap fail, so null
		// is returned instead.
		if (view.width != 0 && view.height != 0) {
			val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
			view.draw(Canvas(bitmap))
			return bitmap
		}
		return null
	}
}
