/*
 * Builds one push log record for the analytics log endpoint, declared as application/x-ndjson and
 * sent with fixed key headers to a host taken from the analytics region setting. Identity fields
 * come from the message map when one is given. Otherwise they come from the npsn argument, the
 * stored uuid2 and the device locale. Service id, creation time, log type and OS type are then
 * added, and the caller's logObject is nested under the log type key.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.localization.NXPLocale

import java.util.Locale

internal class NXPPushLogRequest @JvmOverloads constructor(
    val logObject: Map<String, Any>, val message: Map<String, Any>?, val npsn: String? =
        NXToySessionManager.getInstance().validSession?.userId ?: "0"
) : NXPPushRequestBase() {

    override val path: String = "client.all.secure"

    override val pathVariable: List<Pair<String, Any>>? = null

    override var requestValues: Map<String, Any>? = mutableMapOf<String, Any>().apply {
        // The run branch below is taken only when message is null. When message is given, the npsn
        // argument is ignored and any missing message fields are left out.
        message?.let {
            if (message["udid"] != null && message["udid"].toString().isNotEmpty()) {
                put("mid", message["udid"].toString())
            }

            if (message["npsn"] != null) {
                put("npsn", message["npsn"]!!)
                put("guid", message["npsn"]!!)
            }

            // countryCode is expected as numeric text; it is converted to an Int and mapped
            // through NXPLocale to a country code.
            if (message["countryCode"] != null && message["countryCode"].toString().isNotEmpty()) {
                put(
                    "countryname",
                    NXPLocale.getCountryFromCodeNumber(message["countryCode"].toString().toInt()).countryCode
                )
            }
        } ?: run {
            // npsn check
            npsn?.let {
                // Only a positive number is sent, so the default "0" leaves out both npsn and
                // guid.
                if (it.toLong() > 0) {
                    put("npsn", npsn)
                    put("guid", npsn)
                }
            }

            put("mid", NXToyCommonPreferenceController.getInstance().uuid2)
            put("countryname", NXPLocale.getCountryCode(Locale.getDefault().country).countryCode)
        }
        // serviceid is sent only when the analytics service id is non-empty.
        getAnalyticsServiceIDString().apply {
            if (isNotEmpty()) {
                put("serviceid", this)
            }
        }
        put("createdate", NXPDateUtil.changeHour("", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0))
        // TOY_PushLog is both the value of type and the key under which logObject is nested.
        put(KEY_NXLOG_PUSH_LOG_TYPE, KEY_NXLOG_TOY_PUSH_LOG_TYPE)
        put(KEY_NXLOG_TOY_PUSH_LOG_TYPE, logObject)
        put(KEY_NXLOG_PUSH_LOG_OS_TYPE, VALUE_NXLOG_PUSH_LOG_OS_TYPE)
    }

    override val additionalHeaders: Map<String, Any>
        get() = mapOf(
            "sdkkey1" to "bnhsb2c=",
            "sdkkey2" to "eGc0JE44ISUyOVc5"
        )

    /**
     * https, unless the configured host names its own scheme (as the analytics engine reads the same
     * setting); a trailing slash is added.
     */
    override val baseUrl: String
        get() = String.format(KEY_POST_NXLOG_REQUEST_API_URL_FORMAT, getRegionSchemeString(), getRegionHostString())

    override val contentType: String
        get() = "application/x-ndjson"

    private fun getAnalyticsServiceIDString(): String {
        return NXPApplicationConfigManager.getInstance().analyticsServiceID
    }

    private fun getRegionSchemeString(): String {
        val regionHost = NXPApplicationConfigManager.getInstance().analyticsRegionHost
        return if (regionHost.contains("://")) regionHost.substringBefore("://") else KEY_POST_NXLOG_REQUEST_API_SCHEME
    }

    private fun getRegionHostString(): String {
        var regionHost = NXPApplicationConfigManager.getInstance().analyticsRegionHost
        if (regionHost.contains("://")) {
            // Keep only the part after the scheme separator
            val strArr = regionHost.split("://".toRegex()).dropLastWhile { region -> region.isEmpty() }.toTypedArray()
            regionHost = strArr[1]
        }
        return regionHost
    }

    companion object {
        private const val KEY_POST_NXLOG_REQUEST_API_URL_FORMAT = "%s://%s/"
        private const val KEY_POST_NXLOG_REQUEST_API_SCHEME = "https"

        private const val KEY_NXLOG_PUSH_LOG_GUID = "guid"
        private const val KEY_NXLOG_PUSH_LOG_NPSN = "npsn"
        private const val KEY_NXLOG_PUSH_LOG_MID = "mid"
        private const val KEY_NXLOG_PUSH_LOG_COUNTRY_NAME = "countryname"
        private const val KEY_NXLOG_PUSH_LOG_SERVICE_ID = "serviceid"
        private const val KEY_NXLOG_PUSH_LOG_CREATE_DATE = "createdate"
        private const val KEY_NXLOG_PUSH_LOG_TYPE = "type"
        private const val KEY_NXLOG_PUSH_LOG_OS_TYPE = "ostype"
        private const val KEY_NXLOG_TOY_PUSH_LOG_TYPE = "TOY_PushLog"
        private const val VALUE_NXLOG_PUSH_LOG_OS_TYPE = "2"
    }
}
