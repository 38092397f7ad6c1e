/*
 * Fetches the SDK's key table and returns the entry for one key name as a Result. A missing or
 * empty entry, or an NXPError thrown during the fetch, becomes a failure. Each failure carries the
 * SDK_KEYS_ERROR code and the localized retry message.
 */
package com.callalin.platform.ui.security

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.security.NXPSecurity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

@ExcludeFromDocs
object NUISecurity {
    internal suspend fun getSdkKey(
        context: Context,
        keyName: String
    ): Result<String> {
        return try {
            // getOrThrow turns a failed fetch into a thrown exception. Only an NXPError is caught
            // below; any other exception propagates out of this suspend function.
            val response = NXPSecurity.getSdkKeys().getOrThrow()

            val key = response.result.apiKeys[keyName]
            // A key name absent from apiKeys gives null, so both the missing and the blank case
            // take this branch.
            if (key.isNullOrEmpty()) {
                return Result.failure(
                    NXPError(
                        NXToyErrorCode.SDK_KEYS_ERROR.code,
                        NUILocaleManager.localizedContext(context)
                            .getString(R.string.npres_common_error_retry_message),
                        "API key is null or empty"
                    )
                )
            }

            Result.success(key)
        } catch (e: NXPError) {
            // The code and user message are replaced, but the caught error's errorDetail is kept
            // as the detail.
            Result.failure(
                NXPError(
                    NXToyErrorCode.SDK_KEYS_ERROR.code,
                    NUILocaleManager.localizedContext(context)
                        .getString(R.string.npres_common_error_retry_message),
                    e.errorDetail
                )
            )
        }
    }
}
