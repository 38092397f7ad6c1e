package com.callalin.core.android;

/**
 * The legacy package's name for the adapter in core_ktx: every callback has an empty body, so a
 * subclass overrides only the events it needs.
 */
public abstract class NXPActivityLifecycleCallbackAdapter
        extends com.callalin.core_ktx.core.android.NXPActivityLifecycleCallbackAdapter {
}
