package com.callalin.platform.ui.push.interfaces

import android.content.Context
import com.callalin.platform.ui.push.NUIPushPolicies

/**
 * Push-setting contract. The getPolicy listener suspends and accepts null policies.
 */
interface NUIPushSetting {
    fun setPolicy(context: Context, policies: NUIPushPolicies, pushKey:String, listener: (Boolean)->Unit)
    fun getPolicy(context: Context, listener: suspend (NUIPushPolicies?) -> Unit)
}
