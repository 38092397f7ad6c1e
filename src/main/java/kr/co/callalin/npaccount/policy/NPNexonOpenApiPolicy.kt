/*
 * Wraps a policy use case so callers get listener callbacks instead of Kotlin Result values. Each
 * public method starts a coroutine on the main dispatcher, runs one use-case call, converts the
 * Result with one of the two private extension functions and passes it to the listener. NUIError
 * failures keep their code, message and detail. Any other throwable is logged and reported as
 * CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE with a localized message. The single use-case
 * instance is shared by all calls on this object.
 */
package kr.co.callalin.npaccount.policy

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.listener.NPGetNexonOpenApiPolicyListener
import kr.co.callalin.npaccount.policy.result.NPNexonOpenApiPolicyResult
import kr.co.callalin.toy.listener.NPListener

/**
 * NXP.SDK NexonOpenApi Policy class.
 */
@ExcludeFromDocs
class NPNexonOpenApiPolicy {
    /**
     * Created once per instance and used by every method below; getPolicy and setPolicy also pass
     * it the NXPPolicyManager singleton.
     */
    private val useCase = NUINexonOpenApiPolicy()

    /**
     * [NUINexonOpenApiEnable] 조회 결과를 [NPNexonOpenApiPolicyResult]로 변환한다.
     *
     * @return 성공시 정책 상태를 담은 결과, 실패시 에러 코드와 메시지를 담은 결과
     */
    @ExcludeFromDocs
    private fun Result<NUINexonOpenApiEnable>.toNPNexonOpenApiPolicyResult(context: Context): NPNexonOpenApiPolicyResult {
        // fold runs exactly one branch. Success yields code 0 with an empty message and detail,
        // plus a ResultSet holding the returned state. Failure yields a result with no ResultSet
        // assigned here.
        return fold(
            onSuccess = { enable ->
                NPNexonOpenApiPolicyResult(0, "", "").apply {
                    this.result = NPNexonOpenApiPolicyResult.ResultSet(enable.state)
                }
            }, onFailure = { throwable ->
                when (throwable) {
                    is NUIError -> {
                        NPNexonOpenApiPolicyResult(
                            throwable.code, throwable.message, throwable.detail
                        )
                    }

                    else -> {
                        // Only unexpected throwables are logged; NUIError failures are returned
                        // without logging.
                        ToyLog.e(Policy.OPEN_API, "Unknown Error $throwable")
                        NPNexonOpenApiPolicyResult(
                            NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                            NUILocaleManager.localizedContext(context)
                                .getString(R.string.npres_policy_terms_not_using_msg),
                            ""
                        )
                    }
                }
            })
    }

    /**
     * 정책 설정 변경 결과를 [NXToyResult]로 변환한다.
     *
     * @return 성공시 에러 코드 0, 실패시 에러 코드와 메시지를 담은 결과
     */
    @ExcludeFromDocs
    private fun Result<NUINexonOpenApiEnable>.toNXToyResult(context: Context): NXToyResult {
        // Unlike the policy conversion, success carries no payload: the returned enable value is
        // dropped and only code 0 tells the caller it worked.
        return fold(onSuccess = { NXToyResult(0, "", "") }, onFailure = { throwable ->
            when (throwable) {
                is NUIError -> {
                    NXToyResult(
                        throwable.code, throwable.message, throwable.detail
                    )
                }

                else -> {
                    ToyLog.e(Policy.OPEN_API, "Unknown Error $throwable")
                    NXToyResult(
                        NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                        NUILocaleManager.localizedContext(context)
                            .getString(R.string.npres_policy_terms_not_using_msg)
                    )
                }
            }
        })
    }

    /**
     * [NXPPolicyManager]를 통해 [NUINexonOpenApiEnable] 설정을 가져와 listener로 전달한다.
     */
    fun getPolicy(context: Context, listener: NPGetNexonOpenApiPolicyListener) {
        // A new scope is created on each call, so this method returns before the result is known,
        // and the listener is invoked later from a coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            useCase.getPolicy(context, NXPPolicyManager.getInstance()).also { result ->
                listener.onResult(result.toNPNexonOpenApiPolicyResult(context))
            }
        }
    }

    /**
     * [NUINexonOpenApiPolicy.enablePolicy] 또는 [NUINexonOpenApiPolicy.disablePolicy] 을 실행하고 실행 결과를 반환한다.
     *
     * @param activity 정책 설정에 사용하는 Activity이다.
     * @param enable 정책동의여부를 나타내는 값이다.
     * @param listener 정책설정변경 요청 결과를 전달받기 위한 listener이다.
     */
    fun setPolicy(activity: Activity, enable: Boolean, listener: NPListener) {
        CoroutineScope(Dispatchers.Main).launch {
            // enable picks which use-case call runs; both branches convert through toNXToyResult,
            // using the activity as the context for the fallback message.
            if (enable) {
                useCase.enablePolicy(activity, NXPPolicyManager.getInstance()).also { result ->
                    listener.onResult(result.toNXToyResult(activity))
                }
            } else {
                useCase.disablePolicy(activity, NXPPolicyManager.getInstance()).also { result ->
                    listener.onResult(result.toNXToyResult(activity))
                }
            }
        }
    }

    /**
     * [NUINexonOpenApiPolicy.enablePolicyDirectly] 또는 [NUINexonOpenApiPolicy.disablePolicyDirectly] 을 실행한다.
     */
    fun setPolicyDirectly(context: Context, enable: Boolean, listener: NPListener) {
        // Branches the same way as setPolicy, but the direct calls take only a context and no
        // policy manager, and any Context is accepted instead of an Activity.
        CoroutineScope(Dispatchers.Main).launch {
            if (enable) {
                useCase.enablePolicyDirectly(context).also { result ->
                    listener.onResult(result.toNXToyResult(context))
                }
            } else {
                useCase.disablePolicyDirectly(context).also { result ->
                    listener.onResult(result.toNXToyResult(context))
                }
            }
        }
    }
}
