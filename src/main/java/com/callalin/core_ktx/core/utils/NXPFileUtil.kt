/*
 * Turns image files and image URIs into usable data. fileToByteArray decodes a file, caps its
 * longer side at 720 pixels and compresses it to JPEG, and fileToString Base64-encodes that
 * result. uriToFile resolves a URI to a file path through MediaStore queries or the URI path.
 * Decoding and encoding errors are printed and come back as null or an empty string instead of
 * being thrown.
 */
package com.callalin.core_ktx.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

object NXPFileUtil {

    /**
     * 파일을 리사이즈하고 byte array 형태로 반환합니다.
     *
     * @param file 이미지 파일
     */
    fun fileToByteArray(file: File?): ByteArray? {
        // A null or missing file returns null without any decoding.
        if (file == null || !file.exists()) return null

        var bitmap: Bitmap? = null
        var resizeBitmap: Bitmap? = null
        var byteArray: ByteArray? = null
        try {
            // decodeFile gives null for an undecodable file, which skips the resize below and
            // returns null.
            bitmap = BitmapFactory.decodeFile(file.path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (bitmap != null) {
            var width = 0
            var height = 0
            val MAX_SIZE = 720

            // Only the longer side is capped and the other keeps the ratio, so 1440x960 becomes
            // 720x480; a square image takes the height branch.
            if (bitmap.width > bitmap.height) {
                if (MAX_SIZE < bitmap.width) {
                    width = MAX_SIZE
                    height = (bitmap.height * (width / bitmap.width.toFloat())).toInt()
                } else {
                    width = bitmap.width
                    height = bitmap.height
                }
            } else {
                if (MAX_SIZE < bitmap.height) {
                    height = MAX_SIZE
                    width = (bitmap.width * (height / bitmap.height.toFloat())).toInt()
                } else {
                    width = bitmap.width
                    height = bitmap.height
                }
            }
            try {
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                val stream = ByteArrayOutputStream()
                // The byte array is set only if compression reaches this point.
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                byteArray = stream.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Both bitmaps are recycled whether or not compression succeeded.
                bitmap.recycle()
                resizeBitmap?.recycle()
            }
        }
        return byteArray
    }

    /**
     * 파일을 리사이즈하고 string 형태로 반환합니다.
     *
     * @param file 이미지 파일
     */
    fun fileToString(file: File): String {
        // An unreadable or unresizable image gives an empty string, not null.
        val byteArray = fileToByteArray(file) ?: return ""

        var encodedString = ""
        try {
            // NO_WRAP keeps the Base64 output on one line.
            encodedString = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return encodedString
    }

    /**
     * uri를 file로 변환합니다.
     *
     * @param context 컨텍스트
     * @param uri uri
     */
    @SuppressLint("Range")
    fun uriToFile(context: Context, uri: Uri): File {
        var path: String = ""

        // A colon marks a path whose part after it is a MediaStore image ID, looked up among
        // external images.
        if (uri.path!!.contains(":")) {
            val uploadPath =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .toString() + File.separator + "upload"
            val split = uri.path!!.split(":".toRegex())
            val result = split.dropLastWhile { it.isEmpty() }

            val selection = MediaStore.Images.Media._ID + "=?"
            // For /document/image:42 the split gives [/document/image, 42], so index 1 is 42.
            val selectionArgs = arrayOf(result.toTypedArray()[1])
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val filePathCursor =
                context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, selectionArgs, null)!!
            val columnIndex = filePathCursor.getColumnIndex(filePathColumn[0])
            // With no matching row, path stays empty and File("") is returned.
            if (filePathCursor.moveToFirst()) {
                path = filePathCursor.getString(columnIndex)
            }
            filePathCursor.close()
        } else {
            val proj = arrayOf(MediaStore.Images.Media.DATA)

            // Content URIs are queried for their DATA column; any other scheme uses the URI path
            // directly.
            if (uri.scheme.equals("content", ignoreCase = true)) {
                val cursors = context.contentResolver.query(uri, proj, null, null, null)
                if (cursors!!.moveToFirst()) {
                    path = cursors.getString(cursors.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursors.close()
            } else {
                path = uri.path ?: ""
            }
        }

        // The returned File is not checked for existence.
        return File(path)
    }
}
