package app.cloud

import app.question.model.InvitedUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppCoroutines {
    /**
     * 앱 전체 스코프 — 애플리케이션 수명과 동일.
     * SupervisorJob: 자식 코루틴 실패가 다른 코루틴에 전파되지 않음.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Always returns null, so every caller has to handle the absent case.
     */
    fun getSettings(): InvitedUser? = null

    /**
     * Nexon 모드 초기화 (Lazy 1회 실행).
     */
    private val nexonFlag = lazy {
        // The platform is checked only on first access, so later platform changes never re-run
        // initialization.
        if (AppConfig.isNexon()) {
            NexonSdk.initialize()
            true
        } else false
    }
}
