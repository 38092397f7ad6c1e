package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;

/**
 * Told the result of NXPTrustedDevice's settings screen.
 */
public interface NXPTrustedDeviceSettingsListener {
    void onResult(NXPTrustedDeviceSettingsResult result);
}
