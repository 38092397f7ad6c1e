/*
 * Process-wide screenshot buffer that keeps the latest 30 images as byte arrays in one shared
 * rolling store. Callers pass any object, which KmmUtility.convertToByteArray turns into bytes
 * before storing.
 */
package io.lorralor.sharedmodule.screenShotStore

import io.lorralor.sharedmodule.utils.KmmUtility

interface ScreenShotStore {

    companion object {
        /**
         * No onRemove is supplied, so the 31st add silently drops the oldest screenshot, and clear
         * discards everything.
         */
        private val dataStore = object: DataRollingStore<ByteArray>(
            30,
            uploadUrlGeneratorPath = "/screenCapture/getUploadUrls",
            uploadCompletePath = "/screenCapture/complete",
            extension = ".jpeg",
            uploadBodyConverter = { data -> data },
            size = { data -> data.size },
        ) {
            fun add(data: ByteArray?) {
                if (data == null)
                    return
                uploader.add(data)
            }
        }

        fun add(data: Any?) {
            add(data, 0)
        }

        fun add(data: Any?, size: Int) {
            if (data == null)
                return

            // If the conversion yields null, the inner add skips it.
            dataStore.add(KmmUtility.convertToByteArray(data, size))
        }

        fun clear() {
            dataStore.clear()
        }
    }
}
