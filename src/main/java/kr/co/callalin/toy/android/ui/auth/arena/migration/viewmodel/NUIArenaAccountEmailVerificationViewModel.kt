/*
 * Drives an email verification screen through observable fields that a bound view watches. Both
 * operations launch a coroutine on the main dispatcher, run a blocking request on the IO
 * dispatcher and raise isLoading only while it runs. Each clears error at the start and sets it
 * again only on a non-success code. The code field's text listener controls canVerify
 * independently of the requests.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.request.NXPArenaSendCodeByEmailRequest
import kr.co.callalin.npaccount.auth.request.NXPArenaVerifyCodeRequest

internal class NUIArenaAccountEmailVerificationViewModel {
    val error = ObservableField<NUIError>()
    val isLoading = ObservableBoolean(false)
    val verifyResult = ObservableBoolean(false)
    val canVerify = ObservableBoolean(false)
    val didResendCode = ObservableBoolean(false)

    /**
     * canVerify follows the code field: typing "1" makes it true, and clearing the field back to
     * empty makes it false again.
     */
    val codeTextChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            canVerify.set(sequence.isNotEmpty())
        }
    }

    fun resendCode(email: String, locale: String, uuid: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Resetting to false first means a second successful resend changes the value from
            // false to true again, so observers are notified. ObservableBoolean only notifies when
            // the value actually changes.
            didResendCode.set(false)
            error.set(null)

            isLoading.set(true)
            val req = NXPArenaSendCodeByEmailRequest(email, locale, uuid)
            val result = withContext(Dispatchers.IO) {
                NXToyRequestPostman.getInstance().postSyncRequest(req)
            }
            isLoading.set(false)

            // Any error code other than the success value, whatever it is, is wrapped with its
            // text into an NUIError for the view.
            when (result.errorCode) {
                AuthErrorCode.Success.value -> {
                    didResendCode.set(true)
                }

                else -> {
                    error.set(NUIError(result.errorCode, result.errorText))
                }
            }
        }
    }

    /**
     * Nothing here ever sets verifyResult back to false, so after one successful verification it
     * stays true for the life of this object.
     */
    fun verifyCode(email: String, code: String, uuid: String) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)

            isLoading.set(true)
            val req = NXPArenaVerifyCodeRequest(email, code, uuid)
            val result = withContext(Dispatchers.IO) {
                NXToyRequestPostman.getInstance().postSyncRequest(req)
            }
            isLoading.set(false)

            when (result.errorCode) {
                AuthErrorCode.Success.value -> {
                    verifyResult.set(true)
                }

                else -> {
                    error.set(NUIError(result.errorCode, result.errorText))
                }
            }
        }
    }
}
