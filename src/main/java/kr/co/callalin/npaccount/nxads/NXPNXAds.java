/*
 * Forwards advertising-tracking calls to an optional wrapper class found by name at runtime, so
 * the ad SDK is used only when it is bundled. Each public method checks its arguments, looks up
 * the wrapper class and invokes one of its static methods by reflection. A missing class makes the
 * call a no-op, and a missing or failing method is only logged. trackingAdsPurchase also sends a
 * first-purchase event and then, for each transaction, asks the store for product details before
 * reporting the price asynchronously.
 */
package kr.co.callalin.npaccount.nxads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentProduct;
import kr.co.callalin.npaccount.store.NPStore;

public class NXPNXAds {

    /**
     * Event names passed to trackingAdsEvent; the purchase path sends the first one itself.
     */
    public static final String NXADS_EVENT_NAME_1ST_PURCHASE = "1ST_PURCHASE";
    public static final String NXADS_EVENT_NAME_NPSN_COMPLETE = "NPSN_COMPLETE";

    /**
     * The static method names below are matched by name and exact parameter types against this
     * class at call time.
     */
    private static final String NXADS_WRAPPER_CLASS_NAME = "com.callalin.platform.nxads.NXAdsWrapper";
    private static final String NXADS_WRAPPER_METHOD_SET_USER_ID = "setUserID";
    private static final String NXADS_WRAPPER_METHOD_TRACKING_EVENT = "trackingEvent";
    private static final String NXADS_WRAPPER_METHOD_TRACKING_PURCHASE = "trackingPurchase";

    public static void setUserId(final String userId) {
        // A null or empty user id never reaches the wrapper.
        if (NXStringUtil.isNullOrEmpty(userId)) return;

        final Class nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null) return;
        invokeStaticMethod(
            nxAdsWrapperClass,
            NXADS_WRAPPER_METHOD_SET_USER_ID,
            new Class[]{String.class},
            userId
        );
    }

    public static void trackingAdsEvent(final Context context, final String eventName) {
        if (context == null || NXStringUtil.isNullOrEmpty(eventName)) return;

        final Class nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null) return;
        invokeStaticMethod(
            nxAdsWrapperClass,
            NXADS_WRAPPER_METHOD_TRACKING_EVENT,
            new Class[]{Context.class, String.class},
            context, eventName
        );
    }

    public static void trackingAdsPurchase(final Context context, final NXToyResult result) {
        if (context == null || result == null) return;

        final Class nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null) return;

        // Only successful results continue, and a successful result is then treated as an
        // NXToyBillingResult.
        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) return;
        final List<NXToyBillingTransaction> billingTransactions = ((NXToyBillingResult)result).result.billingTransactions;
        if(billingTransactions == null || billingTransactions.isEmpty()) return;
        // Sent once per call, for any non-empty transaction list, before any product lookup
        // completes.
        trackingAdsEvent(context, NXADS_EVENT_NAME_1ST_PURCHASE);

        // 구매 성공 시 결제 id로 상품 검색
        for(final NXToyBillingTransaction transaction: billingTransactions){
            // All product ids of one transaction go in one store request; stampId is captured so
            // the async callback reports the right transaction.
            final List<String> productIdList = new ArrayList<>();
            for (NXPPaymentProduct paid : transaction.products) productIdList.add(paid.productId);
            final String stampId = transaction.stampId;
            new NPStore().requestProduct(context, productIdList, answer -> {
                    final NXToyRequestProductsResult productsResult = (NXToyRequestProductsResult) answer;
                    // A failed lookup or an empty product list reports nothing for this
                    // transaction.
                    if(productsResult.errorCode != NXToyErrorCode.SUCCESS.getCode() || productsResult.result.products.isEmpty()) return null;
                    // Only the first returned product is reported, even when the transaction held
                    // several.
                    final NXToyBillingProduct product = productsResult.result.products.get(0);
                    final String productId = product.productId;
                    // Micros are millionths of the currency unit, e.g. 1_990_000 becomes 1.99.
                    final double priceValue = product.priceAmountMicros / 1_000_000.0;
                    final String currencyCode = product.priceCurrencyCode;
                    // The type array must match the wrapper's signature exactly, including
                    // primitive double rather than Double.
                    invokeStaticMethod(
                        nxAdsWrapperClass,
                        NXADS_WRAPPER_METHOD_TRACKING_PURCHASE,
                        new Class[]{Context.class, String.class, double.class, String.class, String.class},
                        context, productId, priceValue, currencyCode, stampId
                    );

                    return null;
                });
        }
    }

    private static Class<?> getNXAdsWrapperClass() {
        try {
            // The lookup uses this class's own loader, so the wrapper must be visible to it.
            return Class.forName(NXADS_WRAPPER_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            //SDK 가 없는 경우
        }
        return null;
    }

    private static void invokeStaticMethod(@NonNull Class<?> clazz, @NonNull String methodName, Class<?>[] methodClasses, Object... args){
        try {
            Method method;
            method = clazz.getMethod(methodName, methodClasses);
            // A null receiver is used because the target is static; an exception thrown inside the
            // wrapper arrives wrapped in InvocationTargetException and is only logged.
            method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            ToyLog.d("NoSuchMethodException : " + methodName);
        } catch (IllegalAccessException e) {
            ToyLog.d("IllegalAccessException : " + methodName);
        } catch (InvocationTargetException e) {
            ToyLog.d("InvocationTargetException : " + methodName);
        }
    }
}
