package kr.co.callalin.android.sns.nxarena.util

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager

/**
 * The Arena account's pages, on the ArenaFront server the app is configured with.
 */
object NXPArenaUtil {

    @JvmStatic
    fun getTermURL(): String = arenaFront() + "/terms"

    @JvmStatic
    fun getPolicyURL(): String = arenaFront() + "/privacy"

    private fun arenaFront(): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront)
}
