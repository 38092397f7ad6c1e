package kr.co.callalin.mdev.android.permission

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.policy.permission.NUIPermission

import java.util.LinkedHashMap

/**
 * Data class for handling request permission info.
 */
data class NPRequestPermissionInfo(
    var title: String? = null,
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = linkedMapOf()
) {
    /**
     * Adds a permission into request permission info.
     *
     * @param name unique name of the permission.
     * @param description description of the permission, null by default.
     */
    @JvmOverloads
    fun addPermission(
        name: String,
        description: String? = null
    ) {
        // A repeated name replaces the earlier description but keeps its first position, since a
        // LinkedHashMap keeps first-insertion order.
        requestPermissionsHashMap[name] =
            NUIPermission(name, description)
    }

    @ExcludeFromDocs
    override fun toString(): String {
        // Falls back to "{}" when serialization yields null.
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
