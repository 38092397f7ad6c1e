package kr.co.callalin.mdev.android.util;

import android.content.Context;

import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;

/**
 * Carrier codes and phone number of the device; the work is done by NXPTelephonyUtil.
 */
public class NXTelephonyUtil {
    private NXTelephonyUtil() {
    }

    public static String getMcc(Context context) {
        return NXPTelephonyUtil.INSTANCE.getMcc(context);
    }

    public static String getMnc(Context context) {
        return NXPTelephonyUtil.INSTANCE.getMnc(context);
    }

    public static String getPhoneNumber(Context context) {
        return NXPTelephonyUtil.INSTANCE.getPhoneNumber(context);
    }
}
