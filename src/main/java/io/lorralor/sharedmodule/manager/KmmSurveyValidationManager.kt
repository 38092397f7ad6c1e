/*
 * Decides whether survey questions count as validly answered, using rules that depend on the
 * question type, and applies those rules across the shared list of survey objects.
 * `validateOnSurveyQuestion` holds all the type rules. `hasAnswers` is the looser "anything
 * entered" test that lets optional questions be skipped or excluded. The two list functions read
 * `KmmSurveyDataManager.dataObjects` and skip entries that are not `KmmSurveyQuestion`.
 * `invalidQuestionObjects` also switches that manager into invalid-question check mode.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmSurveyQuestion

object KmmSurveyValidationManager {

    /**
     * A null question is invalid (false). An optional question with nothing entered passes before
     * any type rule runs.
     */
    fun validateOnSurveyQuestion(question: KmmSurveyQuestion?): Boolean {
        return question?.let { surveyModel ->
            val answers = surveyModel.answers
            if(!surveyModel.isRequired && !hasAnswers(surveyModel)) return true //Check if this question is skippable and if there is empty answer.
            if(surveyModel.gridQuestions != null)
                // Every grid row needs an entry, and no entry may be empty: with 3 grid questions,
                // `gridAnswers` must hold 3 entries, all non-empty.
                return surveyModel.gridAnswers != null && surveyModel.gridAnswers!!.size == surveyModel.gridQuestions!!.size
                         && surveyModel.gridAnswers!!.entries.firstOrNull { entity -> entity.value.isEmpty() } == null
            /** Start question validation. */
            val questionObject = surveyModel.question ?: return false
            // A question with no answers passes only if it is of type "info".
            if(answers == null || answers.isEmpty()) return surveyModel.questionType == "info"
            when(surveyModel.questionType) {
                "multipleChoice" -> if(questionObject.multipleChoiceRule?.isExclusive == true) {
                    val multipleChoiceRule = questionObject.multipleChoiceRule!!
                    // In selected-exclusive mode the answer list must contain one of the two
                    // marker strings.
                    return if(multipleChoiceRule.isSelectedInExclusiveMode) {
                        val exclusiveChoices = surveyModel.answers
                        var isValid = false
                        exclusiveChoices!!.forEach {
                            if (it == "existingAnswer" || it == "newAnswer") isValid = true
                        }
                        isValid
                    } else {
                        val exclusiveChoices = multipleChoiceRule.exclusiveChoiceValues
                        // True only when the first answer is one of `exclusiveChoiceValues`. With
                        // answers ["b","a"] and exclusive values ["a"], the first answer "b" is
                        // not exclusive, so the result is false.
                        if (surveyModel.answers!!.find { choice -> exclusiveChoices.find {choice == it} != null && choice == (surveyModel.answers!![0]) } != null) true else false
                    }
                } else return surveyModel.answers!!.isNotEmpty()
                "rankOrder" -> return answers.size >= (questionObject.choices?.size ?: 0)
                "openEnd" -> return answers.any { answer -> (answer as String).isNotBlank() }
                "fillBlank" -> {
                    answers.forEach { answer ->
                        // Each answer is a map holding the entered value
                        when (val value = (answer as Map<*, *>)["value"]) {
                            is Float -> value.toFloat()
                            is Int -> value.toInt()
                            // A missing value (null) also fails here, so every blank must hold a
                            // number.
                            !is Number -> return false
                        }
                    }
                    return true
                }
            }
            return answers.isNotEmpty()
        } ?: false
    }

    /**
     * Looser than validation: it only checks whether anything was entered.
     */
    private fun hasAnswers(question: KmmSurveyQuestion?): Boolean {
        if(question == null) return false
        // For a grid, any `gridAnswers` map counts as answered, even an empty one.
        if(question.gridQuestions != null) return question.gridAnswers != null
        val answers = question.answers ?: return false
        // A blank string does not count as an answer, and neither does a number of zero or less (0
        // counts as unanswered). Any other value counts.
        return answers.filter { answer -> when (answer) {
            is String -> !answer.isBlank()
            is Number -> answer.toFloat() > 0f
            else -> true
        } }.isNotEmpty()
    }

    /**
     * Counts valid questions that also have input. An optional, unanswered question validates as
     * true but is not counted here. Returns 0 when `dataObjects` is null.
     */
    fun validAnswerObjectCount() = KmmSurveyDataManager.dataObjects?.filter { questionObject ->
        if(questionObject !is KmmSurveyQuestion) false
        else if(questionObject.isRequired) validateOnSurveyQuestion(questionObject)
        else hasAnswers(questionObject) && validateOnSurveyQuestion(questionObject)
    }?.count() ?: 0

    fun invalidQuestionObjects(): List<KmmSurveyQuestion>? {
        // The flag is set before filtering and is not reset here. Returns null when `dataObjects`
        // is null.
        KmmSurveyDataManager.isInvalidQuestionCheckMode = true
        return KmmSurveyDataManager.dataObjects?.filter { questionObject -> questionObject is KmmSurveyQuestion && !validateOnSurveyQuestion(questionObject) }?.mapNotNull { it as? KmmSurveyQuestion }
    }
}
