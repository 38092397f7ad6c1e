package com.callalin.core.android;

/**
 * Told when the app's process comes to the foreground (an activity resumes while none was) and
 * goes to the background (the last resumed activity pauses).
 */
public interface NXPProcessLifecycleObserver {
    void onResume();

    void onPause();
}
