package kr.co.callalin.npaccount.security.device.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

/**
 * The trusted-device status when the settings screen closed; UNKNOWN on an error.
 */
public class NXPTrustedDeviceSettingsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPTrustedDeviceSettingsResult() {
    }

    public NXPTrustedDeviceSettingsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPTrustedDeviceSettingsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public NXPTrustedDeviceStatus status = NXPTrustedDeviceStatus.UNKNOWN;
    }
}
