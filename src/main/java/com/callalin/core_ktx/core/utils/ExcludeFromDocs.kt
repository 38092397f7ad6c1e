package com.callalin.core_ktx.core.utils

/**
 * Marks a public declaration that is for SDK-internal use and is left out of the API reference.
 */
@Retention(AnnotationRetention.BINARY)
annotation class ExcludeFromDocs
