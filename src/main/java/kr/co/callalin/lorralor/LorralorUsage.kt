/*
 * Holds three feature flags, and serviceAvailable is true when at least one is set.
 */
package kr.co.callalin.lorralor

internal data class LorralorUsage(val useStreaming: Boolean, val useSurvey: Boolean, val useScreenshot: Boolean) {
    fun serviceAvailable(): Boolean {
        return useStreaming || useSurvey || useScreenshot
    }
}
