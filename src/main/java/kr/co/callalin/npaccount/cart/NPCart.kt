/*
 * Each public method launches a coroutine on the main dispatcher, creates a new NUICart and calls
 * the matching cart operation. It then turns the returned Result into a project result type and
 * hands it to a callback or close listener. On failure, the NUIError's code, message and detail
 * are copied into the result; on success, the result carries the response data or is left empty.
 * showCart gives the cart screen an NPStoreDelegateImpl for the cart id so it can look up products
 * and pay through it. Calls share no state.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.cart.NUICart
import com.callalin.platform.ui.cart.NUICartItem
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.NPGetCartProductCountResult
import kr.co.callalin.npaccount.auth.result.NPInitCartResult
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kotlin.math.max

@ExcludeFromDocs
public class NPCart {

    /**
     * shopId is "1" when the caller omits it, and the callback runs on the main thread because the
     * coroutine resumes on Dispatchers.Main.
     */
    public fun initCart(context: Context, shopId: String = "1", callback: (NPInitCartResult) -> Unit) {
        // The scope is built per call and not kept, so nothing here can cancel the launched work.
        CoroutineScope(Dispatchers.Main).launch {
            val nucCart = NUICart()
            val result = nucCart.initCart(context, shopId)
            if (result.isFailure) {
                // A failure is expected to hold an NUIError, whose code, message and detail fill
                // the result's error fields.
                val error = result.exceptionOrNull() as NUIError
                callback(
                    NPInitCartResult(
                        errorCode = error.code,
                        errorMsg = error.message,
                        errorDetail = error.detail
                    )
                )
            }
            // isFailure and isSuccess exclude each other, so exactly one callback fires per call.
            if (result.isSuccess) {
                val responseData = result.getOrNull()
                callback(
                    NPInitCartResult(
                        responseData
                    )
                )
            }
        }
    }

    public fun getCartProductCount(context: Context, cartId: String, callback: (NPGetCartProductCountResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val nucCart = NUICart()
            val result = nucCart.getCartProductCount(context, cartId)
            if (result.isFailure) {
                val error = result.exceptionOrNull() as NUIError
                callback(
                    NPGetCartProductCountResult(
                        errorCode = error.code,
                        errorMsg = error.message,
                        errorDetail = error.detail
                    )
                )
            }
            if (result.isSuccess) {
                // A successful result is expected to hold the count as an Int.
                val responseData = result.getOrNull() as Int
                callback(
                    NPGetCartProductCountResult(
                        responseData
                    )
                )
            }
        }
    }

    public fun addCartItem(context: Context, cartId: String, items: List<NPCartItem>, callback: (NXToyResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val nucCart = NUICart()
            // Quantities below 1 are raised to 1, so 0 or -3 is sent as 1, and a null meta is sent
            // as an empty string.
            val mappingItems = items.map {
                NUICartItem(
                    productId = it.productId,
                    quantity = max(it.quantity, 1),
                    meta = it.meta ?: ""
                )
            }
            val result = nucCart.addCartItem(context, cartId, mappingItems)
            if (result.isFailure) {
                val error  = result.exceptionOrNull() as NUIError
                callback(
                    NXToyResult(
                        error.code,
                        error.message,
                        error.detail
                    )
                )
            }
            if (result.isSuccess) {
                // Success carries no data, and the empty NXToyResult alone signals that the items
                // were added.
                callback(
                    NXToyResult()
                )
            }
        }
    }

    /**
     * With a null closeListener, the outcome of the cart screen is dropped.
     */
    public fun showCart(activity: Activity, cartId: String, closeListener: NPCloseListener?) {
        CoroutineScope(Dispatchers.Main).launch {
            val nucCart = NUICart()
            // The delegate binds this cart id to the screen, which calls it for product lookup and
            // payment.
            val storeDelegate = NPStoreDelegateImpl(cartId)
            val result = nucCart.showCart(activity, storeDelegate)

            if (result.isFailure) {
                val error = result.exceptionOrNull() as NUIError
                closeListener?.onClose(
                    NXToyCloseResult(
                        error.code,
                        error.message,
                        error.detail
                    ).apply {
                        // screenName marks the close result as coming from the cart screen, and
                        // the success path sets the same name.
                        this.screenName = "ShowCart"
                    }
                )
            }
            if (result.isSuccess) {
                closeListener?.onClose(
                    NXToyCloseResult().apply {
                        this.screenName = "ShowCart"
                    }
                )
            }
        }
    }
}
