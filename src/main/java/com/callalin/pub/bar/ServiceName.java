package com.callalin.pub.bar;

/**
 * The services of the patch API host; getPath() is the path segment before the API version.
 */
enum ServiceName {
    PATCH("patch");

    private final String path;

    ServiceName(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }
}
