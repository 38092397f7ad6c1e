package com.callalin.platform.ui.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A device with Google Play services, whose Firebase messaging hands out the token in {@link #token} (null: fails), whose
 * activity recognition reports the transitions the device is told of ({@link Recognition#report}) to the
 * PendingIntent it was given, and whose Play Store hands out the review library's own stand-in
 * (FakeReviewManager): what the SDK meets on a phone, with no Google server behind it.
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

    @Implements(ActivityRecognition.class)
    public static class Recognition {
        /** The PendingIntent the app asked activity transitions to be sent to, if it asked. */
        public static volatile PendingIntent transitionUpdates;

        @Implementation
        public static ActivityRecognitionClient getClient(Activity activity) {
            return getClient((Context) activity);
        }

        @Implementation
        public static ActivityRecognitionClient getClient(Context context) {
            return (ActivityRecognitionClient) Proxy.newProxyInstance(ActivityRecognitionClient.class.getClassLoader(),
                    new Class<?>[]{ActivityRecognitionClient.class}, (proxy, method, args) -> {
                        if (method.getName().equals("requestActivityTransitionUpdates")) transitionUpdates = (PendingIntent) args[1];
                        if (method.getName().equals("removeActivityTransitionUpdates")) transitionUpdates = null;
                        return Tasks.forResult(null);
                    });
        }

        /** The device's activity changes to each type in turn (DetectedActivity's types): one report each. */
        public static void report(Context context, int... activityTypes) {
            for (int type : activityTypes) {
                List<ActivityTransitionEvent> events = new ArrayList<>();
                events.add(new ActivityTransitionEvent(type, ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                        SystemClock.elapsedRealtimeNanos()));
                Intent result = new Intent();
                SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(events), result,
                        "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
                try {
                    transitionUpdates.send(context, 0, result);
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Implements(ReviewManagerFactory.class)
    public static class Review {
        @Implementation
        public static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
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
            return token == null ? Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE")) : Tasks.forResult(token);
        }
    }
}
