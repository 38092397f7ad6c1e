package screenshot

import time.ClockSource

class ScreenshotUploadController<T>(
    capcity: Int,
    private val uploadUrlGeneratorPath: String,
    private val uploadCompletePath: String,
    private val extension: String,
    private val uploadBodyConverter: (T) -> Any,
    private val size: (T) -> Any,
    private val onRemove: (T, Long) -> Unit )  {

    /**
     * Holds at most capcity captures; each evicted one reaches onRemove with its timestamp.
     */
    private val queue: BoundedBuffer<AlwaysOnData<T>> = BoundedBuffer(capcity, ::onRemoveAlwaysOnData)

    private fun onRemoveAlwaysOnData(data: AlwaysOnData<T>){
        onRemove(data.data, data.ts)
    }

    fun enqueueCapture(captureData: T?){
        // Null captures are dropped before touching the queue.
        if(captureData == null)
            return
        queue.add(AlwaysOnData(captureData, ClockSource.now().epochMillis()))
    }


}
