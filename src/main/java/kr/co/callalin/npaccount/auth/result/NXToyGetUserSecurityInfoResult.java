package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Security settings of a member (second factor) from /sdk/getUserSecurityInfo.nx.
 */
public class NXToyGetUserSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * Values of securityState. HIDE means the member's session is hidden and is signed out.
     */
    public enum SecurityState {
        HIDE(0),
        ARENA_OTP_USER(1),
        ARENA_SMS_USER(2),
        ARENA_TRUSTED_DEVICE_USER(3),
        ARENA_EMAIL_USER(4);

        public final int value;

        SecurityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class ResultSet extends NXClassInfo {
        public String guid;
        public String memberId;
        public int    memberType;
        public int    securityState;
        public String securityId;
    }
}
