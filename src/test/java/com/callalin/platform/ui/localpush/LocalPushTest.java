package com.callalin.platform.ui.localpush;

import static com.callalin.platform.ui.push.PushMessageTest.awaitNotification;
import static com.callalin.platform.ui.push.PushMessageTest.setForeground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import example.ExampleHost;
import kr.co.callalin.npaccount.push.NPNotificationReceiver;

/** The game schedules a local push by intent; the alarm fires and the push is shown. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private ExampleHost host;
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NUILocalPushService.Companion.clearLocalNotifications(app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void command(Intent intent) {
        Robolectric.buildIntentService(NUILocalPushService.class, intent).create().handleIntent();
    }

    private static Intent schedule(String json) {
        return new Intent().putExtra("command", NUILocalPushService.DISPATCH_COMMAND).putExtra("notification_data", json);
    }

    @Test
    public void scheduledLocalPushIsShownWhenItsAlarmFires() {
        command(schedule("{\"notificationID\":7,\"title\":\"Energy\",\"message\":\"Your energy is full\",\"meta\":\"m\","
                + "\"time\":{\"year\":0,\"month\":0,\"day\":0,\"hour\":1,\"minute\":0,\"sec\":0},\"pushType\":1}"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // due in an hour
        long inAnHour = System.currentTimeMillis() + 60 * 60 * 1000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour) < 60 * 1000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NPNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(7, fired.getIntExtra("id", -1));

        setForeground(false);
        new NPNotificationReceiver().onReceive(app, fired);

        Notification notification = awaitNotification(10000);
        assertNotNull(notification);
        assertEquals("Energy", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your energy is full", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(GNPersistent.INSTANCE.get(app, "7").getConfirmedNotification());
    }

    @Test
    public void cancelledLocalPushLosesItsAlarmAndIsNotShown() {
        command(schedule("{\"notificationID\":8,\"title\":\"T\",\"message\":\"M\",\"time\":{\"hour\":2},\"pushType\":1}"));
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        command(new Intent().putExtra("command", NUILocalPushService.CANCEL_COMMAND).putExtra("notification_id", 8));

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        setForeground(false);
        new NPNotificationReceiver().onReceive(app, fired);
        assertNull(awaitNotification(300));
    }
}
