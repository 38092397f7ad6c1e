/*
 * Adapts the NgsX native security library to the security interface this class implements, passing
 * each library response on to the caller's listeners. initialize logs the native version and
 * starts NgsX, and run then hands the session identifiers to it. Both forward the response's OK
 * flag, its code as a string and its message to a PolicyValidationCallback. setNgsDetect wraps
 * every detection result in an NPNgsResult. Token requests are answered at once with a
 * not-supported error, without calling the native library.
 */
package kr.co.callalin.npaccount.security

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Security
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.ngsx.NgsX
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

import callback.PolicyValidationCallback
import kr.co.callalin.npaccount.listener.NPNgsListener
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener
import kr.co.callalin.npaccount.security.ngsm.model.NPNgsInfo
import kr.co.callalin.npaccount.security.ngsm.result.NPNgsResult
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult

@ExcludeFromDocs
class NPNgsx : NPNexonGameSecurity {
    /**
     * If the class cannot be found, Class.forName throws ClassNotFoundException, so constructing
     * NPNgsx fails at once rather than at the first NgsX call.
     */
    init {
        // Checks that the NGS-X library is present without initializing it
        Class.forName("com.callalin.ngsx.NgsX", false, NPNgsx::class.java.classLoader)
    }

    override fun initialize(
        activity: Activity,
        serviceId: Int,
        listener: PolicyValidationCallback,
    ) {
        val nativeVersion = NgsX.getInst().GetVersion()
        val message = "initialize ngs-x. native version: $nativeVersion"
        ToyLog.it(Security.NGSX, NXPIntegrationTestCode.UseNGSX, message)

        // The callback is invoked only when the response is non-null; a null response leaves the
        // listener uncalled, so callers waiting on it get no reply.
        NgsX.getInst().Init(
            activity,
            serviceId,
            { res ->
                res?.let { response ->
                    val message = "NGS-X Init completed. response:${response.Code()}, message:${response.Message()}"
                    ToyLog.d(Security.NGSX, message)

                    listener.invoke(
                        response.IsOK(),
                        response.Code().toString(),
                        response.Message(),
                    )
                }
            },
        )
    }

    override fun run(
        npaCode: String,
        guid: String,
        listener: PolicyValidationCallback,
    ) {
        // NgsX.Run takes guid first and npaCode second, the reverse of this method's parameter
        // order. As in initialize, a null response skips the listener.
        NgsX.getInst().Run(guid, npaCode, { res ->
            res?.let { response ->
                val message = "NGS-X Run completed. response:${response.Code()}, message:${response.Message()}"
                ToyLog.d(Security.NGSX, message)

                listener.invoke(
                    response.IsOK(),
                    response.Code().toString(),
                    response.Message(),
                )
            }
        },
        )
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun setNgsDetect(listener: NPNgsListener) {
        // Each detection builds a fresh NPNgsResult and stores the result's OK flag, code and
        // message in its nested ngsInfo before passing it on.
        NgsX.getInst().RegisterDetectListener { result ->
            val npNgsResult = NPNgsResult()
            val npNgsInfo = NPNgsInfo(
                isOK = result.IsOK(),
                code = result.Code(),
                message = result.Message(),
            )
            npNgsResult.result.ngsInfo = npNgsInfo
            listener.onResult(npNgsResult)
        }
    }

    /**
     * This call never reaches NgsX and replies synchronously with NGSM_FEATURE_NOT_SUPPORTED. The
     * error text is read through NUILocaleManager's localized context of the application context.
     */
    override fun getNgsToken(applicationContext: Context, listener: NXPGetNgsmTokenListener) {
        val nxpGetNgsmTokenResult = NXPGetNgsmTokenResult()
        nxpGetNgsmTokenResult.errorCode = NXToyErrorCode.NGSM_FEATURE_NOT_SUPPORTED.getCode()
        nxpGetNgsmTokenResult.errorDetail =
            NUILocaleManager.localizedContext(applicationContext).getString(
                R.string.ngsm_feature_not_supported,
            )

        listener.onResult(nxpGetNgsmTokenResult)
    }
}
