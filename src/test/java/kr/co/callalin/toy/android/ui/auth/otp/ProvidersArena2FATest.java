package kr.co.callalin.toy.android.ui.auth.otp;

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

/** The Arena second factor: an Apple sign-in on an Arena service passes the code page before it signs in. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersArena2FATest {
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
    public void theRightCodeSignsInThroughTheVerifyScheme() {
        Map<String, Object> answer = ProvidersJobs.arena2FA(host, null);

        assertTrue(answer.toString(), String.valueOf(answer.get("codePage")).contains("/account/gamescale/verify-code?"));
        assertTrue(String.valueOf(answer.get("pageAnswer")).startsWith("gamescale://signin/arena/2fa/verify?mfaVerifyResultToken="));
        ToyLoginResult login = (ToyLoginResult) answer.get("login");
        assertEquals(answer.toString(), 0, login.errorCode);
        assertEquals(NXToyLoginType.LoginTypeApple.getValue(), answer.get("sessionType"));
    }

    @Test
    public void aWrongCodeOrAClosedPageLeavesTheUserSignedOut() {
        Map<String, Object> wrong = ProvidersJobs.arena2FA(host, "000000");
        assertEquals(wrong.toString(), AuthErrorCode.OTPInternalError.value, ((NXToyResult) wrong.get("login")).errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());

        Map<String, Object> closed = ProvidersJobs.arena2FA(host, "close");
        assertEquals(closed.toString(), AuthErrorCode.UserCancel.value, ((NXToyResult) closed.get("login")).errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }
}
