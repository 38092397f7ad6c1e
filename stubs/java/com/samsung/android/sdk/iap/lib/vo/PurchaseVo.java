// Stand-in for Samsung IAP's PurchaseVo (Samsung IAP 6.1.0.004).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A payment as Galaxy Store describes it: its JSON. */
public class PurchaseVo {
    private final String jsonString;
    private final JSONObject json;

    public PurchaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getOrderId() {
        return json.optString("mOrderId");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam");
    }

    public String getJsonString() {
        return jsonString;
    }

    public String dump() {
        return jsonString;
    }
}
