// Stand-in for ONE store IAP's ProductDetail (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

/** A product of the ONE store stand-in's catalogue; the price in won, as the store gives it. */
public final class ProductDetail {
    private final String productId;
    private final String type;
    private final String title;
    private final String price;
    private final String priceCurrencyCode;

    public ProductDetail(String productId, String type, String title, String price, String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /** The price in micros, as a string. */
    public String getPriceAmountMicros() {
        return Long.toString(Long.parseLong(price) * 1_000_000L);
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId='" + productId + "', type='" + type + "'}";
    }
}
