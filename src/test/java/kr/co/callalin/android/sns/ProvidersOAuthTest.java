package kr.co.callalin.android.sns;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Google and Facebook sign-in through AppAuth, the game asking NPAccount, against the stand-in's identity server. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersOAuthTest {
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
    public void googleAndFacebookGiveTheUsersIdAndTokenAndTheSameUserComesBack() {
        Map<String, Object> google = ProvidersJobs.providerSignIn(host, "google", null);
        assertEquals(google.toString(), NXToyLoginType.LoginTypeGoogle.getValue(), google.get("loginType"));
        assertTrue(String.valueOf(google.get("authorizationUrl")).contains("client_id=" + ProvidersJobs.GOOGLE_CLIENT_ID));
        assertTrue(String.valueOf(google.get("redirect")).startsWith("example.game:/?code="));
        assertNotNull(google.get("providerUserId"));
        // Google's token is the ID token (a JWT)
        assertEquals(3, String.valueOf(google.get("accessToken")).split("\\.", -1).length);

        Map<String, Object> again = ProvidersJobs.providerSignIn(host, "google", null);
        assertEquals(google.get("providerUserId"), again.get("providerUserId"));

        Map<String, Object> facebook = ProvidersJobs.providerSignIn(host, "facebook", null);
        assertEquals(facebook.toString(), NXToyLoginType.LoginTypeFaceBook.getValue(), facebook.get("loginType"));
        assertTrue(String.valueOf(facebook.get("redirect")).startsWith(host.server.baseUrl() + "/auth/callback/facebook/v2/example-client.nx?code="));
        // Facebook answers its access token as the id, and the business token
        assertNotNull(facebook.get("providerUserId"));
        assertNotNull(facebook.get("businessToken"));
        assertNotEquals(google.get("providerUserId"), facebook.get("providerUserId"));
    }

    @Test
    public void aCancelledFlowGivesTheCancelCode() {
        Map<String, Object> answer = ProvidersJobs.providerSignIn(host, "google", "cancel");

        assertEquals(answer.toString(), NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer.get("errorCode"));
        assertTrue(String.valueOf(answer.get("errorText")).endsWith("(" + NXToyErrorCode.LOGIN_USER_CANCELED.getCode() + ")"));
    }
}
