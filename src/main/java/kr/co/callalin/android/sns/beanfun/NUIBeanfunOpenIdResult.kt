/*
 * Gson model for the JSON in the beanfun app's openid_result_data extra; NUIBeanfun reads only
 * accessToken.
 */
package kr.co.callalin.android.sns.beanfun

import com.google.gson.annotations.SerializedName

data class NUIBeanfunOpenIdResult(
    @SerializedName("AccessToken") val accessToken: String,
    @SerializedName("ResultCode") val resultCode: String,
    @SerializedName("ResultErrorMessage") val resultErrorMessage: String
)
