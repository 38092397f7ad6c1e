package app.upload

import app.cloud.AppConfig
import app.cloud.CloudService
import app.config.AppStatus
import app.runtime.AppRuntime
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlin.math.ceil
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

/**
 * Test environments use the apptest route for upload URLs; all others use the default route.
 */
object MultipartUploader {
  // create a file service
  private val fileClient: FileSystem = ApiClient.createFileClient()

  // define upload URL path based on environment
  private val uploadUrlPath = when(AppConfig.environment) {
    AppStatus.APP_TEST_SDK,
    AppStatus.APP_TEST_PATCHER -> "api/apptest/getUploadUrls"
    else -> "api/getUploadUrls"
  }

  // upload the chunks of the file to the specified URLs.
  private suspend fun uploadParts(filePath: String, urls: List<String>, onBytes: (Long) -> Unit): List<Map<String, Any?>> {
    // open the file as a buffered source
    val fileData = fileClient.source(filePath.toPath()).buffer()
    return fileData.use { // use closes stream when done
      // iterate over each URL (chunk)
      urls.mapIndexed { index, url ->
        // read up to 5 MB (5242880 bytes) for this chunk, or whatever is left
        val bytes = if (fileData.request(5242880L)) {
          fileData.readByteArray(5242880L)
        } else {
          fileData.readByteArray()
        }

        val response = AppRuntime.HttpClientProvider.getClient().put(url) {
          setBody(bytes)
        }

        // Progress advances once per finished PUT, in part-sized steps.
        onBytes(bytes.size.toLong())

        // append the ETag (and part number) to the list
        mapOf("ETag" to response.headers["ETag"], "PartNumber" to index + 1)
      }
    }
  }

  // request the upload URLs for the files
  private suspend fun requestUploadUrls(files: List<String>, type: String, isSecure: Boolean): List<UploadInfo> {
    // partCounts tells the server how many URLs to issue per file. It relies on the same 5 MB size
    // used when reading.
    val filesData = files.map { file ->
      mapOf("fileName" to file, "partCounts" to getPartCounts(file))
    }
    val payload = mapOf(
      "filesInfo" to filesData,
      "type" to type,
      "isSecure" to isSecure
    )

    // call the API.
    val raw = (CloudService.callRoute(uploadUrlPath, payload, true) ?: emptyList<Any>()) as List<Map<String, Any>>

    // map the API results into UploadInfo.
    return raw.map(::UploadInfo)
  }

  // upload a single file and return its upload details.
  suspend fun uploadFile(file: String, type: String, isSecure: Boolean = false, onProgress: (Long, Long) -> Unit = NoOpProgressListener): Map<String, Any?>? {
    // Returns null when no upload entry came back.
    return uploadFiles(listOf(file), type, isSecure, onProgress).firstOrNull()
  }

  // upload each file and return their upload details.
  suspend fun uploadFiles(files: List<String>, type: String, isSecure: Boolean, onProgress: (Long, Long) -> Unit): List<Map<String, Any?>> {
    // The total comes from file metadata before any upload, and completedBytes accumulates across
    // all files.
    val totalBytes = getTotalSize(files)
    var completedBytes = 0L
    // adds the bytes of a finished part and reports the overall progress
    fun report(delta: Long) {
      completedBytes += delta
      onProgress(completedBytes, totalBytes)
    }
    
    // zip pairs files with URL entries by position. A file without a matching entry (e.g. a null
    // route result) is not uploaded.
    val urls = requestUploadUrls(files, type, isSecure)
    return files
      .zip(urls)
      .map { (path, urlInfo) ->
        val uploadedParts = uploadParts(path, urlInfo.urls, ::report)

        mapOf(
          "uploadId" to urlInfo.uploadId,
          "key" to urlInfo.key,
          "parts" to uploadedParts,
          "isSecure" to isSecure
        )
      }
      .also {
        // Reports completion once more after all files, with completed equal to total.
        onProgress(totalBytes, totalBytes)
      }
  }

  // count the number of 5MB parts.
  private fun getPartCounts(path: String): Int {
    // For a 12582912-byte file, 12582912 / 5242880 = 2.4, rounded up to 3 parts (5 + 5 + 2 MB).
    return ceil(getFileSize(path) / 5242880L.toDouble()).toInt()
  }

  // sum the sizes of all files.
  private fun getTotalSize(files: List<String>): Long {
    return files.map(::getFileSize).sum()
  }

  // get the file size.
  private fun getFileSize(path: String): Long {
    // A file with unknown size counts as 0 bytes and 0 parts.
    return fileClient.metadata(path.toPath()).size ?: 0L
  }

  private object NoOpProgressListener : (Long, Long) -> Unit {
    override fun invoke(completed: Long, total: Long) = Unit
  }
}
