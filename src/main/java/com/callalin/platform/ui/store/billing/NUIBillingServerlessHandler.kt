package com.callalin.platform.ui.store.billing

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog

/**
 * Calls made for a game server that completes delivery itself: once the server has granted the
 * items, the receipt (stamp token) is finished at the stamp server.
 */
internal class NUIBillingServerlessHandler {
    suspend fun finish(stampToken: String): Result<Unit> {
        if (stampToken.isBlank()) {
            return Result.failure(NUIStoreErrors.billingParameterInvalidError("stampToken is empty."))
        }

        val api = NXPStampApi.Server(
            NXPStampApi.ServerApi.Finish(
                ticket = NUIStore.ticket,
                stampToken = stampToken
            )
        )
        return NXPStampApiService().finish(api).fold(
            onSuccess = { responseObject ->
                NUIStoreLog.dd("[finish - success] responseObject:$responseObject")
                Result.success(Unit)
            },
            onFailure = { e ->
                val error = e as NXPError
                NUIStoreLog.e(
                    Store.STAMP, "[finish - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                Result.failure(NUIStoreErrors.stampError(error))
            }
        )
    }
}
