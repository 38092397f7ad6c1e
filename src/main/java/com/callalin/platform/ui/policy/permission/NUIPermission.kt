package com.callalin.platform.ui.policy.permission

import android.content.pm.PackageManager

/**
 * One permission of a request: the name asked for, the text shown for it in the confirm dialog,
 * and the grant result and group name that NUIRuntimePermission fills in.
 */
data class NUIPermission(
    val name: String,
    var description: String? = null,
) {
    var groupName: String? = null
    var grantResult: Int = PackageManager.PERMISSION_DENIED
}
