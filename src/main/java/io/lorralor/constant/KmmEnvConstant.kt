package io.lorralor.constant

import android.content.pm.PackageManager
import com.callalin.core.android.NXPApplicationManager

/**
 * The key and nonce that seal the app-test user code, as the host app declares them in its manifest
 * meta-data (lorralor.secretKey, lorralor.apiKey). Missing values read as empty.
 */
class KmmEnvConstant private constructor(val secretKey: String, val apiKey: String) {
    companion object {
        val instance: KmmEnvConstant by lazy {
            val context = NXPApplicationManager.getInstance().getApplicationContext()
            val metaData = context?.packageManager
                ?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)?.metaData
            KmmEnvConstant(metaData?.getString("lorralor.secretKey") ?: "", metaData?.getString("lorralor.apiKey") ?: "")
        }
    }
}
