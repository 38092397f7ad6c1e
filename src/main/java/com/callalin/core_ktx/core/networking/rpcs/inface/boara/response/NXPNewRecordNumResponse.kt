/*
 * Carries the count returned as newRecordNum, which Gson reads from a "result" or "data" object.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.boara.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

data class NXPNewRecordNumResponse(
    @SerializedName(
        value = "result",
        alternate = ["data"]
    )
    var result: Result = Result()
) : NXPInfaceResponseBase() {
    /**
     * Defaults to 0 when built without an argument.
     */
    data class Result(val newRecordNum: Int = 0)
}
