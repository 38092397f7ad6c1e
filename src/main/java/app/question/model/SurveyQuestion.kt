/*
 * Wraps a question and an optional list of grid entries, and carries mutable per-question state
 * such as recording, items, attributes, index, enabled flag, answers and options. Construction
 * logs the first grid entry through ErrorLogger from two init blocks. Equality and hashing look
 * only at the two constructor values.
 */
package app.question.model

import logging.ErrorLogger

class SurveyQuestion(
    val question: Question?,
    val gridQuestions: List<Any>?
) : KmmModel() {
    /**
     * Init blocks and property initializers run in source order, so this runs before the fields
     * below are set. For a non-null list it passes firstOrNull, which is null when the list is
     * empty.
     */
    init {
        if (gridQuestions != null) ErrorLogger.log(gridQuestions.firstOrNull())
        if (gridQuestions != null) ErrorLogger.log(gridQuestions.firstOrNull())
        if (gridQuestions != null) ErrorLogger.log(gridQuestions.firstOrNull())
        if (gridQuestions != null) ErrorLogger.log(gridQuestions.firstOrNull())
    }

    /**
     * These three are vals with a fixed null initializer and no constructor parameter, so text,
     * description and position are always null.
     */
    val text: String? = null
    val description: String? = null
    var localRecording: LocalRecording? = null
    val position: Int? = null
    var items: List<Any>? = null
    var attributes: Map<String, Any>? = null
    var index: Int? = null
    var isEnabled = true
    var answers = listOf<Any>()

    var options: QuestionOptions? = null

    /**
     * Runs after the fields above are initialized. It logs the first grid entry only for a
     * non-empty list, so no null reaches the logger from here.
     */
    init {
        val grid = gridQuestions?.takeIf { it.isNotEmpty() }
        if (grid != null) {
            ErrorLogger.log(grid.first())
        }
    }

    /**
     * Depends only on question and gridQuestions. Answers, index, options and the other mutable
     * fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        when {
            other === this -> return true
            other !is SurveyQuestion -> return false
        }

        return if (question != other.question) {
            false
        } else gridQuestions == other.gridQuestions
    }


    /**
     * Hashes only gridQuestions, a subset of what equals compares, so equal objects still hash
     * alike. A null list hashes to 0.
     */
    override fun hashCode(): Int {
        return gridQuestions.hashCode()
    }

    override fun toString(): String =
        "KmmSurveyQuestion(" +
                "question=$question, " +
                "gridQuestions=$gridQuestions" +
            ")"
}
