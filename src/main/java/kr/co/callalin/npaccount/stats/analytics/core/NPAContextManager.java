package kr.co.callalin.npaccount.stats.analytics.core;

import android.content.Context;

public class NPAContextManager {

    private static final NPAContextManager INSTANCE = new NPAContextManager();

    private Context context;

    public static NPAContextManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
