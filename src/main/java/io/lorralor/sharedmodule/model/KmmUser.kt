/*
 * Serializable user model with no fields beyond KmmParseObject's.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmUser : KmmParseObject()
