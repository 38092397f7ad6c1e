/*
 * Base for requests sent to the Bolt server. Construction fills a header map with identity,
 * locale, device, game server, advertising and app-set values, plus an encrypted npparams header,
 * and resolves baseUrl for the Bolt server type. npParams is recomputed on every read: it gathers
 * preference values and the current npToken, encodes them as JSON, encrypts them with CipherUtil
 * under cryptoType and cryptoKey, and hex encodes the result. Assigning npToken swaps in a new
 * credential and rewrites the npparams header, so the header keeps tracking the token after
 * construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPDevice
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games

import java.util.Locale

abstract class NXPBoltRequestBase(private var authRequestCredential: NXPAuthRequestCredential) :
    NXPRequest, NXPEncryptable {
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * Built once in init and final, so subclasses cannot replace it; it stays mutable so
     * updateNpToken can overwrite the npparams entry.
     */
    final override var headers: MutableMap<String, Any>
    override val additionalHeaders: Map<String, Any> = emptyMap()
    final override val baseUrl: String

    // Encrypted JSON of the client parameters, hex encoded
    private val npParams: String
        get() {
            val prefController = NXToyCommonPreferenceController.getInstance()
            val params = mapOf(
                "sdkVer" to "1.6.14.3",
                "os" to prefController.os,
                "svcID" to NXPApplicationConfigManager.getInstance().serviceId,
                "npToken" to npToken,
                "appVersionNumber" to prefController.appVersionCode,
                "appId" to prefController.appId,
                "timeZone" to NXPDateUtil.getCurrentTimeZoneOffset(),
                "adid" to prefController.advertisingId,
                "mnc" to prefController.mnc,
                "mcc" to prefController.mcc,
                "model" to prefController.deviceModel,
                "carrierName" to prefController.carrierName,
                "mk" to NXPApplicationConfigManager.getInstance().storeType
            )
            // The !! makes this throw a NullPointerException if the JSON conversion returns null.
            val npParamBytes =
                NXPJsonUtil.toJsonString(params)!!.toByteArray(Charsets.UTF_8)
            // The credential's npsn serves as the encryption key, through cryptoKey.
            val encryptedParamBytes =
                with(CipherUtil) { npParamBytes.encrypt(cryptoType, cryptoKey ?: 0L) }

            // A null encryption result produces an empty header value rather than an error.
            return encryptedParamBytes?.toHexString() ?: ""
        }

    /**
     * The credential is rebuilt, keeping its guid, and the header must be refreshed here because
     * npParams embeds npToken and headers only captured its value at construction.
     */
    private fun updateNpToken(npToken: String) {
        authRequestCredential = NXPAuthRequestCredential(
            authRequestCredential.guid, npToken
        )
        headers[NPPARAMS] = npParams
    }

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.COMMON

    /**
     * The account the request is sent for (null when nobody is signed in).
     */
    val guid: String?
        get() = authRequestCredential.guid

    /**
     * Reads as "" when the credential holds no token; writes go through updateNpToken, so the
     * headers stay in step.
     */
    var npToken: String
        get() = authRequestCredential.npToken ?: ""
        set(npToken) {
            updateNpToken(npToken)
        }

    override val cryptoKey: Long?
        get() = authRequestCredential.npsn

    init {
        val prefController = NXToyCommonPreferenceController.getInstance()

        val npsnHeader = NEXON_PLATFORM_SN to authRequestCredential.npsn

        val serviceIdHeader = TOY_SERVICE_ID to NXPApplicationConfigManager.getInstance().serviceId

        val acceptLanguageCodeHeader = ACCEPT_LANGUAGE to prefController.locale
        val acceptCountryCodeHeader = ACCEPT_COUNTRY to prefController.country
        val initialCountryCodeHeader =
            INITIAL_COUNTRY to prefController.initialCountry
        val deviceCountryCodeHeader = DEVICE_COUNTRY to
                Locale.getDefault().country
        val uuidHeader = UUID to prefController.uuid
        val uuid2Header = UUID2 to prefController.uuid2
        val charset = CHARSET to "utf-8"
        // A missing game server code is sent as an empty string.
        val gameServerCodeHeader =
            GAME_SERVER_CODE to (Games.getInstance().gameServerCode ?: "")
        val npParamHeader = NPPARAMS to npParams

        // An empty advertising ID gives an empty header; otherwise the header carries its
        // HMAC-SHA256 hex digest instead of the raw ID, and any exception is logged and yields "".
        val gaid = prefController.advertisingId
        val gaidHeader = GAID to if (gaid.isEmpty()) "" else {
            try {
                NXCrypto.encodeHmacSha256ToHexString("HMAC_KEY_PLACEHOLDER", gaid)
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is ${e.message}")
                e.printStackTrace()
                ""
            }
        }

        // The scope value is sent as its string form.
        val appSetIdScopeHeader = Pair(
            "appset-scope",
            NXPDevice.getInstance().appSetIdScope.toString()
        )
        val appSetIdHeader =
            Pair("appset-id", NXPDevice.getInstance().appSetId)

        // mutableMapOf keeps insertion order, and every key here is distinct, so no entry
        // overwrites another.
        headers = mutableMapOf(
            npsnHeader,
            serviceIdHeader,
            acceptLanguageCodeHeader,
            acceptCountryCodeHeader,
            initialCountryCodeHeader,
            deviceCountryCodeHeader,
            uuidHeader,
            uuid2Header,
            charset,
            gameServerCodeHeader,
            npParamHeader,
            gaidHeader,
            appSetIdScopeHeader,
            appSetIdHeader
        )

        // The server URL is looked up once, at construction, and is not refreshed afterwards.
        baseUrl = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)
    }

    /**
     * Header names used as keys in the headers map; NPPARAMS is also the key that updateNpToken
     * overwrites.
     */
    companion object {
        private const val NEXON_PLATFORM_SN = "npsn"
        private const val TOY_SERVICE_ID = "x-toy-service-id"
        private const val ACCEPT_LANGUAGE = "acceptLanguage"
        private const val ACCEPT_COUNTRY = "acceptCountry"
        private const val INITIAL_COUNTRY = "initialCountry"
        private const val DEVICE_COUNTRY = "deviceCountry"
        private const val UUID = "uuid"
        private const val UUID2 = "uuid2"
        private const val CHARSET = "charset"
        private const val GAME_SERVER_CODE = "x-game-server-code"
        private const val NPPARAMS = "npparams"
        private const val GAID = "gaid"
    }
}
