package com.callalin.core_ktx.auth

/**
 * The membership a service signs its users in with, as decided from the enterToy answer.
 */
enum class NXPAuthenticationEnvironment {
    KRPC,
    JPPC,
    ARENA,
    MIMETOR,
    TPA,
    TOYNPSN,
    UNKNOWN,
}
