package kr.co.callalin.npaccount.auth.result.internal.model

/**
 * Which survey-SDK features the service allows; each value is 1 for allowed.
 */
data class NXPLorralorUsage(
    val useStreaming: Int,
    val useSurvey: Int,
    val useScreenshot: Int
) {
    fun canStreaming(): Boolean = useStreaming == 1
    fun canSurvey(): Boolean = useSurvey == 1
    fun canScreenshot(): Boolean = useScreenshot == 1
}
