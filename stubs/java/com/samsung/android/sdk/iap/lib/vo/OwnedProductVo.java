// Stand-in for Samsung IAP's OwnedProductVo (Samsung IAP 6.1.0.004).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A product the user owns, as Galaxy Store describes it: its JSON. */
public class OwnedProductVo {
    private final String jsonString;
    private final JSONObject json;

    public OwnedProductVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam");
    }

    public Boolean getIsConsumable() {
        return json.optBoolean("mConsumableYN", true);
    }

    public String getJsonString() {
        return jsonString;
    }

    @Override
    public String toString() {
        return jsonString;
    }
}
