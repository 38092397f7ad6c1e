/*
 * Turns the login callback URI into a result Bundle that holds either an "error" flag set to true
 * or the requestId, token, loginType and email strings. createLoginResult(Uri) turns the URI into
 * a string, and the private overload parses whatever follows the first "?". The companion holds
 * the broadcast action and the response query keys used by the callback activity.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.net.Uri
import android.os.Bundle
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil

class NUINexonPlayDataHandler {

    fun createLoginResult(data: Uri): Bundle {
        return createLoginResult(data.toString())
    }

    private fun createLoginResult(dataQueryString: String): Bundle {
        val bundle = Bundle()
        // 전달된 결과값을 key-value로 파싱한다.
        val result = NXPStringUtil.parseQueryString(dataQueryString.substringAfter("?"))
        // An absent errorCode key goes to the run branch below. Any value other than the SUCCESS
        // code sets only the error flag and copies no other field.
        result[KEY_RESPONSE_ERROR_CODE]?.let { errorCode ->
            if (errorCode.toInt() != NXToyErrorCode.SUCCESS.value) {
                bundle.putBoolean("error", true)
            } else {
                // Missing keys default to "", so the single emptiness check below treats absent
                // and empty values the same way.
                val requestId = result[KEY_RESPONSE_REQUEST_ID] ?: ""
                val token = result[KEY_RESPONSE_TOKEN] ?: ""
                val loginType = result[KEY_RESPONSE_LOGIN_TYPE] ?: ""

                // All three fields are required. For example, errorCode=0, requestId=r1 and
                // token=abc with no loginType still yields an error bundle.
                val isMissingRequiredField = requestId.isEmpty() || token.isEmpty() || loginType.isEmpty()
                if (isMissingRequiredField) {
                    ToyLog.e(Authentication.AUTHENTICATION, "Required field is missing in the response when parsing NexonPlay login result")
                    bundle.putBoolean("error", true)
                } else {
                    // The success bundle carries no "error" key at all.
                    bundle.putString("requestId", requestId)
                    bundle.putString("token", token)
                    bundle.putString("loginType", loginType)
                    // email 값을 전달 받지 못할 경우엔 빈 값이 반환 된다.
                    bundle.putString("email", result[KEY_RESPONSE_EMAIL] ?: "")
                }
            }
        } ?: run {
            ToyLog.e(Authentication.AUTHENTICATION, "Required field is missing in the response when parsing NexonPlay login result")
            bundle.putBoolean("error", true)
        }
        return bundle
    }

    companion object {
        /**
         * This is the action the callback activity broadcasts the result bundle under.
         */
        const val KEY_BROADCAST_ACTION = "com.callalin.platform.ui.auth.provider.nexonplay.NUINexonPlay"

        const val KEY_RESPONSE_ERROR_CODE = "errorCode"
        const val KEY_RESPONSE_ERROR = "error"
        const val KEY_RESPONSE_REQUEST_ID = "requestId"
        const val KEY_RESPONSE_TOKEN = "token"
        const val KEY_RESPONSE_EMAIL = "email"
        const val KEY_RESPONSE_LOGIN_TYPE = "loginType"
    }
}
