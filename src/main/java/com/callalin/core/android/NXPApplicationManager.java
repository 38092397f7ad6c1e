package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Holds the host application's context. The game's facade sets it on start; the first time it is
 * set, the application callbacks registered with NXPApplicationLifeCycleManager run.
 */
public class NXPApplicationManager {

    private static final NXPApplicationManager instance = new NXPApplicationManager();

    @Nullable
    private volatile Context applicationContext;

    private NXPApplicationManager() {
    }

    public static NXPApplicationManager getInstance() {
        return instance;
    }

    @Nullable
    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(@Nullable Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean first = applicationContext == null;
        applicationContext = appContext;

        if (first && appContext instanceof Application) {
            Application application = (Application) appContext;
            NXPActivityLifecycleCallbackManager.getInstance().onApplicationCreated(application);
            NXPApplicationLifeCycleManager.getInstance().onApplicationCreated(application);
        }
    }
}
