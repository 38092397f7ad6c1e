/*
 * Holds one community's settings as mutable fields; only communityId can never be null.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.model

data class NXPRegionChange (
    var communityId: Long,
    var userTitle: String?,
    var communityType: String?,
    var countryCodes: List<String>?,
    var alias: String?,
    var languageCode: String?,
    var gaCode: String?,
    var stickerUseYn: String?,
    var sdkFooterYn: String?
)
