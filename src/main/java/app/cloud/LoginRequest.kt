/*
 * Login request flags plus OS and locale, serialized under a fixed name instead of the Kotlin
 * class name.
 */
package app.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.manager.LoginRequest")
private data class LoginRequest(
    val recording: Boolean,
    val survey: Boolean,
    val capture: Boolean,
    val alwaysOnRecording: Boolean = false,
    val os: String,
    val locale: String
)
