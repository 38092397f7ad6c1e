package com.callalin.core_ktx.service

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPGetCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse

/**
 * Kotlin-side view of the loaded game service; the answers come from the service facade that ran
 * enterToy.
 */
object NXPService {
    private val service: INXPService
        get() = kr.co.callalin.npaccount.services.NXPService.getInstance()

    /**
     * The last Gtable answer; null until a fetch succeeded.
     */
    @Volatile
    private var gtable: NXPGtableResponse? = null

    @get:JvmName("authenticationEnvironment")
    val authenticationEnvironment: NXPAuthenticationEnvironment
        get() = service.authenticationEnvironment

    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment = service.authenticationEnvironment

    /**
     * Reads the game's table for the configured service id and keeps it. A failure keeps the
     * previous table.
     */
    fun fetchGtable(callback: NXPNetworkCallback<NXPGtableResponse>?) {
        val request = NXPGtableRequest(NXPApplicationConfigManager.getInstance().serviceId)
        NXPInfaceRequestManager().enqueue(request, NXPGtableResponse::class.java, object : NXPNetworkCallback<NXPGtableResponse> {
            override fun onSuccess(response: NXPGtableResponse) {
                gtable = response
                callback?.onSuccess(response)
            }

            override fun onFailure(error: NXPError) {
                ToyLog.d(message = "fetchGtable failed: $error")
                callback?.onFailure(error)
            }
        })
    }

    /**
     * The country the Bolt server places this network (mnc, mcc) in.
     */
    fun getCountry(mnc: Int, mcc: Int, callback: NXPNetworkCallback<NXPGetCountryResponse>) {
        NXPBoltRequestManager().enqueue(NXPGetCountryRequest(mnc, mcc), NXPGetCountryResponse::class.java, callback)
    }

    /**
     * The icon URL from the last Gtable answer, "" before one arrived.
     */
    fun getAppAppAuthLoginIconUrl(): String = gtable?.appAuthLoginIconUrl ?: ""
}
