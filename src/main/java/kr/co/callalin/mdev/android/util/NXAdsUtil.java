package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.lang.reflect.Method;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The advertising ID of the device. It is read through the Google Play services ads identifier
 * library when the game bundles it; without it the ID stays empty.
 */
public class NXAdsUtil {
    private static final String ADVERTISING_ID_CLIENT_CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private NXAdsUtil() {
    }

    /**
     * The ID stored by the last getAdvertisingIdAfterCaching, or "".
     */
    public static String getCachedAdvertisingId() {
        String advertisingId = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
        return advertisingId == null ? "" : advertisingId;
    }

    /**
     * Reads the ID on a background thread, stores it, and then calls the listener on the main
     * thread. The listener may be null.
     */
    public static void getAdvertisingIdAfterCaching(final Context context, @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            Object info = getAdvertisingIdInfo(applicationContext);
            String advertisingId = info == null ? null : (String) invoke(info, "getId");
            NXToyResult result;
            if (advertisingId != null) {
                NXToyCommonPreferenceController.getInstance().setAdvertisingId(advertisingId);
                result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "");
            } else {
                result = new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "advertising id is not available");
            }
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
            }
        }, "NXAdsUtil").start();
    }

    /**
     * Whether the user limited ad tracking. Blocks; call it off the main thread. false when unknown.
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        Object info = getAdvertisingIdInfo(context.getApplicationContext());
        Object limited = info == null ? null : invoke(info, "isLimitAdTrackingEnabled");
        return Boolean.TRUE.equals(limited);
    }

    @Nullable
    private static Object getAdvertisingIdInfo(Context context) {
        try {
            Class<?> clientClass = Class.forName(ADVERTISING_ID_CLIENT_CLASS_NAME);
            Method method = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            return method.invoke(null, context);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    private static Object invoke(Object target, String methodName) {
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
