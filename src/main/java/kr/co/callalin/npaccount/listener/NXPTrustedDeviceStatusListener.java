package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;

/**
 * Told the result of NXPTrustedDevice's status request.
 */
public interface NXPTrustedDeviceStatusListener {
    void onResult(NXPTrustedDeviceStatusResult result);
}
