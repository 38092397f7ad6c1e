// Stand-in for Samsung IAP's ProductVo (Samsung IAP 6.1.0.004).
package com.samsung.android.sdk.iap.lib.vo;

/** A product of the Galaxy Store stand-in's catalogue: type "item" or "subscription". */
public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final double itemPrice;
    private final String itemPriceString;
    private final String currencyCode;
    private final String type;

    public ProductVo(String itemId, String itemName, String itemDesc, double itemPrice, String itemPriceString,
                     String currencyCode, String type) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.itemPriceString = itemPriceString;
        this.currencyCode = currencyCode;
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getType() {
        return type;
    }

    public String dump() {
        return "ItemId: " + itemId + ", ItemName: " + itemName + ", ItemPrice: " + itemPriceString + ", Type: " + type;
    }
}
