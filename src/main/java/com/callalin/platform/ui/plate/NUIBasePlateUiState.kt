/*
 * Models a plate load as still loading, a loaded plate, or a UI error.
 */
package com.callalin.platform.ui.plate

import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate

sealed interface NUIBasePlateUiState {
    data class Success(val plate: NUIPlate) : NUIBasePlateUiState
    data object Loading : NUIBasePlateUiState
    data class Error(val error: NUIError) : NUIBasePlateUiState
}
