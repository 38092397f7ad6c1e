package com.callalin.core_ktx.store

/**
 * Codes for store failures found on the SDK side of the stamp calls, in the 1009xx block.
 */
enum class NXPStoreErrorCodeConstants(val rawValue: Int) {
    UnknownError(100900),
    ServerResponseInvalid(100901),
    ExceedRetry(100902),
}
