/*
 * Shows the base plate dialog for a group and wires up its callbacks. The dialog gets recipeFilter
 * as a per-recipe predicate. Account deletion recipes pass only for main provider logins that the
 * service allows to delete. The Kakao recipe passes only when Kakao reports success and a
 * connected account, and every other recipe passes. Clicks, errors and user dismissal go to
 * handlers that receive the caller's listener.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener
import kr.co.callalin.npaccount.services.NXPService
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult

/**
 * Turns the callback-based Kakao status query into a suspend call started on the main dispatcher.
 * Any error code other than SUCCESS yields false, whatever the connection flag says.
 */
private suspend fun isKakaoConnected(context: Context): Boolean = withContext(Dispatchers.Main) {
    suspendCancellableCoroutine { continuation ->
        NXPKakaoSocialManager.getInstance().getConnectionStatus(context, object : NXPKakaoConnectionStatusListener {
            override fun onResult(connectionStatusResult: NXPKakaoConnectionStatusResult) {
                val result =
                    connectionStatusResult.errorCode == NXToyErrorCode.SUCCESS.code && connectionStatusResult.result.isConnected
                continuation.safeResume(result)
            }
        })
    }
}

private suspend fun recipeFilter(recipe: NUIRecipe, context: Context) = when (recipe) {
    is NUIRecipe.KRPCAccountDeletion -> {
        // Only main provider login types reach the service check; every other session type gets
        // false without asking it.
        if (NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type)) {
            NXPService.getInstance().canDeleteKRPCAccount()
        } else {
            false
        }
    }
    is NUIRecipe.GlobalAccountDeletion -> {
        if (NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type)) {
            NXPService.getInstance().canDeleteGlobalAccount()
        } else {
            false
        }
    }
    is NUIRecipe.KakaoAccount -> isKakaoConnected(context)
    else -> true
}

internal fun showPlate(activity: Activity, group: Int, params: Map<String, Any?>, listener: NPPlateListener?) {
    ToyLog.dd("<Base Plate> showPlate (group: $group, params: $params)")
    ToyLog.it(Operate.BASE_PLATE, NXPIntegrationTestCode.ShowBasePlate, "showPlate, group:$group")

    // One logger instance is shared by the dialog and onClick, so both report through the same
    // NPBasePlateLogger.
    val logger = NPBasePlateLogger()
    NUIBasePlateDialog.newInstance(activity, group).apply {
        this.logger = logger
        recipeFilter = { recipe -> recipeFilter(recipe, activity) }
        onUserDismissListener = { onUserDismiss(listener) }
        onErrorListener = { onError(it, listener) }
        onClickListener = { onClick(activity, this, it, group, params, listener, logger) }
    }.showDialog(activity, "BasePlateDialog")
}
