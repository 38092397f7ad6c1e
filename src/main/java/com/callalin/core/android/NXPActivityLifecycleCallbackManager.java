package com.callalin.core.android;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers activity lifecycle callbacks with the host application. Callbacks added before the
 * application is known are registered when it is.
 */
public class NXPActivityLifecycleCallbackManager {

    private static final NXPActivityLifecycleCallbackManager instance = new NXPActivityLifecycleCallbackManager();

    private final CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> pending = new CopyOnWriteArrayList<>();

    @Nullable
    private Application application;

    private NXPActivityLifecycleCallbackManager() {
    }

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return instance;
    }

    public synchronized void addActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(callback);
        } else if (!pending.contains(callback)) {
            pending.add(callback);
        }
    }

    public synchronized void removeActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        pending.remove(callback);
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    synchronized void onApplicationCreated(@NonNull Application application) {
        this.application = application;
        for (Application.ActivityLifecycleCallbacks callback : pending) {
            application.registerActivityLifecycleCallbacks(callback);
        }
        pending.clear();
    }
}
