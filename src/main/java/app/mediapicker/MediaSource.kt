/*
 * Wraps a picked content URI, and the factory picks an image or video subclass by MIME prefix.
 * Each subclass supplies the metadata and dimension readers, whose results are computed on first
 * use and then cached. The provider's file path is queried once, at construction.
 */
package app.mediapicker

import android.app.Activity
import android.content.Context
import android.net.Uri

/**
 * Represents a selected image/video with helpers to read metadata and dimensions.
 */
abstract class MediaSource(
    activity: Activity,
    val uri: Uri
) {
    /**
     * Any throwable from readMetadata, such as a stream that cannot be opened, yields an empty
     * map, and that empty map stays cached.
     */
    val metadata: Map<String, String> by lazy {
        try {
            readMetadata()
        } catch (t: Throwable) {
            emptyMap()
        }
    }
    private val dimensions: List<Int?> by lazy {
        readDimensions()
    }
    /**
     * Runs during construction, so a query failure makes create fail, while a missing row or null
     * value leaves an empty string.
     */
    private val path: String = queryDataPath(activity, uri) ?: ""

    // Reads the file path from the provider's "_data" column.
    private fun queryDataPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        val cursor = context.contentResolver.query(uri, arrayOf("_data"), null, null, null)
            ?: return null
        return cursor.use {
            // Throws if the provider reports no _data column, and a cursor with zero rows gives
            // null.
            val columnIndex = it.getColumnIndexOrThrow("_data")
            if (it.moveToFirst()) it.getString(columnIndex) else null
        }
    }

    protected abstract fun readMetadata(): Map<String, String>
    protected abstract fun readDimensions(): List<Int?>

    enum class MediaType(private val typeName: String) {
        IMAGE("image"), VIDEO("video");
    }

    companion object Factory {
        fun create(activity: Activity, uri: Uri): MediaSource {
            // A null type becomes empty, which matches neither prefix and throws, so an image/jpeg
            // URI gives ImageMediaSource and an unknown type gives an exception.
            val mimeType = activity.contentResolver.getType(uri) ?: ""
            return when {
                mimeType.startsWith("image") -> ImageMediaSource(
                    activity,
                    uri
                )
                mimeType.startsWith("video") -> VideoMediaSource(
                    activity,
                    uri
                )
                else -> throw IllegalArgumentException("Unsupported media type: $mimeType")
            }
        }
    }
}
