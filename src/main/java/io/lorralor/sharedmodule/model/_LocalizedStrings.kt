package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * It declares no properties, so it encodes as an empty object.
 */
@Serializable
class _LocalizedStrings
