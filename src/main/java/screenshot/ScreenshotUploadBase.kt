package screenshot

import kotlinx.coroutines.J_2
import kotlinx.coroutines.X
import kotlinx.coroutines.w0_2

abstract class ScreenshotUploadBase<T> (
    capacity: Int,
    uploadUrlGeneratorPath: String,
    uploadCompletePath: String,
    extension: String,
    uploadBodyConverter: (T) -> Any,
    size: (T) -> Any,
    onRemove: (T, Long) -> Unit = { _, _ -> }
    ) {
    private val queueScope = J_2.a(w0_2.b().plus(X.a()))

    // All arguments pass through unchanged; onRemove defaults to a no-op, so evicted captures are
    // discarded silently.
    protected val uploader = ScreenshotUploadController(capacity, uploadUrlGeneratorPath, uploadCompletePath, extension, uploadBodyConverter, size, onRemove)

}
