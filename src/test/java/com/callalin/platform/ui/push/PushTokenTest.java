package com.callalin.platform.ui.push;

import static com.callalin.platform.ui.push.PushMessageTest.awaitReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPushListener;
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService;
import standin.ToyServerStandIn;

/** The device's push token reaches the push server for the signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInPlayer() {
        host.signIn();
        String npToken = NXToySessionManager.getInstance().getSession().getNptoken();

        // the OS hands the app's messaging service its token
        Robolectric.setupService(NPFirebaseMessagingService.class).onNewToken("fcm-token-1");

        List<ToyServerStandIn.Received> registered = awaitReceived(host.server, "/sdk/push/token");
        assertEquals(1, registered.size());
        String body = registered.get(0).body;
        assertTrue(body, body.contains("\"pushToken\":\"fcm-token-1\"") && body.contains("\"npToken\":\"" + npToken + "\""));
        assertEquals("fcm-token-1", new NUIFcmUtil().getRegistrationToken(host.activity));
    }

    @Test
    @Config(shadows = {ShadowGooglePlay.Availability.class, ShadowGooglePlay.Messaging.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.messaging"})
    public void startingPushGetsTheDeviceToken() {
        // the notification permission was asked for before
        NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS});

        String answer = ExampleHost.await(done ->
                NPAccount.getInstance().initializePush(true, (NPPushListener) (code, text) -> done.accept(code + " " + text)));

        assertEquals("0 ", answer);
        assertEquals("fcm-token-2", new NUIFcmUtil().getRegistrationToken(host.activity));
    }

    @Test
    @Config(shadows = {ShadowGooglePlay.Availability.class, ShadowGooglePlay.Messaging.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.messaging"})
    public void startingPushWhenTheDeviceGetsNoTokenAnswersTheFailureOnce() {
        NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS});
        List<Integer> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowGooglePlay.token = null;
        try {
            NPAccount.getInstance().initializePush(true, (NPPushListener) (code, text) -> answers.add(code));
            settle();
        } finally {
            ShadowGooglePlay.token = "fcm-token-2";
        }

        assertEquals(java.util.Collections.singletonList(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.getCode()), answers);
    }

    /** Runs the main looper a while, so that requests under way are answered. */
    private static void settle() {
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void tokenIsSentAgainOnlyWhenTheLastRegistrationFailed() {
        NPFirebaseMessagingService service = Robolectric.setupService(NPFirebaseMessagingService.class);

        // before sign-in the push server refuses the token, and nothing is remembered
        service.onNewToken("fcm-token-3");
        assertEquals(1, awaitReceived(host.server, "/sdk/push/token").size());
        settle();

        host.signIn();
        service.onNewToken("fcm-token-3");
        settle();
        int sent = host.server.received("/sdk/push/token").size();
        assertTrue(sent >= 2);

        // registered now: the same token for the same player within a day is not sent again
        service.onNewToken("fcm-token-3");
        settle();
        assertEquals(sent, host.server.received("/sdk/push/token").size());
    }
}
