package kr.co.callalin.npaccount.security.device.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

/**
 * This device's trusted-device status; UNKNOWN on an error.
 */
public class NXPTrustedDeviceStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPTrustedDeviceStatusResult() {
    }

    public NXPTrustedDeviceStatusResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPTrustedDeviceStatusResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public NXPTrustedDeviceStatus status = NXPTrustedDeviceStatus.UNKNOWN;
    }
}
