/*
 * Keeps the last known on/off agreement for this policy toggle and publishes it to the UI as a
 * state flow, with coroutines running on the main dispatcher. Each public action first sets
 * Loading, then launches a use-case call. A successful result is cached through save() and mapped
 * to a UI state. On the first load, a failure falls back silently to disabled. For enable and
 * disable, a failure becomes a toast or dialog error that carries the last saved agreement, so the
 * screen can show the prior value again. Calling clear() cancels the shared scope, so work still
 * in flight never publishes a result.
 */
package com.callalin.platform.ui.policy.nexonopenapi.view

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.push.PolicyManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class NUINexonOpenApiPolicyViewModel {
    /**
     * Holds the last successful result and starts as disabled; error states report this value as
     * their origin.
     */
    private var agreement = NUINexonOpenApiEnable(false)
    private val useCase = NUINexonOpenApiPolicy()
    /**
     * With Main.immediate, a launch made on the main thread starts at once instead of being
     * posted; the Job is what clear() cancels.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + Job())
    val uiState: MutableStateFlow<NUINexonOpenApiUiState> = MutableStateFlow(NUINexonOpenApiUiState.Loading)

    fun clear() {
        // Cancelling the context cancels every coroutine launched from this scope, including
        // pending enable, disable and init calls.
        scope.coroutineContext.cancel()
    }

    fun disablePolicy(activity: Activity, manager: PolicyManagerDelegate) {
        uiState.value = NUINexonOpenApiUiState.Loading

        scope.launch {
            // save() runs before mapping, so on failure agreement still holds the value from
            // before this call.
            val result = useCase.disablePolicy(activity, manager).save()
            uiState.value = result.toUpdateOrErrorUiState(activity)
        }
    }

    fun enablePolicy(activity: Activity, manager: PolicyManagerDelegate) {
        uiState.value = NUINexonOpenApiUiState.Loading

        scope.launch {
            val result = useCase.enablePolicy(activity, manager).save()
            uiState.value = result.toUpdateOrErrorUiState(activity)
        }
    }

    /**
     * Only a success overwrites agreement; a failed result passes through unchanged.
     */
    private fun Result<NUINexonOpenApiEnable>.save(): Result<NUINexonOpenApiEnable> {
        if (isSuccess) {
            agreement = this.getOrThrow()
        }
        return this
    }

    fun initPolicyState(context: Context) {
        uiState.value = NUINexonOpenApiUiState.Loading

        scope.launch {
            val result = useCase.checkEnableState(context).save()
            uiState.value = result.toInitialUiState(context)
        }
    }

    private fun Result<NUINexonOpenApiEnable>.toInitialUiState(context: Context): NUINexonOpenApiUiState {
        return when (exceptionOrNull()) {
            null -> {
                NUINexonOpenApiUiState.Initial(getOrThrow())
            }
            else -> {
                // A failed initial check shows no error, and the toggle simply starts as disabled.
                NUINexonOpenApiUiState.Initial(NUINexonOpenApiEnable(false))
            }
        }
    }

    private fun Result<NUINexonOpenApiEnable>.toUpdateOrErrorUiState(context: Context): NUINexonOpenApiUiState {
        return when (val exception = exceptionOrNull()) {
            null -> {
                NUINexonOpenApiUiState.Update(getOrThrow())
            }
            is NUIError -> {
                // The not-eligible policy code is shown as a toast; every other NUIError code is
                // shown as a dialog.
                when (exception.code) {
                    // Toast 출력 케이스
                    NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code -> {
                        NUINexonOpenApiUiState.ToastError(agreement, exception.message!!)
                    }
                    // Dialog 출력 케이스
                    else -> {
                        // When the error has no message, the localized text of
                        // npres_policy_terms_not_using_msg is used instead.
                        NUINexonOpenApiUiState.AlertDialogError(agreement, exception.message ?: NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg))
                    }
                }
            }
            else -> { NUINexonOpenApiUiState.AlertDialogError(agreement, exception.message ?: NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg)) }
        }
    }
}
