package kr.co.callalin.npaccount.security.device.result.model;

/**
 * This device's trusted-device status as the game sees it.
 */
public enum NXPTrustedDeviceStatus {
    UNKNOWN(0),
    REGISTERED(1),
    NOT_REGISTERED_ANY_DEVICE(2),
    NOT_REGISTERED_DEVICE(3),
    CAN_NOT_REGISTER_ANYMORE(4);

    private final int value;

    NXPTrustedDeviceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The status of the number; UNKNOWN for any other.
     */
    public static NXPTrustedDeviceStatus valueOf(int value) {
        for (NXPTrustedDeviceStatus status : values()) {
            if (status.value == value) return status;
        }
        return UNKNOWN;
    }
}
