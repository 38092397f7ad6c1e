package kr.co.callalin.npaccount.livestream;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.callalin.platform.inface.livestream.NXPLivestreamAndroid;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Livestream: enterToy turns it on as the service says; the game subscribes through NPAccount and gets events. */
@RunWith(RobolectricTestRunner.class)
public class SocialLivestreamTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void enterToy(int useIM) {
        host.server.serviceInfo().getAsJsonObject("livestreamUsage").addProperty("useIM", useIM);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @Test
    public void subscribedStreamsAndSdkTargetsDeliverEventsOnTheMainThread() {
        enterToy(1);
        NPAccount account = NPAccount.getInstance();
        AtomicBoolean onMain = new AtomicBoolean();

        assertEquals(1, account.notifyConnectGameLivestream("world-1", "channel-1"));
        NPLivestreamEventResult event = ExampleHost.await(done -> {
            account.registerLivestreamEvent("game", result -> {
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                done.accept(result);
            });
            assertEquals(1, account.subscribeLivestream("guild-7", "{\"guildId\":7}"));
        });
        assertEquals("guild-7", event.getResult().getEventName());
        assertEquals("{\"guildId\":7}", event.getResult().getBody());
        assertTrue(onMain.get());
        assertEquals(1, account.unsubscribeLivestream("guild-7", "{}"));

        NPLivestreamEventResult target = ExampleHost.await(done -> {
            account.registerLivestreamSdkTargetEvent("lorralor", done::accept);
            assertEquals(1, account.subscribeLivestreamSdkTarget("lorralor"));
        });
        assertEquals("im::sdk_event::lorralor", target.getResult().getEventName());
        account.registerLivestreamEvent("game", null);
        account.registerLivestreamSdkTargetEvent("lorralor", null);
    }

    @Test
    public void anErrorFromTheModuleReconnectsInsteadOfReachingTheGame() throws Exception {
        enterToy(1);
        NPAccount account = NPAccount.getInstance();
        AtomicBoolean delivered = new AtomicBoolean();
        account.registerLivestreamEvent("game", result -> delivered.set(true));

        // the native module's part: it reports an error event
        Method callback = NXPLivestreamAndroid.class.getDeclaredMethod("liveStreamEventCallbackFunc", String.class, String.class);
        callback.setAccessible(true);
        callback.invoke(NXPLivestreamAndroid.INSTANCE, "sdk::error", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(delivered.get());
        assertEquals(1, NXPLivestreamAndroid.INSTANCE.IsActive());
        account.registerLivestreamEvent("game", null);
    }

    @Test
    public void withLivestreamOffEveryCallAnswersFailure() {
        enterToy(0);
        NPAccount account = NPAccount.getInstance();

        assertEquals(0, account.notifyConnectGameLivestream("world-1", "channel-1"));
        assertEquals(0, account.subscribeLivestream("guild-7", "{}"));
        assertEquals(0, account.unsubscribeLivestream("guild-7", "{}"));
        assertEquals(0, account.subscribeLivestreamSdkTarget("lorralor"));
    }
}
