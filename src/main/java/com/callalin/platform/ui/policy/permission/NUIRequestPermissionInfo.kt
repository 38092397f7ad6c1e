package com.callalin.platform.ui.policy.permission

/**
 * The permissions of one request, in the order they were added, with the title of the confirm
 * dialog (the default title when null).
 */
data class NUIRequestPermissionInfo(
    var title: String? = null,
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = linkedMapOf(),
) {
    /**
     * A repeated name replaces the earlier description and keeps its first position.
     */
    fun addPermission(permission: String, description: String? = null) {
        requestPermissionsHashMap[permission] = NUIPermission(permission, description)
    }

    fun toArrayRequestPermissions(): Array<String> {
        return requestPermissionsHashMap.keys.toTypedArray()
    }

    fun toArrayRequestPermissionResults(): IntArray {
        return requestPermissionsHashMap.values.map { it.grantResult }.toIntArray()
    }
}
