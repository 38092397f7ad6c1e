package com.callalin.core.android;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the resumed activities of the process and tells the observers when the first one
 * resumes (onResume) and when the last one pauses (onPause).
 */
public class NXPProcessLifecycleCallbackManager {

    private static final NXPProcessLifecycleCallbackManager instance = new NXPProcessLifecycleCallbackManager();

    private final CopyOnWriteArrayList<NXPProcessLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    private int resumedCount = 0;

    private final NXPActivityLifecycleCallbackAdapter activityCallback = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            resumedCount++;
            if (resumedCount == 1) {
                for (NXPProcessLifecycleObserver observer : observers) {
                    observer.onResume();
                }
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (resumedCount == 0) {
                return;
            }
            resumedCount--;
            if (resumedCount == 0) {
                for (NXPProcessLifecycleObserver observer : observers) {
                    observer.onPause();
                }
            }
        }
    };

    private NXPProcessLifecycleCallbackManager() {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityCallback);
    }

    public static NXPProcessLifecycleCallbackManager getInstance() {
        return instance;
    }

    public void addProcessLifecycleObserver(@NonNull NXPProcessLifecycleObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeProcessLifecycleObserver(@NonNull NXPProcessLifecycleObserver observer) {
        observers.remove(observer);
    }
}
