package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The rules of one question type (choice, range, rank order, open end, grid, recording, fill-in): choice
 * order, exclusive choices, grid columns, lengths, recording limits.
 */
@Serializable
class KmmRule(
    private val randomOption: Boolean? = null,
    val isExclusive: Boolean? = null,
    val exclusiveChoiceValues: List<String> = emptyList(),
    val answerType: String? = null,
    val columnValues: List<String>? = null,
    val allowOneAnswer: Boolean? = null,
    val shortFormStandardList: List<String>? = null,
    val maxLength: Int? = null,
    val isIncrement: Boolean? = null,
    val recordLimit: Double? = null,
    val recordingRuleListenTime: Double? = null,
    val recordingRuleLocale: String? = null
) {
    /**
     * Set while the player picked one of the exclusive answers ("existingAnswer"/"newAnswer").
     */
    @Transient
    var isSelectedInExclusiveMode: Boolean = false

    /**
     * A missing randomOption counts as not random.
     */
    val isRandomRule: Boolean
        get() = randomOption == true
}
