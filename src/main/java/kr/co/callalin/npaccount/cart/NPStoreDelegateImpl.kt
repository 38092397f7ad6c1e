/*
 * Adapts the platform store delegate to NPStore so the cart screen can fetch products and start
 * payments. getProducts forwards product ids to NPStore and unpacks the result into the error
 * fields and product list the callback expects. purchase turns product maps into NUIPaymentProduct
 * objects and wraps meta and payload in JSON. It adds the session user id, store system type and
 * cart id, then pays through NPStore, reporting back only the error fields. Each call creates a
 * new NPStore.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.cart.NUIStoreDelegate
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.store.NPStore
import org.json.JSONObject

@ExcludeFromDocs
public class NPStoreDelegateImpl (
    override val cartId: String = ""
): NUIStoreDelegate {

    /**
     * Only the MIMETOR environment maps to Mimetor. Every other environment uses Universal.
     */
    private fun getSystemType(): NUIStoreSystemType {
        return when (NXPService.authenticationEnvironment) {
            NXPAuthenticationEnvironment.MIMETOR -> {
                NUIStoreSystemType.Mimetor
            }
            else -> {
                NUIStoreSystemType.Universal
            }
        }
    }

    override fun getProducts(
        context: Context,
        productIds: List<String>,
        callback: (Int?, String, String, List<Any>?) -> Unit
    ) {
        val store = NPStore()
        store.requestProduct(
            context = context,
            productIds = productIds
        ) {
            // The product list is read from the nested result of the NXToyRequestProductsResult.
            val result = it as NXToyRequestProductsResult
            callback.invoke(result.errorCode, result.errorText, result.errorDetail, result.result.products)
        }
    }

    override fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        meta: Map<String, String>,
        servicePayload: Map<String, String?>,
        callback: (Int?, String, String) -> Unit
    ) {
        val mutableProductIds = products.map {
            NUIPaymentProduct().apply {
                // A missing productId or meta key becomes an empty string.
                this.productId = it["productId"] ?: ""
                // A missing quantity becomes 0, and a value that is not a number makes toInt throw
                // NumberFormatException.
                this.quantity = it["quantity"]?.toInt() ?: 0
                this.meta = it["meta"] ?: ""
            }
        }

        val metaJson = JSONObject(meta)
        val payloadJson = JSONObject(servicePayload)
        // Products go in as a list. userId comes from the current session.
        val nxToyPaymentParam =  NUIPaymentParams.Builder(
            userId = NXToySessionManager.getInstance().getSession().userId,
            products = mutableProductIds,
            systemType = this.getSystemType(),
            meta = metaJson,
            servicePayload = payloadJson,
            cartId = cartId,
        ).build()

        val store = NPStore()
        store.requestPayment(
            activity = activity,
            params = nxToyPaymentParam
        ) {
            val result = it as NXToyBillingResult
            callback.invoke(result.errorCode, result.errorText, result.errorDetail)
        }
    }
}
