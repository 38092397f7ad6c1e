package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the user receives ad text messages (SMS) at the device's phone number.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetSmsEnabledResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public boolean isEnable;
    }
}
