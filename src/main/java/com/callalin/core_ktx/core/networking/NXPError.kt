package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Toy Error class, extend Throwable
 *
 * @property errorCode current error code.
 * @property errorText shown to the user what went wrong.
 * @property errorDetail shown to the developer what step went wrong in the code.
 * @property underlyingError original error content (Throwable : StackTrace contents)
 */

open class NXPError @JvmOverloads internal constructor(
    val errorCode: Int = 0, // default value 0
    val errorText: String? = null,
    val errorDetail: String? = null,
    @Transient val underlyingError: String? = null
) : Throwable(errorText), NXPResponse
