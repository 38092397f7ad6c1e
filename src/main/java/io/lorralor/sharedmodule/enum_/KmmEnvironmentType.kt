package io.lorralor.sharedmodule.enum_

/**
 * The server environment the host names at login: "prod" is PROD, anything else DEBUG.
 */
enum class KmmEnvironmentType {
    PROD,
    DEBUG;

    companion object {
        fun from(environment: String?): KmmEnvironmentType = if (environment == "prod") PROD else DEBUG
    }
}
