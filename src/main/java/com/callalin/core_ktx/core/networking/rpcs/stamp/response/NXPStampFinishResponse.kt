package com.callalin.core_ktx.core.networking.rpcs.stamp.response

/**
 * The finish call answers with no fields the SDK reads.
 */
class NXPStampFinishResponse : NXPStampResponseBase()
