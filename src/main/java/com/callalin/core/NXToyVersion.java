/*
 * Holds the SDK version string sent as sdkVer inside the encrypted request params.
 */
package com.callalin.core;

public class NXToyVersion {

    public static final String VERSION = "1.6.14.3";

}
