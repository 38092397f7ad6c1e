package com.callalin.platform.ui.auth.turnstile;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.TurnstileJobs;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Turnstile check: a sign-in the server holds back for it goes through with the token of its page. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTurnstileTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static int code(Map<String, Object> answer) {
        return ((NXToyResult) answer.get("login")).errorCode;
    }

    @Test
    public void theLoginSelectorSignsInWithThePagesToken() {
        Map<String, Object> answer = TurnstileJobs.turnstile(host, "pass");

        assertTrue(answer.toString(), String.valueOf(answer.get("page")).contains("/security-check/turnstile?gid="));
        assertEquals(200, answer.get("status"));
        assertEquals(answer.toString(), 0, code(answer));
        assertNotNull(answer.get("guid"));
        // held back without a token, then sent again with the one the page gave
        List<ToyServerStandIn.Received> signIns = host.server.received("/sdk/signIn.nx");
        assertEquals(2, signIns.size());
        assertFalse(signIns.get(0).body.contains("cfToken"));
        String token = String.valueOf(answer.get("signal")).replaceAll(".*turnstile_token=", "");
        assertTrue(signIns.get(1).body, signIns.get(1).body.contains(token));
    }

    @Test
    public void aPageThatNeverReportsTimesOutAfter15sOneThatIsUpIsNotCutOff() {
        Map<String, Object> silent = TurnstileJobs.turnstile(host, "silent");
        assertEquals(silent.toString(), AuthErrorCode.TurnstilePageTimeout.value, code(silent));
        assertTrue(String.valueOf(silent.get("popup")).endsWith("(" + AuthErrorCode.TurnstilePageTimeout.value + ")"));
        assertNull(silent.get("guid"));

        Map<String, Object> late = TurnstileJobs.turnstile(host, "late");
        assertEquals(late.toString(), true, late.get("showingAfter15s"));
        assertEquals(late.toString(), 0, code(late));
    }

    @Test
    public void thePagesErrorFailsTheCheckAndLeavesTheUserSignedOut() {
        Map<String, Object> answer = TurnstileJobs.turnstile(host, "error");

        assertEquals(answer.toString(), AuthErrorCode.InsignTurnstileVerificationFail.value, code(answer));
        assertNull(answer.get("guid"));
        assertEquals(1, host.server.received("/sdk/signIn.nx").size());
    }
}
