package com.callalin.platform.ui.auth.provider.line;

import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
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
import static org.junit.Assert.assertTrue;

/** LINE's web login in the SDK's web dialog: LINE's page, the game server's callback, the app's scheme. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersLineTest {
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
    public void theCallbacksAnswerSignsTheLineUserInAndAnUnknownCodeFails() {
        Map<String, Object> failed = ProvidersJobs.loginWithProvider(host, "line", "fail");
        Map<String, Object> signedIn = ProvidersJobs.loginWithProvider(host, "line", null);

        assertEquals(failed.toString(), NXToyErrorCode.LINE_LOGIN_FAILED.getCode(), ((ToyLoginResult) failed.get("login")).errorCode);
        Uri page = Uri.parse((String) signedIn.get("url"));
        assertEquals("/access.line.me/oauth2/v2.1/authorize", page.getPath());
        assertEquals("example-line-channel", page.getQueryParameter("client_id"));
        assertEquals(host.server.baseUrl() + "/auth/callback/line.nx", page.getQueryParameter("redirect_uri"));
        assertTrue(String.valueOf(signedIn.get("pageAnswer")).startsWith("nexonlineauth://" + host.activity.getPackageName() + "/complete?"));
        ToyLoginResult login = (ToyLoginResult) signedIn.get("login");
        assertEquals(signedIn.toString(), 0, login.errorCode);
        assertEquals(Uri.parse((String) signedIn.get("pageAnswer")).getQueryParameter("userId"), login.result.memberId);
        assertEquals(NXToyLoginType.LoginTypeLine.getValue(), signedIn.get("sessionType"));
        assertEquals(false, signedIn.get("showing"));
    }
}
