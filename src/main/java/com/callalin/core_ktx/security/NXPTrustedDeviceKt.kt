package com.callalin.core_ktx.security

import android.os.Handler
import android.os.Looper
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.security.request.NXPValidateTrustedDeviceRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.security.response.NXPValidateTrustedDeviceResponse

/**
 * The trusted-device status of this device for the signed-in account, from the Bolt server.
 */
object NXPTrustedDeviceKt {
    /**
     * The callback gets the response, or the error (a server error code included), on the main thread.
     */
    fun validateTrustedDevice(callback: (NXPValidateTrustedDeviceResponse?, NXPError?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        NXPBoltRequestManager().enqueue(NXPValidateTrustedDeviceRequest(), NXPValidateTrustedDeviceResponse::class.java,
            object : NXPNetworkCallback<NXPValidateTrustedDeviceResponse> {
                override fun onSuccess(response: NXPValidateTrustedDeviceResponse) {
                    main.post {
                        if (response.errorCode != 0) {
                            callback(null, NXPError(response.errorCode, response.errorText ?: "", response.errorDetail ?: ""))
                        } else {
                            callback(response, null)
                        }
                    }
                }

                override fun onFailure(error: NXPError) {
                    main.post { callback(null, error) }
                }
            })
    }
}
