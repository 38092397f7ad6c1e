package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.ui.localpush.NUILocalPushService;
import com.callalin.platform.ui.push.NUINotificationOpenActivity;
import com.callalin.platform.ui.push.PushMessageTest;
import com.callalin.platform.ui.push.ShadowGooglePlay;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPushListener;
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService;
import kr.co.callalin.npaccount.push.NPNotificationReceiver;
import standin.ToyServerStandIn;

/**
 * Push jobs of the example game: the token, a push arriving (or held back for activity detection), tapping it, a
 * local push.
 */
public final class PushJobs {
    private PushJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // NPAccount.initializePush on this phone, which has Google Play services, for a guest signed in: the player
        // agrees to the SDK's notice and allows notifications, the SDK gets the device's token, and Firebase hands the
        // new token to the app's messaging service, which registers it at the stand-in
        jobs.put("pushInit", (host, in) -> {
            host.signIn();
            AtomicReference<String> result = new AtomicReference<>();
            NPAccount.getInstance().initializePush(true, (NPPushListener) (code, text) -> result.set(code + " " + text));
            WebJobs.idle();
            Map<String, Object> answer = new LinkedHashMap<>();
            PolicyJobs.pressShownDialog(answer, "pushInit", "permissionAgreeButton");
            PolicyJobs.answerPermissionRequest(host, answer, false);
            answer.put("result", ExampleHost.await(result));
            Robolectric.setupService(NPFirebaseMessagingService.class).onNewToken(ShadowGooglePlay.token);
            answer.put("registered", bodies(PushMessageTest.awaitReceived(host.server, "/sdk/push/token")));
            return answer;
        });
        // input: the token the OS hands the app (default fcm-token-1); signs in as a guest first
        jobs.put("pushToken", (host, in) -> {
            host.signIn();
            Robolectric.setupService(NPFirebaseMessagingService.class).onNewToken(in.length > 0 ? in[0] : "fcm-token-1");
            return bodies(PushMessageTest.awaitReceived(host.server, "/sdk/push/token"));
        });
        // input: key=value pairs of the push's data (subject, body, buttons, isForeground ...); the app in the background
        jobs.put("pushReceive", (host, in) -> {
            Notification notification = receive(in);
            Map<String, Object> answer = describe(notification);
            answer.put("ack", bodies(PushMessageTest.awaitReceived(host.server, "/sdk/push/ack")));
            return answer;
        });
        // pushHeld <on|off> <ALWAYS_CHANGE_POINT|SPECIFIC_CHANGE_POINT> <conditions JSON> [activity ...|timeout]: activity
        // detection asked for and granted, the game's switch on or off, a push marked useActivity=1 arriving, then the
        // device's activity changing to each activity given (WALKING, STILL ...), or the held push's alarm firing
        jobs.put("pushHeld", (host, in) -> held(host, in.length > 0 ? in[0] : "on", in.length > 1 ? in[1] : "ALWAYS_CHANGE_POINT",
                in.length > 2 ? in[2] : "[]", in.length > 3 ? java.util.Arrays.copyOfRange(in, 3, in.length) : new String[]{"WALKING"}));
        // input: the button's name to press (none: the push itself), then the push's data as in pushReceive
        jobs.put("pushTap", (host, in) -> {
            host.declareLauncher();
            String button = in.length > 0 && !in[0].contains("=") ? in[0] : null;
            Notification notification = receive(button == null ? in : java.util.Arrays.copyOfRange(in, 1, in.length));
            Map<String, Object> answer = new LinkedHashMap<>();
            if (button == null) {
                Intent open = shadowOf(notification.contentIntent).getSavedIntent();
                answer.put("opens", open.getComponent().getClassName());
                NPAccount.getInstance().onNewIntent(open);
                answer.put("click", bodies(PushMessageTest.awaitReceived(host.server, "/sdk/push/click")));
                return answer;
            }
            for (Notification.Action action : notification.actions) {
                if (!button.equals(String.valueOf(action.title))) continue;
                List<String> opened = new ArrayList<>();
                for (Intent intent : shadowOf(action.actionIntent).getSavedIntents()) {
                    opened.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData());
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NUINotificationOpenActivity.class.getName())) {
                        Robolectric.buildActivity(NUINotificationOpenActivity.class, intent).setup();
                    }
                }
                answer.put("opens", opened);
                answer.put("stillShown", PushMessageTest.awaitNotification(300) != null);
                return answer;
            }
            throw new IllegalArgumentException("no button " + button);
        });
        // input: the seconds until it is due (default 60), then its title and message
        jobs.put("localPush", (host, in) -> {
            int seconds = in.length > 0 ? Integer.parseInt(in[0]) : 60;
            String title = in.length > 1 ? in[1] : "Energy";
            String message = in.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(in, 2, in.length)) : "Your energy is full";
            NPAccount.getInstance().registerLocalPush("{\"notificationID\":1,\"title\":\"" + title + "\",\"message\":\"" + message
                    + "\",\"time\":{\"sec\":" + seconds + "},\"pushType\":1}");
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildIntentService(NUILocalPushService.class, started).create().handleIntent();
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("alarmInSeconds", Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0));
            // the alarm fires with the game in the background
            PushMessageTest.setForeground(false);
            new NPNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
            answer.put("shown", describe(PushMessageTest.awaitNotification(10000)));
            return answer;
        });
    }

    /**
     * A push held back for the device's activity: what was shown when it arrived and at each activity change (or at
     * its alarm), and the push logs the stand-in got.
     */
    public static Map<String, Object> held(ExampleHost host, String enable, String type, String conditions, String[] changes) {
        Map<String, Object> answer = new LinkedHashMap<>();
        NPAccount.getInstance().requestActivityDetection(type, conditions, null);
        WebJobs.idle();
        PolicyJobs.pressShownDialog(answer, "pushHeld", "permissionAgreeButton");
        PolicyJobs.answerPermissionRequest(host, answer, false);
        NPAccount.getInstance().setEnableActivityDetection("on".equals(enable));
        arrive(new String[]{"useActivity=1", "subject=Raid", "body=The boss is up"});
        answer.put("onArrival", shown(PushMessageTest.awaitNotification(1000)));
        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        for (String change : changes) {
            if ("timeout".equals(change)) {
                AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
                try {
                    if (alarm != null) alarm.operation.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                ShadowGooglePlay.Recognition.report(context, activityType(change));
            }
            seen.add(change + ": " + shown(PushMessageTest.awaitNotification(1000)));
        }
        answer.put("changes", seen);
        answer.put("pushLog", pushLogs(host, String.valueOf(answer).contains("shown:")));
        return answer;
    }

    /** The push logs (TOY_PushLog) at the analytics stand-in, once one has come if one is awaited. */
    private static List<String> pushLogs(ExampleHost host, boolean awaited) {
        List<String> logs = new ArrayList<>();
        long end = System.currentTimeMillis() + (awaited ? 10000 : 0);
        do {
            WebJobs.idle();
            for (String body : host.server.analytics()) {
                for (String line : body.split("\n")) if (line.contains("TOY_PushLog")) logs.add(line);
            }
        } while (logs.isEmpty() && System.currentTimeMillis() < end);
        return logs;
    }

    private static int activityType(String name) {
        try {
            return com.google.android.gms.location.DetectedActivity.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no activity " + name);
        }
    }

    /** The notification's title once shown (the shown ones are cleared), or "nothing shown". */
    private static String shown(Notification notification) {
        if (notification == null) return "nothing shown";
        ((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return "shown: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    private static Notification receive(String[] keyValues) {
        arrive(keyValues);
        Notification notification = PushMessageTest.awaitNotification(10000);
        if (notification == null) throw new IllegalStateException("no notification was shown");
        return notification;
    }

    /** A push with the data arrives, the game in the background. */
    private static void arrive(String[] keyValues) {
        List<String> data = new ArrayList<>(List.of("senderNPSN", "1", "pushId", "p-1", "subject", "Hello", "body", "A push"));
        for (String pair : keyValues) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                // a word of the value before (the input is split at spaces)
                data.set(data.size() - 1, data.get(data.size() - 1) + " " + pair);
                continue;
            }
            data.add(pair.substring(0, eq));
            data.add(pair.substring(eq + 1));
        }
        PushMessageTest.setForeground(false);
        RemoteMessage message = PushMessageTest.message(data.toArray(new String[0]));
        Robolectric.setupService(NPFirebaseMessagingService.class).onMessageReceived(message);
    }

    private static Map<String, Object> describe(Notification notification) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (notification == null) return answer;
        answer.put("title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        answer.put("text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        answer.put("channel", notification.getChannelId());
        List<String> buttons = new ArrayList<>();
        if (notification.actions != null) for (Notification.Action action : notification.actions) buttons.add(String.valueOf(action.title));
        answer.put("buttons", buttons);
        return answer;
    }

    private static List<String> bodies(List<ToyServerStandIn.Received> received) {
        List<String> bodies = new ArrayList<>();
        for (ToyServerStandIn.Received request : received) bodies.add(request.body);
        return bodies;
    }
}
