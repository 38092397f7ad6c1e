package screenshot

import app.upload.ErrorLogger

interface ScreenshotCapture {
    companion object {

        /**
         * Keeps the last 30 JPEG captures; the body is the raw bytes, size their count.
         */
        private val uploader = object : ScreenshotUploadBase<ByteArray>(
            30,
            "/screenCapture/getUploadUrls",
            "/screenCapture/complete",
            ".jpeg",
            { data: ByteArray -> data },
            { data: ByteArray -> data.size },
        ){
            fun upload(data: ByteArray?) {
                if (data == null) return
                uploader.enqueueCapture(data)
            }
        }

        fun capture(byte: Any?) {
            encodeAndUpload(byte, 0)
        }

        fun encodeAndUpload(byte: Any?, format: Int) {
            // Null input and a null encode result both end without enqueueing.
            if (byte == null) return
            val encodeFrame =
                ErrorLogger.encode(
                    bitmap = byte,
                    compressFormat = format,
                )
            if (encodeFrame != null) {
                uploader.upload(encodeFrame)
            }
        }
    }
}
