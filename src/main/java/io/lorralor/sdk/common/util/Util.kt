/*
 * Android helper functions shared by the SDK. They cover dp-to-pixel scaling, converting between
 * org.json objects and Kotlin maps and lists, loading images and video frames from content URIs,
 * haptics, toasts, layout dividers, the keyboard and view screenshots. Media loaders return maps
 * whose "bitmap" key holds the picture and whose "exif" key holds a metadata map. Both screenshot
 * routes end in makeJpeg: SurfaceViews go through PixelCopy on a background thread, and other
 * views are drawn into a canvas. Apart from currentPlatfrom, the object holds no state.
 */
package io.lorralor.sdk.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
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
import java.io.InputStream

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object Util {

    /**
     * Readable from anywhere but assignable only inside Util.
     */
    var currentPlatfrom: String? = null
        private set

    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Float): Float {
        // Scales by densityDpi/160 in float arithmetic, e.g. 16dp at 480 dpi gives 16 * 3.0 = 48.0
        // px.
        return dp * (context.resources.displayMetrics.densityDpi / 160F)
    }

    @JvmStatic
    fun resizeBitmapWithDP(
        context: Context,
        origin: Bitmap?,
        widthDP: Int,
        heightDP: Int
    ): Bitmap {
        // A null origin throws NullPointerException. Pixel sizes are truncated, so 24dp at 420 dpi
        // gives 24 * 2.625 = 63.0 and then 63. Passing false skips bilinear filtering.
        val bitmap = Bitmap.createScaledBitmap(
            origin!!,
            this.convertDpToPixel(context, widthDP.toFloat()).toInt(),
            this.convertDpToPixel(context, heightDP.toFloat()).toInt(),
            false
        )
        return bitmap
    }

    @JvmStatic
    fun <T> convertJSONArrayToList(jsonArray: JSONArray?): List<T> {
        val list = mutableListOf<T>()
        if (null != jsonArray) {
            try {
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // The cast is unchecked because of type erasure, so a wrong T only fails later
                    // when the caller reads the element. Nested JSONObjects and JSONArrays in the
                    // array are kept as they are. On a JSONException, the elements already added
                    // are returned.
                    list.add(jsonArray.get(i) as T)
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

        }
        return list
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun convertJSONToMap(json: JSONObject): Map<String, Any> {
        val map = HashMap<String, Any>()

        // Converts nested objects recursively and arrays through convertJSONArrayToList, so
        // objects inside arrays stay JSONObject. JSONObject.NULL values are copied through
        // unchanged.
        for (key in json.keys()) {
            var value = json[key]
            if (value is JSONArray) {
                value = convertJSONArrayToList<Any>(value)
            } else if (value is JSONObject) {
                value = convertJSONToMap(value)
            }
            map[key] = value
        }
        return map
    }

    fun convertMapToJSON(data: Map<*, *>): JSONObject {
        val obj = JSONObject()
        for ((key, value) in data) {
            // A non-String key throws ClassCastException, which is not caught. JSONObject.wrap
            // turns collections, maps and arrays into JSON types.
            val name = key as String
            try {
                obj.put(name, JSONObject.wrap(value))
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

        }
        return obj
    }

    @JvmStatic
    fun getImageBitmapAndData(context: Context, uri: Uri?): Map<String, Any>? {
        if (uri == null) {
            return null
        }

        val map = mutableMapOf<String, Any>()

        // The URI is opened twice because ExifInterface reads the first stream and decoding needs
        // a fresh one. Below API 24 exif stays null, so the result carries an empty "exif" map.
        var inputStream: InputStream? = context.contentResolver.openInputStream(uri) ?: return null
        var exif: ExifInterface? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exif = ExifInterface(inputStream!!)
        }
        inputStream?.close()

        inputStream = context.contentResolver.openInputStream(uri)
        // `use` closes the second stream. An undecodable image makes decodeStream return null,
        // which turns the whole result into null.
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        bitmap ?: return null
        map["bitmap"] = bitmap

        exif?.let {
            // Only tags present in the image become keys: maker, model and date.
            val exifMap = mutableMapOf<String, Any>()
            val make = it.getAttribute(ExifInterface.TAG_MAKE)
            make?.let { exifMap["maker"] = make }
            val model = it.getAttribute(ExifInterface.TAG_MODEL)
            model?.let { exifMap["model"] = model }
            val date = it.getAttribute(ExifInterface.TAG_DATETIME)
            // A missing tag leaves the date out of the map.
            date?.let { exifMap["date"] = date }
            map["exif"] = exifMap.toMap()
            return map
        }

        // Keeps the "exif" key present even when metadata could not be read.
        map["exif"] = mapOf<String, Any>()

        return map
    }

    @JvmStatic
    fun getThumbnailAndData(context: Context, uri: Uri?): Map<String, Any>? {
        return try {
            // Missing metadata values become empty strings. A null frame is replaced by a 1x1
            // bitmap, so "bitmap" is never null. The retriever is released in finally before the
            // map is returned, and any exception, including from setDataSource, yields null.
            val data = MediaMetadataRetriever()
            try {
                data.setDataSource(context, uri)

                mapOf<String, Any>(
                    "exif" to mapOf<String, String>(
                        "date" to (data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
                            ?: ""),
                        "mime" to (data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                            ?: ""),
                        "width" to (data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                            ?: ""),
                        "height" to (data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            ?: "")
                    ),
                    "bitmap" to (data.frameAtTime
                        ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
                )
            } finally {
                data.release()
            }
        } catch (ex: Exception) {
            null
        }
    }

    @JvmStatic
    fun getImageColorFilter(colorId: Int): ColorFilter? {
        // The int is used as a color value. SRC_ATOP paints it over only the non-transparent
        // pixels, so the icon shape keeps its alpha.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            colorId,
            BlendModeCompat.SRC_ATOP
        )
    }

    @JvmStatic
    fun showPhoto(activity: Activity, photoUri: Uri?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Asks any installed viewer to open the URI as an image. startActivity throws
        // ActivityNotFoundException if no app handles it.
        intent.setDataAndType(photoUri, "image/*")
        activity.startActivity(intent)
    }

    @SuppressLint("NewApi")
    fun View?.addHaptic() {
        // A null view does nothing. hapticEnabled(null) returns true, but the safe call then skips
        // the feedback.
        if (hapticEnabled(this?.context)) {
            this?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        }
    }

    /**
     * The JvmName is needed because the extension above compiles to the same JVM signature,
     * addHaptic(View).
     */
    @JvmName("addHapticTo")
    fun addHaptic(view: View?) = view.addHaptic()

    fun hapticEnabled(context: Context?): Boolean {
        val hapticFeedbackPreferences =
            context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)
        // Defaults to enabled when the preference was never written or there is no context.
        return hapticFeedbackPreferences?.getBoolean("haptic_feedback", true) ?: true
    }

    @JvmStatic
    fun showToastMessage(context: Context, message: String?, long: Boolean) {
        // Null or empty messages are dropped. Posting to the main looper lets callers use this
        // from any thread.
        message?.let { msg ->
            msg.takeIf { it.isNotEmpty() }?.let { message ->
                Handler(Looper.getMainLooper()).post {
                    val toast = Toast.makeText(
                        context,
                        message,
                        if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        }
    }

    fun runOnMainThread(callback: (Unit) -> Unit) {
        // Returns at once. The callback runs later on the main thread.
        Handler(Looper.getMainLooper()).post {
            callback(Unit)
        }
    }

    fun LinearLayout.setDivider(vertical: Boolean, measure: Int) {
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(Color.TRANSPARENT)
        // The transparent drawable acts as spacing between children: measure sets the size along
        // one axis and the other axis is fixed at 20 px. With vertical true, it is 20 wide and
        // measure tall.
        if (vertical) drawable.setSize(20, measure)
        else drawable.setSize(measure, 20)
        dividerDrawable = drawable
    }

    @JvmName("setDividerOf")
    fun setDivider(layout: LinearLayout, vertical: Boolean, measure: Int) = layout.setDivider(vertical, measure)

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. A chain ending in a non-wrapper
     * context, such as the application's base, gives null.
     */
    fun Context.getActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }

    @JvmStatic
    fun getMediaPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // Reads the DATA path column. It returns null for a null cursor or an empty result and
        // throws if the column is absent.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        cursor?.use {
            val column_index = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            if (!it.moveToFirst()) return null
            return it.getString(column_index)
        }
        return null
    }

    @JvmStatic
    fun dismissKeyboardOnInput(context: Context?, input: View?) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            input?.windowToken,
            0
        )
    }

    fun takeScreenShot(view: View, onSuccess: (ByteArray) -> Unit) {
        // View.draw does not capture a SurfaceView's surface, so those views go through PixelCopy.
        // That route calls back asynchronously, while the other route calls back synchronously.
        // When no image is produced, onSuccess is never called.
        if (view is SurfaceView) {
            takeSurfaceViewScreenshot(view, onSuccess)
        } else {
            takeScreenShot(view)?.let { bytes -> onSuccess(bytes) }
        }
    }

    private fun takeSurfaceViewScreenshot(view: SurfaceView, onSuccess: (ByteArray) -> Unit) {
        // Below API 24 this returns without ever invoking onSuccess.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        // The view must be laid out with a nonzero size, because createBitmap rejects zero
        // dimensions.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val handlerThread = HandlerThread("PixelCopier")
        handlerThread.start()
        android.view.PixelCopy.request(
            view, bitmap,
            { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    // onSuccess runs on the PixelCopier thread, not the main thread.
                    onSuccess(bitmap.makeJpeg())
                }
                // The thread is quit on every copy result, so each screenshot's thread ends after
                // its callback.
                handlerThread.quitSafely()
            },
            Handler(handlerThread.looper)
        )
    }

    fun takeScreenShot(view: View): ByteArray? {
        return takeScreenShotToBitmap(view)?.makeJpeg()
    }

    private fun Bitmap.makeJpeg(): ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 20 trades image detail for small byte arrays.
        this.compress(Bitmap.CompressFormat.JPEG, 20, stream)
        return stream.toByteArray()
    }

    // You won't make bitmap of SurfaceView layer
    fun takeScreenShotToBitmap(view: View): Bitmap? {
        // Views that are not yet measured give null instead of an empty bitmap.
        if (view.width == 0 || view.height == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun <R> String.notBlankLet(block: (String) -> R): R? {
        // Whitespace-only strings count as blank, so "  ".notBlankLet { … } returns null without
        // calling block.
        return if (this.isNotBlank()) {
            block(this)
        } else {
            null
        }
    }
}
