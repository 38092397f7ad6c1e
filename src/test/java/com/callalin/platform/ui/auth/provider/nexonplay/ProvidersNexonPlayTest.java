package com.callalin.platform.ui.auth.provider.nexonplay;

import android.net.Uri;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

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

/** The app-to-app login: the sign-in app answers on the game's callback scheme, through the callback activity. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersNexonPlayTest {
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
    public void theSignInAppsAnswerSignsInAndItsErrorIsTheUsersCancel() {
        Map<String, Object> cancelled = ProvidersJobs.loginWithProvider(host, "nexonplay", "cancel");
        Map<String, Object> signedIn = ProvidersJobs.loginWithProvider(host, "nexonplay", null);

        assertEquals(cancelled.toString(), AuthErrorCode.UserCancel.value, ((ToyLoginResult) cancelled.get("login")).errorCode);
        Uri asked = Uri.parse((String) signedIn.get("asked"));
        assertEquals(host.activity.getPackageName() + ".nexonplaylogin", asked.getQueryParameter("callbackScheme"));
        assertEquals("1000", asked.getQueryParameter("gid"));
        ToyLoginResult login = (ToyLoginResult) signedIn.get("login");
        assertEquals(signedIn.toString(), 0, login.errorCode);
        assertEquals(Uri.parse((String) signedIn.get("answered")).getQueryParameter("requestId"), login.result.memberId);
        assertEquals(NXToyLoginType.LoginTypeNexonPlay.getValue(), signedIn.get("sessionType"));
    }

    @Test
    public void withoutTheAppThePlayerIsSentToItsStorePage() {
        Map<String, Object> noApp = ProvidersJobs.loginWithProvider(host, "nexonplay", "no-app");

        assertEquals(noApp.toString(), true, noApp.get("popup"));
        assertEquals(AuthErrorCode.NoActionRequired.value, ((ToyLoginResult) noApp.get("login")).errorCode);
    }
}
