package kr.co.callalin.toy.android.ui.auth.otp

import android.app.Activity
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * A second-factor check that runs between a provider's answer and the sign-in: the listener gets the
 * provider's answer with what the check added, or the check's error.
 */
internal interface OtpProvider {
    fun authenticateWithOtp(
        activity: Activity?,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo?,
        listener: NXPProviderAuthenticationListener
    )
}
