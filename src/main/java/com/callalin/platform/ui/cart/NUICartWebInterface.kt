/*
 * Exposes two JavaScript-callable methods that let a page in the web dialog look up store products
 * and start a purchase. Each method Base64-decodes its argument and parses the JSON with Gson into
 * a spec holding params and a callback function name. If parsing throws, the method falls back to
 * an empty spec. It then forwards the params to the store delegate. When the delegate answers, the
 * method builds an errorCode/errorText/errorDetail/result map, serializes and Base64-encodes it,
 * and runs the page's named callback through the dialog.
 */
package com.callalin.platform.ui.cart

import android.app.Activity
import android.webkit.JavascriptInterface
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

class NUICartWebInterface(
    private val activity: Activity,
    private val webDialog: NUIWebDialog,
    private val storeDelegate: NUIStoreDelegate
) : NUIWebJavascriptInterface {
    override val name: String = "Commerce"

    /**
     * Example: callback onPay with payload eyJ9 yields javascript:onPay('eyJ9');.
     */
    private fun makeJavaScript(callback: String, data: String): String {
        return "javascript:$callback('$data');"
    }

    /**
     * WebView invokes this on its own background thread, not on the UI thread.
     */
    @JavascriptInterface
    fun requestPayment(data: String) {
        ToyLog.dd("requestPayment received data: ${data.base64DecodeStr()}")

        val decoded = data.base64DecodeStr()
        val parsed: RequestPaymentSpec? = try {
            // Reading the nested fields inside also makes a missing params or paymentInfo throw
            // here and be caught. Gson leaves such fields null despite their non-null types.
            NXPJsonUtil.serializeNullsGson.fromJson<RequestPaymentSpec>(
                decoded,
                object : TypeToken<RequestPaymentSpec>() {}.type
            ).also { it.params.paymentInfo.products }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$decoded")
            null
        }
        // After a failed parse the delegate is still called, with no products, empty maps and an
        // empty callback name.
        val spec = parsed ?: RequestPaymentSpec(
            params = RequestPaymentParamSpec(
                paymentInfo = PaymentInfoSpec(products = emptyList(), meta = null, servicePayload = null)
            ),
            callback = ""
        )
        ToyLog.dd("requestPayment json parse result: $spec")

        val products = spec.params.paymentInfo.products
        val callback = spec.callback
        val meta = spec.params.paymentInfo.meta
        val servicePayload = spec.params.paymentInfo.servicePayload
        // A null meta or servicePayload is replaced with an empty map.
        storeDelegate.purchase(
            activity = activity,
            products = products,
            meta = meta ?: mapOf(),
            servicePayload = servicePayload ?: mapOf()
        ) { errorCode, errorText, errorDetail ->
            val headerMap = mutableMapOf<String, Any>(
                "errorCode" to errorCode.toString(),
                "errorText" to errorText,
                "errorDetail" to errorDetail,
                "result" to ""
            )
            // errorCode is sent as text, so a null code arrives as "null", and payment replies
            // carry an empty result. If serialization returns null, an empty JSON object is sent
            // instead.
            val json = NXPJsonUtil.toJsonString(headerMap) ?: "{}"
            ToyLog.dd("requestPayment callback json string: $json")
            // The page receives Base64 text and must decode it, just as this class decodes what it
            // receives.
            val encodedString = json.base64EncodeStr()

            val paymentJavaScript = makeJavaScript(callback, encodedString)

            webDialog.evaluateJavascript(paymentJavaScript)
        }
    }

    @JavascriptInterface
    fun requestProducts(data: String) {
        ToyLog.dd("requestProducts received data: ${data.base64DecodeStr()}")

        val decoded = data.base64DecodeStr()
        val parsed: RequestProductsSpec? = try {
            // The also block makes a missing params throw and be caught, as in requestPayment.
            NXPJsonUtil.serializeNullsGson.fromJson<RequestProductsSpec>(
                decoded,
                object : TypeToken<RequestProductsSpec>() {}.type
            ).also { it.params.productIds }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$decoded")
            null
        }
        val spec = parsed ?: RequestProductsSpec(
            params = RequestProductsParamSpec(productIds = emptyList()),
            callback = ""
        )
        ToyLog.dd("requestProducts json parse result: $spec")

        val productIds = spec.params.productIds
        val callback = spec.callback
        storeDelegate.getProducts(activity, productIds) { errorCode, errorText, errorDetail, products ->
            val resultMap = mapOf("products" to products)
            val headerMap = mutableMapOf<String, Any>(
                "errorCode" to errorCode.toString(),
                "errorText" to errorText,
                "errorDetail" to errorDetail,
                "result" to resultMap
            )
            val json = NXPJsonUtil.toJsonString(headerMap) ?: "{}"
            ToyLog.dd("requestProducts callback json string: $json")
            val encodedString = json.base64EncodeStr()

            val productsJavaScript = makeJavaScript(callback, encodedString)

            webDialog.evaluateJavascript(productsJavaScript)
        }
    }
}
