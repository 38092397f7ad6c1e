/*
 * Base for rolling stores that builds one AlwaysOnDataUploader from its constructor arguments and
 * lets subclasses decide how items get into it. Clearing the store empties the uploader and
 * reports every held item.
 */
package io.lorralor.sharedmodule.screenShotStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Generic fixed-size rolling store; items evicted or cleared are handed to [onRemove].
 */
abstract class DataRollingStore<T>(
    storeSize: Int,
    uploadUrlGeneratorPath: String,
    uploadCompletePath: String,
    extension: String,
    uploadBodyConverter: (T) -> Any,
    size: (T) ->Any,
    onRemove: (T, Long) -> Unit = {_,_ -> }
) {
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    // Subclasses add items through this. With the default onRemove, evicted or cleared items are
    // simply dropped.
    protected val uploader: AlwaysOnDataUploader<T> = AlwaysOnDataUploader(
        storeSize = storeSize,
        uploadUrlGeneratorPath = uploadUrlGeneratorPath,
        uploadCompletePath = uploadCompletePath,
        extension = extension,
        uploadBodyConverter = uploadBodyConverter,
        size = size,
        onRemove = onRemove
    )

    // Each remaining item goes to onRemove before the queue is emptied.
    fun clear() {
        uploader.clear()
    }
}
