/*
 * Provides console logging helpers and Activity extensions that show errors in a Material
 * Snackbar. showErrorSnackBar turns a throwable into a display message and hides session-token
 * errors outside DEBUG. It passes the message to showSnackBar and, when asked, forwards the error
 * to the Firebase callback. showSnackBar chooses the duration by environment, caps the text at
 * five lines, and sets the action to either dismiss the bar or run a callback on the UI thread.
 */
package io.lorralor.sharedmodule.utils

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.manager.KmmIdentityManager

object KmmUtility {
    /**
     * The size argument is ignored; the result is the same object when it is a ByteArray, and null
     * otherwise.
     */
    fun convertToByteArray(data: Any?, size: Int): ByteArray? =
        data as? ByteArray

    // Long messages are cut after their first 1001 characters.
    fun printLog(message: String?) {
        // Null, blank or short messages are printed unchanged.
        val text = if (message != null && !message.isBlank() && message.length > 1000) {
            message.substring(0..1000) + "[truncated]"
        } else {
            message
        }
        println(text)
    }
}

fun Activity.showErrorSnackBar(error: Throwable?, createErrorLog: Boolean, retryCallback: ((Unit) -> Unit)?) {
    error?.printStackTrace()

    // A null error produces this fixed fallback text.
    val errorMessage = error?.let { with(KmmCommonUtil) { it.getDisplayMessage() } } ?: "No error message found."

    // Outside of DEBUG, session token errors are not shown to the user
    if (KmmIdentityManager.environment == KmmEnvironmentType.DEBUG ||
        !(errorMessage == "Invalid session token" || errorMessage == "Session token is expired.")
    ) {
        // The retry label is looked up through KmmStrings.
        if (retryCallback != null) {
            this.showSnackBar(errorMessage, KmmStrings.get(this,"common_text_retry"), retryCallback)
        } else {
            this.showSnackBar(errorMessage, null, null)
        }

        // The error is logged only when a snackbar is shown, so suppressed session-token errors
        // are never logged.
        if (createErrorLog) KmmCommonUtil.invokeFirebaseErrorCallback(error)
    }
}

fun Activity.showSnackBar(message: String?, buttonText: String?, buttonCallback: ((Unit) -> Unit)?) {
    // The !! throws if the Activity has no content view.
    val parentView = this.findViewById<View>(android.R.id.content)!!
    val postMessage = message ?: "NO MESSAGE"
    val snackBar =
        if (KmmIdentityManager.environment == KmmEnvironmentType.DEBUG) {
            Snackbar.make(parentView, postMessage, Snackbar.LENGTH_INDEFINITE)
        } else {
            Snackbar.make(parentView, postMessage, Snackbar.LENGTH_LONG)
        }

    snackBar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.maxLines = 5

    // With null or blank button text, the OK action only dismisses the bar and buttonCallback is
    // ignored.
    if (buttonText.isNullOrBlank()) {
        snackBar.setAction(KmmStrings.ok(this)) { dismissSnackBar(snackBar, it) }
    } else {
        snackBar.setAction(buttonText) { runCallbackOnUiThread(buttonCallback, it) }
    }
    snackBar.show()
}

private fun dismissSnackBar(snackBar: Snackbar, view: View) {
    snackBar.dismiss()
}

/**
 * The callback receives Unit on the UI thread; a null callback does nothing.
 */
private fun runCallbackOnUiThread(callback: ((Unit) -> Unit)?, view: View) {
    Platform().runOnUiThread (){
        callback?.invoke(Unit)
    }
}
