/*
 * Holds the connection, recording and permission settings for one room as an immutable
 * serializable value, with hand-written equality, hashing and text form. equals, hashCode and
 * toString each walk all 21 constructor properties in declaration order, the three private ones
 * included. A property added to the constructor has to be added to all three so that equal objects
 * keep hashing alike.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a key leaves that property at its
 * default: null for most strings, "US" for location, 0 for id, and false for the flags except
 * isScreenshareAllowed, which defaults to true.
 */
@Serializable
class KmmJanusRoomInfo(
    val stunUrlStr: String? = null,
    val bucketName: String? = null,
    val recordingPath: String? = null,
    val location: String = "US",
    private val videoroomInfo: _VideoRoom? = null,
    private val textroomInfo: _RoomInfo? = null,
    private val mountpointInfo: _Mountpoint? = null,
    val otherDevicesExist: Boolean = false,
    val id: Long = 0,
    val pin: String? = null,
    val socketUrl: String? = null,
    val restUrl: String? = null,
    val apiToken: String? = null,
    val videoType: String? = null,
    val janusArchiveId: String? = null,
    val projectId: String? = null,
    val blockEmulator: Boolean = false,
    val isUserInRoom: Boolean = false,
    val isMicrophoneAllowed: Boolean = false,
    val precallSessionId: String? = null,
    val isScreenshareAllowed: Boolean = true

) {
    /**
     * Returns false at the first property that differs, so equality needs all 21 properties to
     * match; two nulls in the same property count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmJanusRoomInfo) return false

        if (stunUrlStr != other.stunUrlStr) return false
        if (bucketName != other.bucketName) return false
        if (recordingPath != other.recordingPath) return false
        if (location != other.location) return false
        // The private room properties are compared with !=, which calls their own equals, so this
        // result depends on how those types define equality.
        if (videoroomInfo != other.videoroomInfo) return false
        if (textroomInfo != other.textroomInfo) return false
        if (mountpointInfo != other.mountpointInfo) return false
        if (otherDevicesExist != other.otherDevicesExist) return false
        if (id != other.id) return false
        if (pin != other.pin) return false
        if (socketUrl != other.socketUrl) return false
        if (restUrl != other.restUrl) return false
        if (apiToken != other.apiToken) return false
        if (videoType != other.videoType) return false
        if (janusArchiveId != other.janusArchiveId) return false
        if (projectId != other.projectId) return false
        if (blockEmulator != other.blockEmulator) return false
        if (isUserInRoom != other.isUserInRoom) return false
        if (isMicrophoneAllowed != other.isMicrophoneAllowed) return false
        if (precallSessionId != other.precallSessionId) return false
        if (isScreenshareAllowed != other.isScreenshareAllowed) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next property's hash, using 0
        // for a null; Int arithmetic wraps on overflow instead of failing. Because it combines the
        // same properties that equals compares, equal instances give equal hashes.
        var result = stunUrlStr?.hashCode() ?: 0
        result = 31 * result + (bucketName?.hashCode() ?: 0)
        result = 31 * result + (recordingPath?.hashCode() ?: 0)
        // location is non-null, so it is hashed without a null check.
        result = 31 * result + location.hashCode()
        result = 31 * result + (videoroomInfo?.hashCode() ?: 0)
        result = 31 * result + (textroomInfo?.hashCode() ?: 0)
        result = 31 * result + (mountpointInfo?.hashCode() ?: 0)
        result = 31 * result + otherDevicesExist.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (socketUrl?.hashCode() ?: 0)
        result = 31 * result + (restUrl?.hashCode() ?: 0)
        result = 31 * result + (apiToken?.hashCode() ?: 0)
        result = 31 * result + (videoType?.hashCode() ?: 0)
        result = 31 * result + (janusArchiveId?.hashCode() ?: 0)
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + blockEmulator.hashCode()
        result = 31 * result + isUserInRoom.hashCode()
        result = 31 * result + isMicrophoneAllowed.hashCode()
        result = 31 * result + (precallSessionId?.hashCode() ?: 0)
        result = 31 * result + isScreenshareAllowed.hashCode()
        return result
    }

    /**
     * Prints every property, private ones included, in constructor order; an unset nullable
     * property shows as null.
     */
    override fun toString(): String {
        return "KmmJanusRoomInfo(stunUrlStr=$stunUrlStr, bucketName=$bucketName, recordingPath=$recordingPath, location=$location, videoroomInfo=$videoroomInfo, textroomInfo=$textroomInfo, mountpointInfo=$mountpointInfo, otherDevicesExist=$otherDevicesExist, id=$id, pin=$pin, socketUrl=$socketUrl, restUrl=$restUrl, apiToken=$apiToken, videoType=$videoType, janusArchiveId=$janusArchiveId, projectId=$projectId, blockEmulator=$blockEmulator, isUserInRoom=$isUserInRoom, isMicrophoneAllowed=$isMicrophoneAllowed, precallSessionId=$precallSessionId, isScreenshareAllowed=$isScreenshareAllowed)"
    }


}
