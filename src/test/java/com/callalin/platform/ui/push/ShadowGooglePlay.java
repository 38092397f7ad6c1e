package com.callalin.platform.ui.push;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/**
 * A device with Google Play services, whose Firebase messaging hands out the token in {@link #token}: what the
 * SDK meets on a phone, with no Google server behind it.
 */
public final class ShadowGooglePlay {
    public static volatile String token = "fcm-token-2";

    private ShadowGooglePlay() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        private static FirebaseMessaging instance;

        @Implementation
        public static synchronized FirebaseMessaging getInstance() {
            if (instance == null) {
                try {
                    Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                    unsafeField.setAccessible(true);
                    Object unsafe = unsafeField.get(null);
                    instance = (FirebaseMessaging) unsafe.getClass().getMethod("allocateInstance", Class.class)
                            .invoke(unsafe, FirebaseMessaging.class);
                    // made without its constructor, so its shadow is attached by hand
                    Field shadow = FirebaseMessaging.class.getDeclaredField("__robo_data__");
                    shadow.setAccessible(true);
                    shadow.set(instance, new Messaging());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return instance;
        }

        @Implementation
        public Task<String> getToken() {
            return Tasks.forResult(token);
        }
    }
}
