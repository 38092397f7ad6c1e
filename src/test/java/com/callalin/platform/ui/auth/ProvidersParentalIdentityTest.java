package com.callalin.platform.ui.auth;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.ProvidersJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Parental identity verification: the InSign page's ToyNative answer gives the key; leaving or a guest fails. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersParentalIdentityTest {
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
    public void thePagesAnswerGivesTheKey() {
        Map<String, Object> answer = ProvidersJobs.parentalIdentity(host, "apple", "ok");

        assertEquals(answer.toString(), 0, answer.get("login"));
        assertTrue(String.valueOf(answer.get("page")).contains("target=parent"));
        assertTrue(answer.toString(), String.valueOf(answer.get("iivKey")).startsWith("iiv-"));
    }

    @Test
    public void leavingThePageOrAGuestFails() {
        Map<String, Object> left = ProvidersJobs.parentalIdentity(host, "apple", "cancel");
        assertEquals(left.toString(), AuthErrorCode.VerifyParentalIdentityCancel.value, left.get("errorCode"));

        NXToySessionManager.getInstance().onUpdateUser(null);
        Map<String, Object> guest = ProvidersJobs.parentalIdentity(host, "guest", null);
        assertEquals(guest.toString(), AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, guest.get("errorCode"));
    }
}
