package com.callalin.core.android;

/**
 * The legacy package's access to the device's App Set ID, kept in core_ktx's NXPDevice.
 */
public class NXPDevice {

    private static final NXPDevice instance = new NXPDevice();

    private NXPDevice() {
    }

    public static NXPDevice getInstance() {
        return instance;
    }

    /**
     * @return the App Set ID scope, -1 until an ID was looked up
     */
    public int getAppSetIdScope() {
        return com.callalin.core_ktx.core.android.NXPDevice.INSTANCE.getAppSetScope();
    }

    /**
     * @return the App Set ID, "" until one was looked up
     */
    public String getAppSetId() {
        return com.callalin.core_ktx.core.android.NXPDevice.INSTANCE.getAppSetId();
    }

    public void setAppSetIdInfo(int scope, String id) {
        com.callalin.core_ktx.core.android.NXPDevice.INSTANCE.setAppSetIdInfo(scope, id);
    }
}
