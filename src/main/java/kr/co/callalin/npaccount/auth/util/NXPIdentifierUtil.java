package kr.co.callalin.npaccount.auth.util;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.UUID;

/**
 * Identifiers sent with the Nexon OTP security checks.
 */
public class NXPIdentifierUtil {
    private NXPIdentifierUtil() {
    }

    /**
     * A new identifier for one OTP authentication.
     */
    public static String generateOtpAuthIdentifier() {
        return UUID.randomUUID().toString();
    }

    /**
     * The identifier of this device installation, the same on every call.
     */
    public static String getOtpDeviceIdentifier(Activity activity) {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }
}
