/*
 * A serializable class that declares no fields or members of its own.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmDependency {
}
