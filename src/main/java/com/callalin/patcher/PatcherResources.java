/*
 * Holds nothing; its private constructor only prevents creating instances.
 */
package com.callalin.patcher;

public final class PatcherResources {
    private PatcherResources() {
    }
}
