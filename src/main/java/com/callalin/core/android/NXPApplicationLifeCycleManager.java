package com.callalin.core.android;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the registered callbacks once the application is known (NXPApplicationManager gets its
 * context). A callback added after that runs at once.
 */
public class NXPApplicationLifeCycleManager {

    public interface ApplicationLifecycleCallbacks {
        void onCreateApplication(Application application);
    }

    private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();

    private final CopyOnWriteArrayList<ApplicationLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    @Nullable
    private volatile Application application;

    private NXPApplicationLifeCycleManager() {
    }

    public static NXPApplicationLifeCycleManager getInstance() {
        return instance;
    }

    public void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        Application created = application;
        if (created != null) {
            callback.onCreateApplication(created);
        }
    }

    public void removeApplicationLifeCycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    void onApplicationCreated(@NonNull Application application) {
        this.application = application;
        for (ApplicationLifecycleCallbacks callback : callbacks) {
            callback.onCreateApplication(application);
        }
    }
}
