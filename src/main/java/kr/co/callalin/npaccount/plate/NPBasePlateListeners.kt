@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.board.NUIOperate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy

import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.listener.NPTodayListener
import kr.co.callalin.npaccount.policy.NXPPolicyManager

internal fun onUserDismiss(listener: NPPlateListener?) {
    listener?.onDismiss()
}

/**
 * The plate could not be loaded: the error goes to the game as an NXToyResult.
 */
internal fun onError(error: NUIError, listener: NPPlateListener?) {
    listener?.onError(NXToyResult(error.code, error.message, error.detail))
}

/**
 * A recipe was pressed: it is logged, then the screen it names is opened; the recipes the game handles itself go
 * to the listener and close the menu.
 */
internal fun onClick(
    activity: Activity,
    dialog: NUIBasePlateDialog,
    recipe: NUIRecipe,
    group: Int,
    params: Map<String, Any?>,
    listener: NPPlateListener?,
    logger: NPBasePlateLogger,
) {
    ToyLog.dd("<Base Plate> onClick (group: $group, recipe: ${recipe.code}, params: $params)")
    logger.onRecipeClick(recipe)
    val account = NPAccount.getInstance(activity)
    when (recipe) {
        is NUIRecipe.Notice -> account.showNotice(activity)
        is NUIRecipe.FAQ -> account.showFAQ(activity)
        is NUIRecipe.Probability -> account.showItemProbability(activity)
        is NUIRecipe.CustomerCenter -> account.showHelpCenter(activity, params)
        is NUIRecipe.NexonCustomerCenter ->
            NXBoardManager.getInstance().showNexonCustomerCenter(activity, params, recipe.title, null)
        is NUIRecipe.Url -> account.showWeb(activity, NXPWebInfo(recipe.url).apply { setTitle(recipe.title) }, null)
        is NUIRecipe.Today -> account.showToday(activity, group, false, object : NPTodayListener {
            // The meta of the pressed today item goes to the game, and the menu closes.
            override fun onClick(meta: String) {
                listener?.onClick(recipe.code, meta)
                dialog.dismiss()
            }

            override fun onClose(result: NXToyCloseResult) {}
        })
        is NUIRecipe.GameInfo -> showGameInfo(activity)
        is NUIRecipe.Account -> showMyAccount(activity, recipe.title)
        is NUIRecipe.Terms -> showTermsList(activity, recipe.title)
        is NUIRecipe.UrlExternal -> {
            // A URL no app can open is logged and dropped.
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(recipe.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) {
                ToyLog.dd("<Base Plate> cannot open ${recipe.url}: $e")
            }
        }
        is NUIRecipe.Meta -> {
            listener?.onClick(recipe.code, recipe.meta)
            dialog.dismiss()
        }
        is NUIRecipe.Community -> {
            listener?.onClick(recipe.code, NXPJsonUtil.toJsonString(recipe.params) ?: "{}")
            dialog.dismiss()
        }
        is NUIRecipe.NotImplemented -> {
            listener?.onClick(recipe.code, "")
            dialog.dismiss()
        }
        is NUIRecipe.UserConsentList -> NUIOperate.showUserConsentList(activity, recipe.title, recipe.json)
        is NUIRecipe.BatchNotice -> NUIOperate.showBatchNotice(activity) { _, _ -> }
        is NUIRecipe.NexonOpenAPIPolicy ->
            NUINexonOpenApiPolicy().showPolicyDialog(activity, recipe.title, recipe.buttonName, NXPPolicyManager.getInstance())
        else -> ToyLog.dd("<Base Plate> no screen for ${recipe.code} in this build")
    }
}
