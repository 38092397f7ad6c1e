/*
 * Reads the camera maker, model and date-time from an image's EXIF block into a string map. It
 * derives dimensions from integer width and height entries in the cached metadata.
 */
package app.mediapicker

import android.app.Activity
import android.media.ExifInterface
import android.net.Uri
import android.os.Build

internal class ImageMediaSource(
    private val activity: Activity,
    uri: Uri
) : MediaSource(activity, uri) {

    private val kind: MediaType = MediaType.IMAGE
    override fun readMetadata(): Map<String, String> {
        // The stream-based ExifInterface constructor needs API 24, so older devices get an empty
        // map instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return emptyMap()

        return buildMap {
            // A null stream leaves the map empty, and use closes the stream even if EXIF parsing
            // throws.
            activity.contentResolver.openInputStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                exif.getAttribute(ExifInterface.TAG_MAKE)
                    ?.let { "maker" to it.toString() }?.also { put(it.first, it.second) }

                exif.getAttribute(ExifInterface.TAG_MODEL)
                    ?.let { "model" to it.toString() }?.also { put(it.first, it.second) }

                // The date-time tag is stored as its text when present.
                exif.getAttribute(ExifInterface.TAG_DATETIME)
                    ?.let { "date" to it.toString() }?.also { put(it.first, it.second) }
            }
        }
    }

    override fun readDimensions(): List<Int?> {
        // Entries that are absent or not integers become null and listOfNotNull drops them, so the
        // list may hold zero, one or two values.
        val w = metadata["width"]?.toIntOrNull()
        val h = metadata["height"]?.toIntOrNull()
        return listOfNotNull(w, h)
    }
}
