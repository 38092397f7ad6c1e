package kr.co.callalin.npaccount.security;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.ngsx.NgsX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.security.ngsm.model.NPNgsInfo;
import kr.co.callalin.npaccount.security.ngsm.result.NPNgsResult;
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Game security: enterToy starts the bundled module; the game runs it and asks for its token through NPAccount. */
@RunWith(RobolectricTestRunner.class)
public class SocialGameSecurityTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static List<Object> answer(java.util.function.Consumer<callback.PolicyValidationCallback> call) {
        return ExampleHost.await(done -> call.accept((ok, response, message) -> done.accept(Arrays.asList(ok, response, message))));
    }

    @Test
    public void theStartedModuleRunsAndRefusesATokenToNobody() {
        NPAccount account = NPAccount.getInstance();

        List<Object> run = answer(callback -> account.runGameSecurity("content-1", "player", callback));
        account.onPauseGameSecurity();
        account.onResumeGameSecurity();
        NXPGetNgsmTokenResult token = ExampleHost.await(done -> account.getNgsmToken((NXPGetNgsmTokenListener) done::accept));

        assertEquals(true, run.get(0));
        // nobody is signed in: no token, whatever the module holds
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), token.errorCode);
    }

    @Test
    public void aSignedInUserGetsTheTokenOfTheRunningModule() {
        host.signIn();
        NPAccount account = NPAccount.getInstance();
        answer(callback -> account.runGameSecurity("content-1", "player", callback));

        NXPGetNgsmTokenResult token = ExampleHost.await(done -> account.getNgsmToken((NXPGetNgsmTokenListener) done::accept));

        assertEquals(0, token.errorCode);
        assertFalse(token.result.ngsmToken.isEmpty());
    }

    @Test
    public void ngsxInitializesRunsAndReportsDetections() {
        NPNgsx ngsx = new NPNgsx();

        List<Object> init = answer(callback -> ngsx.initialize(host.activity, 1000, callback));
        List<Object> run = answer(callback -> ngsx.run("npa-code", "guid-1", callback));
        NPNgsResult detected = ExampleHost.await(done -> {
            ngsx.setNgsDetect(done::accept);
            // the native library's part: it reports a detection
            NgsX.getInst().onDetectCallback("speed hack", false);
        });
        NXPGetNgsmTokenResult token = ExampleHost.await(done -> ngsx.getNgsToken(host.activity, done::accept));

        assertEquals(Arrays.asList(true, "0", "SUCCESS"), init);
        assertEquals(true, run.get(0));
        NPNgsInfo info = detected.getResult().getNgsInfo();
        assertEquals("speed hack", info.getMessage());
        assertTrue(info.isOK());
        assertEquals(NXToyErrorCode.NGSM_FEATURE_NOT_SUPPORTED.getCode(), token.errorCode);
    }

    @Test
    public void ngsxRefusesAGameCodeOfZero() {
        List<Object> init = answer(callback -> new NPNgsx().initialize(host.activity, 0, callback));

        assertFalse((Boolean) init.get(0));
        assertEquals("100", init.get(1));
    }

    @Test
    public void ngsxRefusesARunWithNoIdInAGameThatHandlesDetections() {
        DetectingGame game = Robolectric.buildActivity(DetectingGame.class).setup().get();
        NPNgsx ngsx = new NPNgsx();
        answer(callback -> ngsx.initialize(game, 1000, callback));

        List<Object> run = answer(callback -> ngsx.run("npa-code", "", callback));

        assertFalse((Boolean) run.get(0));
        assertEquals("200", run.get(1));
    }

    /** A game whose activity handles detections itself. */
    public static class DetectingGame extends Activity implements NgsX.DetectCallbackListener {
        @Override
        public void OnDetect(NgsX.Result e) {
        }
    }
}
