package com.callalin.platform.ui.policy.nexonopenapi.model

/**
 * Whether the user consents to the open-API policy.
 */
data class NUINexonOpenApiEnable(val state: Boolean)
