/*
 * Serializable model that adds no fields of its own to KmmParseObject.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmSignature : KmmParseObject()
