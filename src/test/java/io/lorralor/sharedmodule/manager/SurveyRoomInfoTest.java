package io.lorralor.sharedmodule.manager;

import com.callalin.core.session.NXToySessionManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import example.SurveyJobs;
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The screen-share room of a remote command (getJanusRoomInfo), kept for the RTC client. */
@RunWith(RobolectricTestRunner.class)
public class SurveyRoomInfoTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // a fresh process: no enterToy answer kept from an earlier maintenance
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useScreenshot", 1);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        SurveyJobs.signIn(host);
        ToyServerStandIn.Account account = SurveyJobs.signedInAccount(host);
    }

    @After
    public void tearDown() {
        // signed out again: the SDK keeps its session for the process's life
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static Object[] roomInfo(String commandID) {
        return ExampleHost.await(done -> BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                (scope, cont) -> KmmRemoteAppTestNetwork.INSTANCE.callGetJanusRoomInfo(commandID,
                        (info, error) -> { done.accept(new Object[]{info, error}); return Unit.INSTANCE; }, cont)));
    }

    @Test
    public void theRoomOfACommandComesBackAndIsKept() {
        JsonObject room = SurveyPaths.of(host.server).openRoom("cmd-1");

        Object[] answer = roomInfo("cmd-1");

        assertNull(answer[1]);
        KmmJanusRoomInfo info = (KmmJanusRoomInfo) answer[0];
        assertEquals(room.get("pin").getAsString(), info.getPin());
        assertEquals(room.get("socketUrl").getAsString(), info.getSocketUrl());
        assertEquals(room.get("id").getAsLong(), info.getId());
        assertSame(info, KmmRemoteAppTestDataManager.INSTANCE.getJanusRoomInfo());
    }

    @Test
    public void aCommandWithoutARoomGivesTheServersErrorText() {
        Object[] answer = roomInfo("cmd-unknown");

        assertNull(answer[0]);
        assertEquals("no room for the command", ((Throwable) answer[1]).getMessage());
    }
}
