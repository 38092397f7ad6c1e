package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * The survey service's settings: the languages it is translated into and the camera (BYOU) options.
 */
@Serializable
class KmmConfig(
    val supportedLanguages: List<String>? = null,
    val camera: Camera? = null
) {
    @Serializable
    class Camera(val nexon: Nexon? = null)

    @Serializable
    class Nexon(val byou: Byou? = null)

    @Serializable
    class Byou(val logIn: LogIn? = null)

    @Serializable
    class LogIn(val required: Boolean? = null)
}
