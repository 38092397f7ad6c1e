package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase request naming its products with their quantities (NXPPaymentInfo names one product).
 * The store buys one product an order, so more than one is refused by the store. A quantity given
 * here is final: no quantity dialog is shown.
 */
public class NXPPaymentInfoV2 {
    private final List<NXPPaymentProduct> products;
    private JSONObject meta;
    private JSONObject servicePayload;

    public NXPPaymentInfoV2(List<NXPPaymentProduct> products) {
        this.products = products == null ? new ArrayList<>() : new ArrayList<>(products);
    }

    public List<NXPPaymentProduct> getProducts() {
        return products;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public NXPPaymentInfoV2 setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public NXPPaymentInfoV2 setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    @ExcludeFromDocs
    @NonNull
    @Override
    public String toString() {
        return "NXPPaymentInfoV2 { products:" + products + ",\nmeta:hidden,\nservicePayload:hidden }";
    }

    @ExcludeFromDocs
    public NUIPaymentParams createPaymentParams(String potFountainId, NUIStoreSystemType type) {
        List<NUIPaymentProduct> paymentProducts = new ArrayList<>();
        for (NXPPaymentProduct product : products) {
            NUIPaymentProduct paymentProduct = new NUIPaymentProduct();
            paymentProduct.setProductId(product.productId);
            paymentProduct.setQuantity(product.quantity);
            paymentProducts.add(paymentProduct);
        }
        return new NUIPaymentParams.Builder(
                potFountainId,
                paymentProducts,
                type,
                null,
                meta,
                servicePayload,
                null,
                null,
                false,
                null,
                null
        ).build();
    }
}
