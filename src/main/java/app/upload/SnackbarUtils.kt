/*
 * Shows errors and messages as a snackbar on the activity's content view. showError turns a
 * throwable into a message, returns early for the two session-token messages outside debug builds,
 * and passes a retry label only when a callback is given before optionally reporting the error.
 * showSnackbar picks the duration by build type, allows five lines of text, and sets the button to
 * dismiss by default or to hand a RetryAction to AppRuntime.HttpClientProvider.post.
 */
package app.upload

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.cloud.AppConfig
import app.config.BuildType
import app.runtime.AppRuntime
import com.google.android.material.snackbar.Snackbar

fun Activity.showError(throwable: Throwable?, report: Boolean, action: ((Unit) -> Unit)?) {
  throwable?.printStackTrace()

  val message = throwable?.let { with(MiscUtils) { it.describeError() } } ?: "No error message found."

  // Outside debug builds, these exact messages return before any snackbar or error report.
  if (AppConfig.server != BuildType.DEBUG && (message == "Invalid session token" || message == "Session token is expired.")) {
    return
  }

  if (action != null) {
    showSnackbar(message, StringResources.getString2(this, "common_text_retry"), action)
  } else {
    showSnackbar(message, null, null)
  }

  if (report) {
    MiscUtils.reportError(throwable)
  }
}

fun Activity.showSnackbar(text: String?, action: String?, callback: ((Unit) -> Unit)?) {
  val view = findViewById<View>(android.R.id.content)
  val message = text ?: "NO MESSAGE"

  // Debug builds keep the snackbar until it is dismissed.
  val snackbar = if (AppConfig.server == BuildType.DEBUG) {
    Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
  } else {
    Snackbar.make(view, message, Snackbar.LENGTH_LONG)
  }

  val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
  textView.maxLines = 5

  if (action.isNullOrBlank()) {
    snackbar.setAction(StringResources.okText(this)) { snackbar.dismiss() }
  } else {
    snackbar.setAction(action) {
      AppRuntime.HttpClientProvider.post(RetryAction(callback))
    }
  }

  snackbar.show()
}

/**
 * A null callback makes the retry tap do nothing.
 */
private class RetryAction(private val callback: ((Unit) -> Unit)?) : () -> Unit {
  override fun invoke() {
    callback?.invoke(Unit)
  }
}
