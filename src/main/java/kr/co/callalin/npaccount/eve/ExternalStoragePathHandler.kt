/*
 * Serves files from one local directory to a WebViewAssetLoader. It returns an empty response when
 * the directory is null, the resolved path leaves it, or opening the file fails.
 */
package kr.co.callalin.npaccount.eve

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection

@ExcludeFromDocs
class ExternalStoragePathHandler(private val directory: File?) : WebViewAssetLoader.PathHandler {
    override fun handle(path: String): WebResourceResponse {
        try {
            directory?.let { directory ->
                val directoryPath = directory.canonicalPath
                // canonicalPath resolves ".." segments and symlinks, so the check below sees the
                // real location.
                val absoluteFilePath = File(directoryPath, path).canonicalPath
                // Only serve files that stay inside the directory
                if (!absoluteFilePath.startsWith(directoryPath + File.separator)) {
                    return WebResourceResponse(null, null, null)
                }
                val inputStream: InputStream = FileInputStream(absoluteFilePath)
                // Infer the MIME type based on the file extension
                val mimeType = URLConnection.guessContentTypeFromName(path)
                    ?: "text/plain" // Default to plain text if type is unknown
                return WebResourceResponse(mimeType, null, inputStream)
            }
        } catch (e: IOException) {
            // A missing file raises FileNotFoundException, which ends in the empty response below.
            e.printStackTrace()
        }
        return WebResourceResponse(null, null, null)
    }
}
