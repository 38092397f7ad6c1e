/*
 * Serializable model that adds a private question id and media type to KmmParseObject.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmUserImageUpload(
    private val questionId: String? = null,
    private val mediaType: String? = null
) : KmmParseObject()
