package io.lorralor.android.apptest.utility

/**
 * The app-test tracker's debug log.
 */
object Log {
    private const val TAG = "lorralor"

    fun d(message: String) {
        android.util.Log.d(TAG, message)
    }
}
