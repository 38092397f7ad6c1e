package kr.co.callalin.android.sns;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import example.ExampleHost;
import example.ProvidersJobs;
import kr.co.callalin.android.sns.apple.NXPAppleWebOAuth;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Apple's web sign-in in its web dialog, the test playing Apple's page served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersAppleTest {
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
    public void signInKeepsTheUserUntilSignOut() {
        Map<String, Object> answer = ProvidersJobs.providerSignIn(host, "apple", "player@example.com");

        assertEquals(answer.toString(), NXToyLoginType.LoginTypeApple.getValue(), answer.get("loginType"));
        assertTrue(String.valueOf(answer.get("url")).startsWith(host.server.baseUrl() + "/page/appleid/login/example-client.nx?bundleid="));
        assertEquals("player@example.com", answer.get("email"));
        assertNotNull(answer.get("providerUserId"));
        assertEquals(false, answer.get("showing"));
        NXPAppleWebOAuth apple = NXPProviderManager.getInstance().getAppleWebOAuthProvider();
        assertTrue(apple.isConnected());
        assertEquals(answer.get("providerUserId"), apple.getUserId());
        assertEquals("player@example.com", apple.getEmail());
        assertEquals(answer.get("accessToken"), apple.getAccessToken());

        apple.signOut();

        assertFalse(apple.isConnected());
        assertNull(apple.getUserId());
    }

    @Test
    public void cancelOnThePageGivesTheAppleCancelCodeAndASecondSignInCanFollow() {
        Map<String, Object> cancelled = ProvidersJobs.providerSignIn(host, "apple", "cancel");
        assertEquals(cancelled.toString(), NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), cancelled.get("errorCode"));
        assertEquals(false, cancelled.get("showing"));

        Map<String, Object> signedIn = ProvidersJobs.providerSignIn(host, "apple", "other@example.com");
        assertEquals(signedIn.toString(), "other@example.com", signedIn.get("email"));
    }
}
