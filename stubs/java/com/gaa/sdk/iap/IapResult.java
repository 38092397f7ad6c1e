// Stand-in for ONE store IAP's IapResult (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

public final class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.ResponseCode.RESULT_OK;
    }

    @Override
    public String toString() {
        return "IapResult: " + responseCode + ", " + message;
    }
}
