package com.callalin.core.requestpostman;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts Bolt requests so that a request of the same class and key that is already on its way is
 * not sent again: later callers wait for the answer of the first one and all get that answer.
 */
public class NXPBoltRequestPostmanCache {
    private final Map<String, List<NXToyRequestListener>> pendingListeners = new HashMap<>();

    public static NXPBoltRequestPostmanCache getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXPBoltRequestPostmanCache instance = new NXPBoltRequestPostmanCache();
    }

    public void postRequest(@NonNull NXToyBoltRequest request, @NonNull String key, @NonNull NXToyRequestListener listener) {
        final String pendingKey = request.getClass().getName() + ":" + key;
        synchronized (pendingListeners) {
            List<NXToyRequestListener> listeners = pendingListeners.get(pendingKey);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }
            listeners = new ArrayList<>();
            listeners.add(listener);
            pendingListeners.put(pendingKey, listeners);
        }

        NXToyRequestPostman.getInstance().postRequest(request, (NXToyResult result) -> {
            List<NXToyRequestListener> listeners;
            synchronized (pendingListeners) {
                listeners = pendingListeners.remove(pendingKey);
            }
            if (listeners == null) {
                return;
            }
            for (NXToyRequestListener waiting : listeners) {
                waiting.onComplete(result);
            }
        });
    }
}
