/*
 * Sealed set of screen states: a loading marker, the initial and updated agreement, and two error
 * kinds.
 */
package com.callalin.platform.ui.policy.nexonopenapi.view

import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable

internal sealed interface NUINexonOpenApiUiState {
    data object Loading: NUINexonOpenApiUiState
    data class Initial(val agreement: NUINexonOpenApiEnable): NUINexonOpenApiUiState
    data class Update(val agreement: NUINexonOpenApiEnable): NUINexonOpenApiUiState
    /**
     * origin is the agreement saved before the failed change, which the screen can restore.
     */
    data class ToastError(val origin: NUINexonOpenApiEnable, val message: String): NUINexonOpenApiUiState
    data class AlertDialogError(val origin: NUINexonOpenApiEnable, val message: String): NUINexonOpenApiUiState
}
