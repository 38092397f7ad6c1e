package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core_ktx.core.android.NXPActivityResultManager;

/**
 * The legacy callers' door to NXPActivityResultManager: a callback registered for a request code is
 * called once, when the host activity forwards that request code's result.
 */
public class NPActivityResultManager {
    private static final NPActivityResultManager instance = new NPActivityResultManager();

    public static NPActivityResultManager getInstance() {
        return instance;
    }

    public void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        NXPActivityResultManager.INSTANCE.registerActivityResultCallback(requestCode,
                callback == null ? null : callback::onActivityResult);
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
