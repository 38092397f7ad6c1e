package com.callalin.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPDevice;
import com.callalin.core.android.NXPDeviceListener;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.UUID;

/**
 * Device identifiers the SDK sends with its requests.
 */
public final class NXPDeviceUtil {
    /**
     * The id belongs to this app only (the App Set ID's app scope).
     */
    private static final int SCOPE_APP = 1;
    private static final String PREFERENCE_NAME = "NXPDeviceUtil";
    private static final String KEY_APP_SET_ID = "appSetId";

    private NXPDeviceUtil() {
    }

    /**
     * Finds this install's app set id (created once, then kept in the app's preferences), stores
     * it in NXPDevice for the request headers and tells the listener.
     */
    public static void processGetAppSetId(Context context, NXPDeviceListener listener) {
        if (context == null) {
            if (listener != null) {
                listener.onFailureGetAppSetId(NXToyErrorCode.INVALID_ARGS.getCode(), "context is null");
            }
            return;
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String appSetId = preferences.getString(KEY_APP_SET_ID, null);
        if (appSetId == null) {
            appSetId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_APP_SET_ID, appSetId).apply();
        }
        NXPDevice.getInstance().setAppSetIdInfo(SCOPE_APP, appSetId);
        if (listener != null) {
            listener.onSuccessGetAppSetId(SCOPE_APP, appSetId);
        }
    }
}
