/*
 * Declares a single-method suspending action, so a suspend lambda converts to it directly.
 */
package com.callalin.core_ktx.core.log.logger

fun interface RunnableCoroutine {
  suspend fun run()
}
