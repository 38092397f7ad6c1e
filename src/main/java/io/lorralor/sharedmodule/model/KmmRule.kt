package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmRule {
    private val randomOption: Boolean? = null

    /**
     * A missing randomOption counts as not random.
     */
    val isRandomRule: Boolean
        get() = randomOption == true
}
