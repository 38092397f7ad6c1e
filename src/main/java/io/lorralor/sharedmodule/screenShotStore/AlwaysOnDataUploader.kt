/*
 * Keeps the most recent non-null items, each stamped with the time it was added, in a bounded
 * queue, and reports every item that leaves the queue to onRemove.
 */
package io.lorralor.sharedmodule.screenShotStore

import io.lorralor.sharedmodule.datetime.Clock

class AlwaysOnDataUploader<T>(
    storeSize:Int,
    private val uploadUrlGeneratorPath: String,
    private val uploadCompletePath: String,
    private val extension: String,
    private val uploadBodyConverter: (T) -> Any,
    private val size: (T) -> Any,
    private val onRemove:(T, Long) -> Unit
) {
    /**
     * When the queue is full, each add evicts the oldest entry, which is passed to onRemove with
     * its timestamp.
     */
    private val dataStore = FixedSizeQueue<AlwaysOnData<T>>(storeSize, ::onRemoveAlwaysOnData)

    private fun onRemoveAlwaysOnData(data: AlwaysOnData<T>) {
        onRemove(data.data, data.ts)
    }

    fun add(data:T?) {
        if (data == null)
            return

        val ts = Clock.System.now().toEpochMilliseconds()
        dataStore.add(AlwaysOnData(data, ts))
    }

    fun clear() {
        // FixedSizeQueue.clear calls no callback, so entries are reported here first, from a
        // snapshot.
        for (data in dataStore.getList())
            onRemoveAlwaysOnData(data)
        dataStore.clear()
    }
}
