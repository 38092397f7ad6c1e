package com.callalin.core.android;

/**
 * Answer of an App Set ID lookup.
 */
public interface NXPDeviceListener {
    void onSuccessGetAppSetId(int scope, String id);

    void onFailureGetAppSetId(int errorCode, String errorMessage);
}
