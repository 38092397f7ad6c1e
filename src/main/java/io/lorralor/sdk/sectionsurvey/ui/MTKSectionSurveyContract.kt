package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import io.lorralor.sharedmodule.model.KmmSurveyCompletion

/** The survey screen as MTKSectionSurveyPresenter drives it. */
interface MTKSectionSurveyContract {
    interface View {
        val context: Context

        /** Loads the single interview question the params name ({id, objectId}). */
        suspend fun interviewSurveyQuestionsCallback(params: Map<String, Any?>, sectionId: String?)

        /** What a section load reports: null when the section is in KmmSurveyDataManager. */
        fun surveySectionQuestionsCallback(sectionId: String?): (Throwable?) -> Unit

        fun scrollToPosition(index: Int)

        /** The interview question's answer goes back to the caller. */
        fun finishInterviewQuestion(answer: List<Any>)

        fun showLoadingIndicator()

        /** What a section's completion reports: the next section is loaded, or the pack's completion. */
        fun onFinishedCallback(nextSectionId: String?): (KmmSurveyCompletion?, Throwable?) -> Unit
    }
}
