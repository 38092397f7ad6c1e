package com.callalin.platform.ui.base

import com.callalin.platform.ui.model.NUIError

/**
 * The answer of a page of a navigation screen (NUIFragment): at most one of the two comes.
 */
interface NUIFragmentCallback {
    fun onSuccess(result: Any)

    fun onFailure(error: NUIError)
}
