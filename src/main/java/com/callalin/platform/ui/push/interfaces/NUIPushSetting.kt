package com.callalin.platform.ui.push.interfaces

import android.content.Context
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.NUIPushPolicies

/**
 * Push-setting contract: reads and saves the push policies; the listeners get the error (code 0 on success).
 */
interface NUIPushSetting {
    fun setPolicy(context: Context, policies: NUIPushPolicies, pushKey: String, listener: ((NUIError?) -> Unit)?)
    fun getPolicy(context: Context, listener: ((NUIError?, NUIPushPolicies?) -> Unit)?)
}
