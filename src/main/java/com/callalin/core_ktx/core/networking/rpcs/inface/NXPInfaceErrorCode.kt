/*
 * Codes the Inface manager reports: 401 Unauthorized, 10404 otherwise.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

enum class NXPInfaceErrorCode(val code: Int) {
    Unauthorized(401),
    InfaceGatewayNotReached(10404),
}
