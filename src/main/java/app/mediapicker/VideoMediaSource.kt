/*
 * Reads a video's date, MIME type and frame size through MediaMetadataRetriever. Dimensions are
 * measured from a decoded frame rather than from that metadata.
 */
package app.mediapicker

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

internal class VideoMediaSource(
    private val activity: Activity,
    uri: Uri
) : MediaSource(activity, uri) {
    private val kind: MediaType = MediaType.VIDEO

    override fun readMetadata(): Map<String, String> {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(activity, uri)
            // Keys the retriever does not report map to empty strings, so all four keys are always
            // present; an exception from setDataSource propagates, and the cached metadata becomes
            // empty.
            return mapOf(
                "date" to (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE) ?: ""),
                "mime" to (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""),
                "width" to (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: ""),
                "height" to (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "")
            )
        } finally {
            // Release runs on success and on failure, so the retriever is freed in both cases.
            mmr.release()
        }
    }

    override fun readDimensions(): List<Int?> {
        val frame = extractFrame()
        // A frame that cannot be decoded gives an empty list; otherwise the list holds width then
        // height in pixels.
        return frame?.let { listOf(it.width, it.height) } ?: listOf()
    }

    fun extractFrame(): Bitmap? {
        // Any failure, including one from setDataSource, becomes null here instead of propagating.
        return runCatching {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(activity, uri)
                mmr.getFrameAtTime()
            } finally {
                mmr.release()
            }
        }.getOrNull()
    }
}
