/*
 * Wraps NXPCart server calls and the web cart dialog as suspend functions that return a Result.
 * Each method first requires a valid session from NXToySessionManager. It then checks its
 * parameters and reports either kind of failure as an NUIError with a localized message and a
 * fixed detail text. Errors from NXPCart come back as NUIError with the same code, text and
 * detail. initCart returns the cartId from the server response, and the other methods take a cart
 * Id string as input. showCart suspends its caller until the user closes the cart web dialog.
 */
package com.callalin.platform.ui.cart

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.cart.NXPCart
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.games.Games
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.security.NUISecurity
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kotlinx.coroutines.suspendCancellableCoroutine

/** 장바구니 **/
internal class NUICart  {
    /**
     * 장바구니 Id(인게임아이디) 발급
     *
     * @return 새 장바구니 Id.
     **/
    suspend fun initCart(
        context: Context,
        shopId: String
    ): Result<String> {
        // A missing session ends the call before any parameter check. So an empty shopId with no
        // login still fails with AuthErrorCode.InvalidAuth rather than InvalidParameter. The
        // session is kept because its token is sent in the initCart request below.
        val session = NXToySessionManager.getInstance().getValidSession() ?: kotlin.run {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        // Only the empty string is rejected here, so a shop Id made only of spaces goes on to the
        // server.
        if (shopId.isEmpty()) {
            return Result.failure(NUIError(
                NUICartErrorCode.InvalidParameter.rawValue,
                NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                "invalid shop id."
            ))
        }

        // The key lookup result is checked twice. On success the key is stored on NXPCart before
        // the request below is made, which is why this step must come first. On failure the
        // request is never sent.
        val inCartAPIKeyResult = NUISecurity.getSdkKey(context, "incart")
        if (inCartAPIKeyResult.isSuccess) {
            NXPCart.setIncartApiKey(inCartAPIKeyResult.getOrThrow())
        }

        // A key lookup failure becomes an NUIError that carries the underlying error code, with a
        // null text or detail replaced by an empty string.
        inCartAPIKeyResult.exceptionOrNull()?.let {
            return Result.failure(NUIError((it as NXPError).errorCode, it.errorText ?: "", it.errorDetail ?: ""))
        }

        // A new NXPCart is built for each call, and the request sends the session's token together
        // with the shop Id.
        val response =  NXPCart().initCart(session.getNptoken(), shopId)
        response.exceptionOrNull()?.let {
            return Result.failure(NUIError((it as NXPError).errorCode, it.errorText ?: "", it.errorDetail ?: ""))
        }

        // Only the cartId field of the response is returned to the caller.
        return Result.success(response.getOrThrow().cartId)
    }

    /**
     * 인게임(서버) 장바구니 상품개수 조회
     *
     * @return 장바구니 아이템의 개수.
     **/
    suspend fun getCartProductCount(
        context: Context,
        cartId: String
    ): Result<Int> {
        // Unlike in initCart, only the session's presence matters here, and no token is passed to
        // the count request.
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        if (cartId.isEmpty()) {
            return Result.failure(NUIError(
                NUICartErrorCode.InvalidParameter.rawValue,
                NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                "invalid cart id."
            ))
        }

        val response =  NXPCart().getCartProductCount(cartId)
        response.exceptionOrNull()?.let {
            return Result.failure(NUIError((it as NXPError).errorCode, it.errorText ?: "", it.errorDetail ?: ""))
        }

        // The count field of the server response becomes the result.
        return Result.success(response.getOrThrow().count)
    }

    /**
     * 장바구니 상품 추가
     */
    suspend fun addCartItem(
        context: Context,
        cartId: String,
        items: List<NUICartItem>
    ): Result<Unit> {
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        if (cartId.isEmpty()) {
            return Result.failure(NUIError(
                NUICartErrorCode.InvalidParameter.rawValue,
                NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                "invalid cart id."
            ))
        }

        // An empty item list is rejected locally, so no add request reaches the server without
        // items.
        if (items.isEmpty()) {
            return Result.failure(NUIError(
                NUICartErrorCode.InvalidParameter.rawValue,
                NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                "invalid items."
            ))
        }

        // Each NUICartItem is converted with toMap before sending, so the request carries one map
        // per item in list order.
        val response =  NXPCart().addCartItem(cartId, items.map { it.toMap() })
        response.exceptionOrNull()?.let {
            return Result.failure(NUIError((it as NXPError).errorCode, it.errorText ?: "", it.errorDetail ?: ""))
        }

        return Result.success(Unit)
    }

    /**
     * 인앱 장바구니 화면 호출
     */
    suspend fun showCart(
        activity: Activity,
        storeDelegate: NUIStoreDelegate
    ): Result<Unit> {
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        // isBlank is used here, so a cart Id of only spaces is rejected, while the other methods
        // only reject an empty one.
        if (storeDelegate.cartId.isBlank()) {
            return Result.failure(NUIError(
                NUICartErrorCode.InvalidParameter.rawValue,
                NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
                "invalid cart id."
            ))
        }

        // The server, character and world Ids from Games are each required. The first one that is
        // null ends the call with an InvalidParameter error whose detail names it; for example, a
        // missing world Id gives "invalid world id.".
        val gameId = NXPApplicationConfigManager.getInstance().getServiceId()
        val games = Games.getInstance()
        val gameSid = games.getNXCMDServerID() ?: return Result.failure(NUIError(
            NUICartErrorCode.InvalidParameter.rawValue,
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
            "invalid gsid."
        ))

        val gameCid = games.getCharacterID() ?: return Result.failure(NUIError(
            NUICartErrorCode.InvalidParameter.rawValue,
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
            "invalid gcid."
        ))

        val gameWid = games.getWorldID() ?: return Result.failure(NUIError(
            NUICartErrorCode.InvalidParameter.rawValue,
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
            "invalid world id."
        ))

        // The caller stays suspended while the cart web dialog is open. The coroutine is resumed
        // only by the close listener below, with success, whatever arguments the listener
        // receives.
        return suspendCancellableCoroutine {
            val baseUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Commerce)
            // The query adds the cart Id, the service Id, the server, character and world Ids, and
            // a fixed client type to the Commerce server URL.
            val url = "$baseUrl/cart?cartId=${storeDelegate.cartId}&gid=$gameId&gsid=$gameSid&gcid=$gameCid&worldId=$gameWid&clientType=ingame-mobile"

            ToyLog.dd("showCart url: $url")
            val webInfo = NUIWebInfo(url).apply {
                hasTitleBar = false
                isInSignSSO = true
            }
            // The dialog is built without a title bar and with isInSignSSO set. The
            // NUICartWebInterface, which holds the activity, the dialog and the store delegate, is
            // registered on it below as its JavaScript interface.
            val webDialog = NUIWebDialog.newInstance(activity, webInfo, false)
            val javascriptInterface = NUICartWebInterface(activity, webDialog, storeDelegate)
            // Closing the cart dialog resumes the caller with success.
            webDialog.setCloseListener { _, _ ->
                it.safeResume(Result.success(Unit))
            }
            webDialog.addJavascriptInterface(javascriptInterface)
            // Showing the dialog is the last step, after the close listener and the JavaScript
            // interface are attached.
            webDialog.showDialog(activity, "ShowCart")
        }
    }
}
