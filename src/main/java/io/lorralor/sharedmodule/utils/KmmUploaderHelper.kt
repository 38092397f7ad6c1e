package io.lorralor.sharedmodule.utils

import okio.FileSystem

/**
 * The platform's file system for the uploader: the device's own.
 */
object KmmUploaderHelper {
    val defaultFileSystem: FileSystem = FileSystem.SYSTEM
}
