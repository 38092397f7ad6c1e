package com.callalin.platform.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.PushJobs;
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService;
import standin.ToyServerStandIn;
import com.unity3d.player.UnityPlayer;

/** A push arrives: the OS hands the message to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The app's process as the OS reports it: in the foreground or not. */
    public static void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    public static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1000@fcm.googleapis.com").setMessageId("m-1");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    public static Notification awaitNotification(long timeoutMillis) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (notification.getGroup() == null || !notification.getGroup().endsWith("_summary")) return notification;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public static List<ToyServerStandIn.Received> awaitReceived(ToyServerStandIn server, String path) {
        long end = System.currentTimeMillis() + 10000;
        while (server.received(path).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.received(path);
    }

    @Test
    public void arrivingPushIsShownWithItsButtonsAndAcked() {
        setForeground(false);
        NPFirebaseMessagingService service = Robolectric.setupService(NPFirebaseMessagingService.class);

        service.onMessageReceived(message("senderNPSN", "77", "pushId", "p-1", "subject", "Event", "body", "Come back",
                "buttons", "[{\"name\":\"Open\",\"action\":1,\"url\":\"https://example.com/e\"},{\"name\":\"Later\",\"action\":0},"
                        + "{\"name\":\"Play\",\"action\":5}]"));

        Notification notification = awaitNotification(10000);
        assertNotNull(notification);
        Bundle extras = notification.extras;
        assertEquals("Event", String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Come back", String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)));
        // the button without an action is left out
        assertEquals(2, notification.actions.length);
        assertEquals("Open", String.valueOf(notification.actions[0].title));
        // the game declares no launcher: launching it is left out, the tap still reaches the SDK
        assertEquals(1, shadowOf(notification.actions[1].actionIntent).getSavedIntents().length);

        List<ToyServerStandIn.Received> acks = awaitReceived(host.server, "/sdk/push/ack");
        assertEquals(1, acks.size());
        assertTrue(acks.get(0).body, acks.get(0).body.contains("\"pushId\":\"p-1\""));
    }

    @Test
    @Config(shadows = ShadowUnityGame.class, instrumentedPackages = "com.callalin.core_ktx.core.android")
    public void unityGameInTheForegroundGetsThePushAsJson() {
        setForeground(true);
        UnityPlayer.sent.clear();
        NPFirebaseMessagingService service = Robolectric.setupService(NPFirebaseMessagingService.class);

        service.onMessageReceived(message("senderNPSN", "77", "pushId", "p-2", "subject", "Raid", "extension", "{\"stage\":3}"));

        long end = System.currentTimeMillis() + 5000;
        while (UnityPlayer.sent.isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sent.size());
        String[] sent = UnityPlayer.sent.get(0);
        assertEquals("NPAccount", sent[0]);
        assertEquals("OnReceiveNotification", sent[1]);
        // the message's data, its extension string parsed into an object
        assertTrue(sent[2], sent[2].contains("\"pushId\":\"p-2\"") && sent[2].contains("\"extension\":{\"stage\":3}"));
        // a Unity game in the foreground shows no notification of its own
        assertEquals(null, awaitNotification(300));
    }

    @Test
    @Config(shadows = ShadowGooglePlay.Recognition.class, instrumentedPackages = "com.google.android.gms.location")
    public void aHeldPushIsShownAtTheTransitionThatMeetsItsConditionNotBefore() {
        Map<String, Object> answer = PushJobs.held(host, "on", "SPECIFIC_CHANGE_POINT",
                "[{\"before\":\"WALKING\",\"after\":\"STILL\"}]", new String[]{"RUNNING", "STILL", "WALKING", "STILL"});

        assertEquals("nothing shown", answer.get("onArrival"));
        assertEquals(Arrays.asList("RUNNING: nothing shown", "STILL: nothing shown", "WALKING: nothing shown", "STILL: shown: Raid"),
                answer.get("changes"));
        List<?> logs = (List<?>) answer.get("pushLog");
        assertEquals(1, logs.size());
        JsonObject log = JsonParser.parseString((String) logs.get(0)).getAsJsonObject().getAsJsonObject("TOY_PushLog");
        assertEquals(1, log.get("isactivitydetection").getAsInt());
        assertEquals("WALKING -> STILL", log.get("notificationactioninfo").getAsString());
    }
}
