/*
 * Collects purchase request data through setters that return this for chaining, then converts it
 * into store payment params in createPaymentParams. The constructor sets a quantity of 1 with the
 * quantity dialog flag on, and an explicit quantity turns that flag off. toString masks meta and
 * the service payload. Of the deprecated fields, only the character id reaches the params; the
 * item id and the server-less flag are only stored and returned.
 */
package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import java.util.Collections;

import org.json.JSONObject;

public class NXPPaymentInfo  {
    private String productId;
    private JSONObject meta;
    private JSONObject servicePayload;
    @ExcludeFromDocs
    @Deprecated
    private String itemId;
    @ExcludeFromDocs
    @Deprecated
    private String characterId;
    @ExcludeFromDocs
    @Deprecated
    private boolean isServerless;
    private int quantity;
    /**
     * Stays true until setQuantity is called, and is forwarded unchanged to the payment params
     * builder.
     */
    private boolean quantityDialogFlag;

    /**
     * Only the product id is required up front; meta, service payload and the deprecated fields
     * stay null or false until set.
     */
    public NXPPaymentInfo(String productId){
        this.productId = productId;
        this.quantity = 1;
        this.quantityDialogFlag = true;
    }

    @ExcludeFromDocs
    @Deprecated
    public boolean isServerless() {
        return isServerless;
    }

    @ExcludeFromDocs
    @Deprecated
    public NXPPaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }

    @ExcludeFromDocs
    @Deprecated
    public String getItemId() {
        return itemId;
    }

    @ExcludeFromDocs
    @Deprecated
    public NXPPaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public NXPPaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    @ExcludeFromDocs
    @Deprecated
    public String getCharacterId() {
        return characterId;
    }

    @ExcludeFromDocs
    @Deprecated
    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    /**
     * Any call clears the dialog flag, even setQuantity(1), which leaves the quantity unchanged.
     * The value is stored without a range check.
     */
    public NXPPaymentInfo setQuantity(int quantity)
    {
        this.quantity = quantity;
        this.quantityDialogFlag = false;
        return this;
    }

    public int getQuantity()
    {
        return this.quantity;
    }

    @ExcludeFromDocs
    @NonNull
    @Override
    public String toString() {
        // Meta and the service payload are printed as "hidden", so their JSON content never
        // appears in this string; the identifiers and quantity values are printed as-is.
        return "NXPPaymentInfo { "
                + "productId:" + productId + ",\n"
                + "meta:hidden,\n"
                + "servicePayload:hidden,\n"
                + "itemId:" + itemId + ",\n"
                + "characterId:" + characterId + ",\n"
                + "quantity:" + quantity + ",\n"
                + "quantityDialogFlag:" + quantityDialogFlag + " }";
    }

    @ExcludeFromDocs
    public NUIPaymentParams createPaymentParams(String potFountainId, NUIStoreSystemType type){
        // Builds the single product from the stored id and quantity, then wraps it in a
        // one-element immutable list for the builder.
        NUIPaymentProduct product = new NUIPaymentProduct();
        product.setProductId(productId);
        product.setQuantity(quantity);

        // The builder arguments are positional. The caller supplies the fountain id and the store
        // type, the four nulls leave those slots unset, and the dialog flag comes from whether
        // setQuantity was called.
        return new NUIPaymentParams.Builder(
                potFountainId,
                Collections.singletonList(product),
                type,
                characterId,
                meta,
                servicePayload,
                null,
                null,
                quantityDialogFlag,
                null,
                null
        ).build();
    }
}
