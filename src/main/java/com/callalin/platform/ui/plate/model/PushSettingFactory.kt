/*
 * Builds a PushSetting recipe whose four button labels come from separate meta keys; each missing
 * or null key becomes an empty string on its own, leaving the others untouched.
 */
package com.callalin.platform.ui.plate.model

internal object PushSettingFactory {
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.PushSetting {
        return NUIRecipe.PushSetting(
            title = title,
            pushButtonName = meta["push_button_name"]?.toString() ?: "",
            smsButtonName = meta["sms_button_name"]?.toString() ?: "",
            nightPushButtonName = meta["night_push_button_name"]?.toString() ?: "",
            emailButtonName = meta["email_button_name"]?.toString() ?: "",
            code = code
        )
    }
}
