package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model

import com.google.gson.annotations.SerializedName

/**
 * A player's answer to a consent placement, as the SDK API sends it (a number). Above None the player has answered;
 * Unknown is the SDK's own mark for a state it could not read.
 */
enum class NXPUserConsentAgreementStatus(val value: Int) {
    @SerializedName("-1")
    Unknown(-1),

    @SerializedName("0")
    None(0),

    @SerializedName("1")
    Agree(1),

    @SerializedName("2")
    Disagree(2),
}
