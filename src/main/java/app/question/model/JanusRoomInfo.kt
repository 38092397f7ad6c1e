/*
 * Serializable data class describing a media room session: socket, REST and STUN endpoints,
 * storage location, room details held as raw JSON objects, and permission flags. As a data class,
 * its equals, hashCode, copy and toString cover all properties. Each property defaults to null, so
 * missing keys decode to null.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class JanusRoomInfo(
    val stunUrlStr: String? = null,
    val bucketName: String? = null,
    val recordingPath: String? = null,
    val location: String? = null,
    val videoroomInfo: JsonObject? = null,
    val textroomInfo: JsonObject? = null,
    val mountpointInfo: JsonObject? = null,
    val otherDevicesExist: Boolean? = null,
    val id: String? = null,
    val pin: String? = null,
    val socketUrl: String? = null,
    val restUrl: String? = null,
    val apiToken: String? = null,
    val videoType: String? = null,
    val janusArchiveId: String? = null,
    val projectId: String? = null,
    val blockEmulator: Boolean? = null,
    val isUserInRoom: Boolean? = null,
    val isMicrophoneAllowed: Boolean? = null,
    val precallSessionId: String? = null,
    val isScreenshareAllowed: Boolean? = null
)
