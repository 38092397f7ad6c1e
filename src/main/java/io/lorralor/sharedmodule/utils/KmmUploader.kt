/*
 * Uploads local files to pre-signed URLs in fixed 5 MiB parts and reports cumulative byte
 * progress. uploadFilesToS3 first totals the file sizes. It then asks the backend, through
 * getUploadInfoList, for an upload id, key and URL list per file, sending each file's part count.
 * Next, uploadChunkedFile streams each file and PUTs one chunk per URL, collecting each ETag with
 * its 1-based part number. The part count sent to the backend is ceil(size / chunkSize), so the
 * URL list returned is expected to line up with the chunks read.
 */
package io.lorralor.sharedmodule.utils

import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import okio.use
import kotlin.math.ceil

object KmmUploader {
    private val fileSystem: FileSystem = KmmUploaderHelper.defaultFileSystem
    /**
     * 5 MiB, 5,242,880 bytes; both the part count sent to the backend and the chunk reads use this
     * value, so they change together.
     */
    private const val chunkSize: Long = 5L * 1024 * 1024

    /**
     * The route is fixed once, when the object initializes, from the system type; only the two
     * app-test types use the apptest route.
     */
    private val uploadUrlsPath: String = when (KmmIdentityManager.systemType) {
        KmmSystemType.APP_TEST_SDK, KmmSystemType.APP_TEST_PATCHER -> "api/apptest/getUploadUrls"
        else -> "api/getUploadUrls"
    }

    /**
     * A 12 MiB file gives 12 / 5 = 2.4, rounded up to 3 parts; an empty file gives 0 parts.
     */
    private fun calculatePartCount(path: String): Int =
        ceil(getFileSize(path).toDouble() / chunkSize).toInt()

    private fun sumFileSizes(paths: List<String>): Long =
        paths.map { getFileSize(it) }.sum()

    /**
     * A null size from the metadata counts as 0 bytes.
     */
    private fun getFileSize(path: String): Long =
        fileSystem.metadata(path.toPath()).size ?: 0

    private suspend fun getUploadInfoList(paths: List<String>, type: String, isSecure: Boolean): List<UploadInfo> {
        val filesInfo = paths.map { path ->
            mapOf("fileName" to path, "partCounts" to calculatePartCount(path))
        }
        val responses = KmmNetworkManager.routeCall(
            uploadUrlsPath,
            mapOf("filesInfo" to filesInfo, "type" to type, "isSecure" to isSecure),
            true
        ) ?: emptyList<Map<String, Any>>()
        // A null response becomes an empty list, so no file is uploaded and uploadFilesToS3
        // returns an empty result.
        return (responses as List<Map<String, Any>>).map { UploadInfo(it) }
    }

    // Reads the file once, sending one chunk per pre-signed URL in order.
    private suspend fun uploadChunkedFile(path: String,
                                          urls: List<String>,
                                          onProgress: (Long) -> Unit): List<Map<String, Any?>> =
        fileSystem
            .source(path.toPath())
            .buffer()
            .use { source ->
                urls.mapIndexed { index, url ->
                    val fileHandle = if (source.request(chunkSize)) {
                        // request returns true only when a full chunk is buffered, so every part
                        // but the last has exactly chunkSize bytes.
                        source.readByteArray(chunkSize)
                    } else {
                        // Takes what remains; for a 12 MiB file the parts are 5, 5 and 2 MiB.
                        source.readByteArray()
                    }

                    // A new client is created for each part.
                    val client = Platform().httpClient()
                    val response = client.put(url) {
                        setBody(fileHandle)
                    }

                    // Reports the bytes actually sent in this part, not chunkSize.
                    onProgress(fileHandle.size.toLong())
                    // Part numbers follow the URL order, starting at 1.
                    mapOf(
                        "ETag" to response.headers["ETag"],
                        "PartNumber" to (index + 1),
                    )
                }
            }

    /**
     * Wraps the single path in a list and returns its result, or null when the backend returns no
     * upload info.
     */
    suspend fun uploadFileToS3(path: String,
                               type: String,
                               isSecure: Boolean = false,
                               onUploadProgress: (Long, Long) -> Unit = { _, _ -> }): Map<String, Any>? =
        uploadFilesToS3(listOfNotNull(path), type, isSecure, onUploadProgress)
            .firstOrNull()

    suspend fun uploadFilesToS3(paths: List<String>,
                                type: String,
                                isSecure: Boolean,
                                onUploadProgress: (Long, Long) -> Unit): List<Map<String, Any>> {
        // Computed before any upload so that every progress call uses the same total.
        val totalSize = sumFileSizes(paths)
        var totalUploaded = 0L
        // This closure keeps the running total across all files, because the files are uploaded
        // one after another inside map.
        val trackUploadProgress = { uploadedSize: Long ->
            totalUploaded += uploadedSize
            onUploadProgress(totalUploaded, totalSize)
        }

        // zip pairs the upload info and the paths by position, so any extra paths beyond the
        // response length are silently skipped.
        val result = getUploadInfoList(paths, type, isSecure)
            .zip(paths)
            .map { (uploadInfo, path) ->
                mapOf(
                    "uploadId" to uploadInfo.uploadId,
                    "key"      to uploadInfo.key,
                    "parts"    to uploadChunkedFile(path, uploadInfo.urls, trackUploadProgress),
                    "isSecure" to isSecure,
                )
            }
        // Reports completion even when no bytes were sent, for example with an empty path list.
        onUploadProgress(totalSize, totalSize)
        return result
    }
}
