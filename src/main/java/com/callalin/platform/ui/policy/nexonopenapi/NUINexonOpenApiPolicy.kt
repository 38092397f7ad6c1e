/*
 * Reads and sets a Nexon Open API policy and returns each outcome as a Result. getPolicy,
 * enablePolicy and disablePolicy first need a valid session. They then fetch the policy list
 * through a PolicyManagerDelegate and keep only type 6 entries; an empty list means the feature is
 * not available. Enabling may first show a terms-agreement dialog for unagreed terms, while
 * disabling writes straight away. Reads and writes go through the repository field, and
 * rethrowError maps its failures to NUIError values with localized messages.
 */
package com.callalin.platform.ui.policy.nexonopenapi

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model.NXPNexonOpenApiEnable
import com.callalin.core_ktx.policy.NXPNexonOpenApiPolicy
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.policy.nexonopenapi.view.NUINexonOpenApiPolicyDialog
import com.callalin.platform.ui.push.PolicyManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no state other than the repository, so one instance can serve several calls.
 */
class NUINexonOpenApiPolicy {
    // <editor-fold defaultstate="collapsed" desc="variable">

    private val repository = NXPNexonOpenApiPolicy()

    // </editor-fold desc="variable">

    // <editor-fold defaultstate="collapsed" desc="private">

    private suspend fun acceptTerms(
        activity: Activity,
        terms: List<NXToyTerm>,
        loginTerms: List<NXToyTerm>
    )
            : Result<NUIError> = suspendCancellableCoroutine { continuation ->
        NXPTermsManager.getInstance().showTermsAgreementFromPolicyDialog(
            activity, terms, loginTerms
        ) { error: NUIError ->
            if (error.code == 0) {
                // The success value is the NUIError itself with code 0; callers only check whether
                // the Result succeeded.
                continuation.safeResume(Result.success(error))
            } else {
                // NUIError is passed to Result.failure, so it is a Throwable and can also be
                // thrown by the public methods below.
                continuation.safeResume(Result.failure(error))
            }
        }
    }

    /**
     * Turns the delegate's callback into a suspend call; the application context is passed on
     * rather than the caller's context.
     */
    private suspend fun findPolicies(
        context: Context,
        manager: PolicyManagerDelegate
    ): Result<List<NXPPolicy>> = suspendCancellableCoroutine { continuation ->
        manager.getPolicyListV2(context.applicationContext) { error: NUIError, policyList: List<NXPPolicy> ->
            if (error.code == 0) {
                // only policies of type 6 belong to the Nexon Open API
                continuation.safeResume(Result.success(policyList.filter {
                    it.type == 6
                }))
            } else {
                continuation.safeResume(Result.failure(error))
            }
        }
    }

    /**
     * Passes only while the session manager reports a non-null validSession; otherwise it fails
     * with the auth error.
     */
    private fun checkLogin(): Result<Unit> {
        return if (NXToySessionManager.getInstance().validSession != null) {
            Result.success(Unit)
        } else {
            Result.failure(getInvalidAuthError())
        }
    }

    /**
     * Unlike the other error builders, this message is a fixed English string and is not
     * localized.
     */
    private fun getInvalidAuthError(): NUIError {
        return NUIError(
            NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
            "not logged in user."
        )
    }

    /**
     * Messages come from NUILocaleManager.localizedContext, so they follow the SDK locale rather
     * than the raw context.
     */
    private fun invalidNetworkError(context: Context): NUIError {
        return NUIError(
            NXToyErrorCode.INVALID_NETWORK.code,
            NUILocaleManager.localizedContext(context).getString(R.string.npres_check_network)
        )
    }

    private fun notEligibleForFeatureError(context: Context): NUIError {
        return NUIError(
            NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
            NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg)
        )
    }

    private fun operationFailedError(context: Context): NUIError {
        return NUIError(
            NXToyErrorCode.CODE_POLICY_SETTING_OPERATION_FAILED.code,
            NUILocaleManager.localizedContext(context).getString(R.string.npres_push_sms_error)
        )
    }


    /**
     * Normalizes failures so callers only ever see NUIError. Network and operation exceptions from
     * the repository become localized errors, NXPError keeps its code and cause with null text
     * turned into "", and an NUIError passes through unchanged.
     */
    private fun <T> rethrowError(result: Result<T>, context: Context): Result<T> {
        if (result.isFailure) {
            val exception = when (val error = result.exceptionOrNull()) {
                is NXPNexonOpenApiPolicy.InvalidNetworkException -> invalidNetworkError(context)
                is NXPNexonOpenApiPolicy.OperationFailedException -> operationFailedError(context)
                is NXPError -> NUIError(
                    error.errorCode,
                    error.errorText ?: "",
                    error.errorDetail ?: "",
                    error.cause
                )

                else -> if (result.exceptionOrNull() is NUIError) {
                    result.exceptionOrNull()
                } else {
                    operationFailedError(context)
                }
            }

            // Rebuilds a failed Result that carries the mapped error in place of the original
            // exception.
            return kotlin.runCatching { throw exception!! }
        }

        // A successful Result is returned as is.
        return result
    }

    /**
     * On success the Result echoes the requested value, not state read back from the server.
     */
    private suspend fun setPolicy(
        enable: NUINexonOpenApiEnable,
        context: Context
    ): Result<NUINexonOpenApiEnable> {
        return rethrowError(
            repository.setPolicy(toNXPNexonOpenApiEnable(enable)).map {
                enable
            },
            context
        )
    }

    /**
     * Maps the boolean to the wire value: true becomes 1 and false becomes 2.
     */
    private fun toNXPNexonOpenApiEnable(enable: NUINexonOpenApiEnable): NXPNexonOpenApiEnable {
        return NXPNexonOpenApiEnable(
            state = if (enable.state) 1 else 2
        )
    }

    /**
     * Any stored state other than 1 reads as disabled; for example a state of 2, or any other
     * number, gives state = false.
     */
    internal suspend fun checkEnableState(context: Context): Result<NUINexonOpenApiEnable> {
        return rethrowError(
            repository.getPolicy().mapCatching {
                NUINexonOpenApiEnable(
                    state = it.state == 1
                )
            },
            context
        )
    }

    // </editor-fold desc="private">


    // <editor-fold defaultstate="collapsed" desc="public">

    fun showPolicyDialog(
        activity: Activity,
        title: String,
        label: String,
        manager: PolicyManagerDelegate
    ){
        // The dialog gets the current authentication environment, and the delegate is attached
        // before it is shown under a fixed tag.
        NUINexonOpenApiPolicyDialog.newInstance(
            activity,
            title,
            label,
            NXPService.getAuthenticationEnvironment()
        ).apply {
            setPolicyManagerDelegate(manager)
        }.showDialog(activity, "NUINexonOpenApiPolicyDialog")
    }

    suspend fun getPolicy(
        context: Context,
        manager: PolicyManagerDelegate
    ): Result<NUINexonOpenApiEnable> {
        // Each step throws on failure, so runCatching stops at the first failing check and returns
        // that error as the failure.
        return kotlin.runCatching {
            checkLogin().getOrThrow()

            val policies = findPolicies(
                context,
                manager
            ).getOrThrow()

            // No type 6 policy after filtering means the user is not eligible.
            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(context)
            }

            // Only after the login and policy checks does this read the actual state from the
            // repository.
            checkEnableState(context).getOrThrow()
        }
    }

    /**
     * 해당 API 를 이용하여 정책 사용 동의/미동의를 설정합니다.
     * 정책 사용 동의를 하려면 해당 정책과 연관된 약관들에 대해 미리 이용 동의가 필요합니다.
     * 이미 정책 사용 동의를 한 유저가 정책 사용 미동의를 하려면 약관들에 대한 동의 변경 작업이 필요하지 않습니다.
     */
    suspend fun enablePolicy(
        activity: Activity,
        manager: PolicyManagerDelegate
    ): Result<NUINexonOpenApiEnable> {
        return kotlin.runCatching {
            checkLogin().getOrThrow()

            val policies = findPolicies(
                activity,
                manager
            ).getOrThrow()

            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(activity)
            }

            // Only the first matching policy decides the status, though terms are collected from
            // all of them below.
            val policy = policies.first()

            // This reads session, not validSession; checkLogin above has already ensured a valid
            // one exists.
            val session = NXToySessionManager.getInstance().session
            val loginTerms = session.loginTermsList
            val policyStatus = manager.getPolicyStatus(loginTerms, policy)
            // 0: policy not available, 2: terms agreement required
            if (policyStatus == 0) {
                throw notEligibleForFeatureError(activity)
            } else if (policyStatus == 2) {
                // Collects the related terms of every type 6 policy and keeps those not yet agreed
                // (isAgree != 1). For example, terms with isAgree values 1, 0 and 2 leave the last
                // two to show.
                val terms = ArrayList<NXToyTerm>().apply {
                    policies.forEach { policy ->
                        addAll(
                            manager.getPolicyTermsListFromLoginTermsList(
                                loginTerms,
                                policy
                            )
                        )
                    }
                }.filter {
                    it.isAgree != 1
                }

                // The policy is only set to enabled after the user accepts the shown terms in the
                // dialog.
                acceptTerms(
                    activity,
                    terms,
                    loginTerms
                ).mapCatching {
                    setPolicy(
                        enable = NUINexonOpenApiEnable(
                            state = true
                        ),
                        context = activity
                    ).getOrThrow()
                }.getOrElse {
                    throw operationFailedError(activity)
                }
            } else {
                // For any status other than 0 or 2, the terms are treated as already satisfied and
                // the policy is enabled directly.
                setPolicy(
                    enable = NUINexonOpenApiEnable(
                        state = true
                    ),
                    context = activity
                ).getOrThrow()
            }
        }
    }

    /**
     * 해당 API 를 이용하여 정책 사용 동의/미동의를 설정합니다.
     * 정책 사용 동의를 하려면 해당 정책과 연관된 약관들에 대해 미리 이용 동의가 필요합니다.
     * 이미 정책 사용 동의를 한 유저가 정책 사용 미동의를 하려면 약관들에 대한 동의 변경 작업이 필요하지 않습니다.
     */
    suspend fun disablePolicy(
        context: Context,
        manager: PolicyManagerDelegate
    ): Result<NUINexonOpenApiEnable> {
        return kotlin.runCatching {
            checkLogin().getOrThrow()

            val policies = findPolicies(
                context,
                manager
            ).getOrThrow()

            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(context)
            }

            // Disabling skips the terms step and only rejects status 0.
            if (manager.getPolicyStatus(
                    NXToySessionManager.getInstance().session.loginTermsList,
                    policies.first()
                ) == 0
            ) {
                throw notEligibleForFeatureError(context)
            }

            setPolicy(
                enable = NUINexonOpenApiEnable(
                    state = false
                ),
                context = context
            ).getOrThrow()
        }
    }

    /**
     * Skips the login, policy-list and terms checks and writes the state straight to the
     * repository.
     */
    suspend fun enablePolicyDirectly(
        context: Context
    ): Result<NUINexonOpenApiEnable> {
        return setPolicy(
            enable = NUINexonOpenApiEnable(
                state = true
            ),
            context = context
        )
    }

    /**
     * Like enablePolicyDirectly, this performs no session or eligibility check before writing the
     * disabled state.
     */
    suspend fun disablePolicyDirectly(
        context: Context
    ): Result<NUINexonOpenApiEnable> {
        return setPolicy(
            enable = NUINexonOpenApiEnable(
                state = false
            ),
            context = context
        )
    }

    // </editor-fold desc="public">

}
