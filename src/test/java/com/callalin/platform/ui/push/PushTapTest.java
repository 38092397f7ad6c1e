package com.callalin.platform.ui.push;

import static com.callalin.platform.ui.push.PushMessageTest.awaitNotification;
import static com.callalin.platform.ui.push.PushMessageTest.awaitReceived;
import static com.callalin.platform.ui.push.PushMessageTest.message;
import static com.callalin.platform.ui.push.PushMessageTest.setForeground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import example.ExampleGameActivity;
import example.ExampleHost;
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService;
import standin.ToyServerStandIn;

/** The player taps a shown push, or one of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {
    private ExampleHost host;
    private Notification notification;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.declareLauncher();

        setForeground(false);
        Robolectric.setupService(NPFirebaseMessagingService.class).onMessageReceived(message(
                "senderNPSN", "77", "pushId", "p-9", "subject", "Event", "body", "Come back",
                "buttons", "[{\"name\":\"Open\",\"action\":1,\"url\":\"https://example.com/e\"}]"));
        notification = awaitNotification(10000);
        assertNotNull(notification);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tappingThePushOpensTheGameAndReportsTheClick() {
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ExampleGameActivity.class.getName(), open.getComponent().getClassName());

        // the running game gets the tap in its onNewIntent and hands it to the SDK
        NUIPush.Companion.getInstance().onNewIntent(RuntimeEnvironment.getApplication(), open);

        List<ToyServerStandIn.Received> clicks = awaitReceived(host.server, "/sdk/push/click");
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0).body, clicks.get(0).body.contains("\"pushID\":\"p-9\"") && clicks.get(0).body.contains("\"messageId\":\"m-1\""));
    }

    @Test
    public void tappingAWebLinkButtonOpensItsPageAndDismissesThePush() {
        Intent[] intents = shadowOf(notification.actions[0].actionIntent).getSavedIntents();
        // the page first, then the SDK's activity that handles the tap
        assertEquals(Intent.ACTION_VIEW, intents[0].getAction());
        assertEquals("https://example.com/e", String.valueOf(intents[0].getData()));
        assertEquals(NUINotificationOpenActivity.class.getName(), intents[1].getComponent().getClassName());

        Robolectric.buildActivity(NUINotificationOpenActivity.class, intents[1]).setup();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertTrue("the push is still shown", shown.getGroup() != null && shown.getGroup().endsWith("_summary"));
        }
    }

    @Test
    public void aSecondButtonTapReachesTheTapActivityStillOnTop() {
        ActivityController<NUINotificationOpenActivity> onTop = Robolectric.buildActivity(NUINotificationOpenActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntents()[1]).setup();
        Robolectric.setupService(NPFirebaseMessagingService.class).onMessageReceived(message(
                "senderNPSN", "77", "pushId", "p-10", "subject", "Event", "body", "Again",
                "buttons", "[{\"name\":\"Open\",\"action\":1,\"url\":\"https://example.com/f\"}]"));
        Notification again = awaitNotification(10000);
        assertNotNull(again);

        onTop.newIntent(shadowOf(again.actions[0].actionIntent).getSavedIntents()[1]);

        assertNull("the second push is still shown", awaitNotification(300));
    }
}
