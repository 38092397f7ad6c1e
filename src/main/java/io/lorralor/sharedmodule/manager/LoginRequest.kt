/*
 * Serializable login request body carrying recording, survey and capture flags, plus OS and
 * locale.
 */
package io.lorralor.sharedmodule.manager

import kotlinx.serialization.Serializable

@Serializable
internal data class LoginRequest(
    val recording: Boolean,
    val survey: Boolean,
    val capture: Boolean,
    val alwaysOnRecording: Boolean,
    val os: String,
    val locale: String
)
