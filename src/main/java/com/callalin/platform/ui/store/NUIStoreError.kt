/*
 * A store error value that is also a Throwable whose message is errorDescription, so it can fail a
 * Result.
 */
package com.callalin.platform.ui.store

data class NUIStoreError(
    val code: Int,
    val errorDescription: String? = null,
    val failureReason: String? = null,
    val recoverySuggestion: String? = null,
    val underlyingError: Any? = null
) : Throwable(errorDescription)
