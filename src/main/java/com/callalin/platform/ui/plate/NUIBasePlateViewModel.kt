/*
 * Loads a plate group from the repository on the main dispatcher and publishes the outcome through
 * a state flow that starts at Loading. On success, each recipe is rebuilt through createWithMeta,
 * passed through the optional recipeFilter, and published as Success. On failure, the throwable is
 * turned into an NUIError and published as Error. loadPlate never resets the state to Loading, so
 * a reload keeps showing the previous result until the new one lands.
 */
package com.callalin.platform.ui.plate

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NUIBasePlateViewModel(
    private val repository: NXPBasePlate
) {
    /**
     * SupervisorJob stops one failed load from cancelling the others. Main.immediate starts work
     * without redispatch when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    private val _basePlateUiState =
        MutableStateFlow<NUIBasePlateUiState>(NUIBasePlateUiState.Loading)

    val basePlateUiState: StateFlow<NUIBasePlateUiState> =
        _basePlateUiState.asStateFlow()

    /**
     * Read only when a load succeeds, so a change also affects loads still in flight. Null keeps
     * every recipe.
     */
    var recipeFilter: (suspend (NUIRecipe) -> Boolean)? = null

    fun clear() {
        // Cancels running loads but not the SupervisorJob itself, so loadPlate can still launch
        // afterwards.
        scope.coroutineContext.cancelChildren()
    }

    fun loadPlate(group: Int) {
        scope.launch {
            repository.getPlate(group).apply {
                onSuccess { (title, recipes) ->
                    val plate = NUIPlate(
                        title = title,
                        recipes = recipes.map { recipe ->
                            NUIRecipe.createWithMeta(
                                type = recipe.type,
                                title = recipe.title,
                                meta = recipe.meta
                            )
                        }.let { recipes ->
                            recipeFilter?.let { filter ->
                                recipes.filter { filter(it) }
                            } ?: recipes
                        }
                    )
                    _basePlateUiState.value = NUIBasePlateUiState.Success(plate)
                }
                onFailure {
                    // An NXPError keeps its code, text and detail. Any other throwable becomes
                    // code 0 with its message, or an empty message when that is null.
                    val uiError = when (it) {
                        is NXPError -> NUIError(
                            code = it.errorCode,
                            message = it.errorText.orEmpty(),
                            detail = it.errorDetail.orEmpty(),
                        )
                        else -> NUIError(
                            code = 0,
                            message = it.message.orEmpty(),
                        )
                    }
                    _basePlateUiState.value = NUIBasePlateUiState.Error(uiError)
                }
            }
        }
    }
}
