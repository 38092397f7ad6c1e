package com.callalin.platform.ui.push.interfaces

/**
 * Makes the parts of push of one server API version.
 */
interface NUIPushFactory {
    fun createService(): NUIPushService
    fun createSetting(): NUIPushSetting
    fun createMenu(): NUIPushMenu
}
