/*
 * Suspends for 600 ms and then re-enables the given button, or only waits when it is null.
 */
package com.callalin.platform.ui.push

import android.widget.CompoundButton
import kotlinx.coroutines.delay

internal suspend fun enableAfterDelay(button: CompoundButton?) {
    delay(600L)
    button?.isEnabled = true
}
