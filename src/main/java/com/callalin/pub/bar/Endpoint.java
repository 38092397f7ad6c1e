/*
 * Fixed path segments for patch server requests; each constant's toString returns its segment,
 * which PatchRequest appends to the request URL.
 */
package com.callalin.pub.bar;

enum Endpoint implements UrlPart {
    VERSION_CHECK("version-check"),
    STATIC_VERSION_CEHCK("version-check.json"),
    GROUP("group/group-data.json"),
    REPORT("report"),
    SDK_CONFIG("sdk-config.json"),
    STATIC_RESOURCE("static-resource");

    private String label;

    Endpoint(String s) {
        label = s;
    }

    @Override
    public String toString() {
        return label;
    }
}
