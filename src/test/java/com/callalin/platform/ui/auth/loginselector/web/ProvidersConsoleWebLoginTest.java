package com.callalin.platform.ui.auth.loginselector.web;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.ProvidersJobs;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The console web login: the page's redirect with a web ticket signs in; its other-login link shows the selector. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersConsoleWebLoginTest {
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

    @Test
    public void theWebTicketSignsInTheConsoleAccount() {
        Map<String, Object> answer = ProvidersJobs.consoleWebLogin(host, "xbox", "player");

        assertTrue(answer.toString(), String.valueOf(answer.get("page")).contains("/auth-selector?gid="));
        // the SDK's activity opened the page in this phone's browser
        assertEquals("example.browser", answer.get("browser"));
        assertTrue(String.valueOf(answer.get("redirect")).contains("://signinresult?web_ticket="));
        ToyLoginResult login = (ToyLoginResult) answer.get("login");
        assertEquals(answer.toString(), 0, login.errorCode);
        assertEquals(NXToyLoginType.LoginTypeXbox.getValue(), answer.get("sessionType"));
    }

    @Test
    public void theOtherLoginLinkShowsTheSelectorAndLeavingCancels() {
        Map<String, Object> other = ProvidersJobs.consoleWebLogin(host, "nexonlogin", null);
        assertEquals(other.toString(), true, other.get("loginSelector"));
        assertNull(other.get("login"));
    }

    @Test
    public void leavingThePageCancels() {
        Map<String, Object> left = ProvidersJobs.consoleWebLogin(host, "cancel", null);
        assertEquals(left.toString(), AuthErrorCode.UserCancel.value, ((NXToyResult) left.get("login")).errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }
}
