package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

/**
 * One product of a payment or transaction: its id and how many.
 */
public class NXPPaymentProduct {
    public String productId = "";
    public int quantity = 1;

    public NXPPaymentProduct() {
    }

    public NXPPaymentProduct(String productId, int quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }

    @NonNull
    @Override
    public String toString() {
        return "NXPPaymentProduct { productId:" + productId + ", quantity:" + quantity + " }";
    }
}
