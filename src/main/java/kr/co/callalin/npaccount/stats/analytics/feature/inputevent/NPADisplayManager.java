package kr.co.callalin.npaccount.stats.analytics.feature.inputevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Follows which activity is on screen and its orientation; updates run on the analytics thread.
 */
public class NPADisplayManager {

    private static final NPADisplayManager INSTANCE = new NPADisplayManager();

    private boolean registered;

    public static NPADisplayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerScreenEvents(Application application, Context context, Handler handler) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                String screen = activity.getClass().getSimpleName();
                handler.post(() -> {
                    NPADisplayEventInfo.getInstance().setCurrentScreen(screen);
                    NPADisplayEventInfo.getInstance().loadOrientation(context);
                });
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
