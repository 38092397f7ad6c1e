package kr.co.callalin.android.sns.nxarena;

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
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import static org.junit.Assert.assertEquals;

/** The Arena account's form: its e-mail and password sign in; the wrong password or the close control do not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersArenaTest {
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
    public void theFormSignsTheArenaAccountInAndTheServerTellsAWrongPassword() {
        Map<String, Object> first = ProvidersJobs.loginWithProvider(host, "arena", "player@example.com secret");
        Map<String, Object> wrong = ProvidersJobs.loginWithProvider(host, "arena", "player@example.com guess");
        Map<String, Object> closed = ProvidersJobs.loginWithProvider(host, "arena", "cancel");

        ToyLoginResult login = (ToyLoginResult) first.get("login");
        assertEquals(first.toString(), 0, login.errorCode);
        assertEquals("player@example.com", login.result.memberId);
        assertEquals(NXToyLoginType.LoginTypeNXArena.getValue(), first.get("sessionType"));
        assertEquals(false, first.get("showing"));
        assertEquals(wrong.toString(), NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID.getCode(), ((ToyLoginResult) wrong.get("login")).errorCode);
        assertEquals(closed.toString(), NUIArena.CODE_CLOSE_CLICK, ((ToyLoginResult) closed.get("login")).errorCode);
    }
}
