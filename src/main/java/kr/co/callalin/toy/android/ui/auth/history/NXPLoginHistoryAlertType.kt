package kr.co.callalin.toy.android.ui.auth.history

/**
 * What NXPLoginHistoryDialog asks before it shows the login history. AGREE: the history is shown
 * only once the user agreed, on this device, to have it shown.
 */
enum class NXPLoginHistoryAlertType {
    AGREE
}
