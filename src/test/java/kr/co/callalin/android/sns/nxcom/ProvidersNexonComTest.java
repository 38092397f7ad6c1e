package kr.co.callalin.android.sns.nxcom;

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
import static org.junit.Assert.assertTrue;

/** The ID/password dialog: the server checks the ID and password; a refused pair keeps the dialog open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersNexonComTest {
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
    public void theIdAndPasswordSignInAndAWrongPasswordStaysInTheDialog() {
        Map<String, Object> signedIn = ProvidersJobs.loginWithProvider(host, "nxcom", "gamer01 secret");
        Map<String, Object> wrong = ProvidersJobs.loginWithProvider(host, "nxcom", "gamer01 guess");

        ToyLoginResult login = (ToyLoginResult) signedIn.get("login");
        assertEquals(signedIn.toString(), 0, login.errorCode);
        assertEquals("gamer01", login.result.memberId);
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), signedIn.get("sessionType"));
        assertEquals(true, signedIn.get("signInEnabled"));
        // refused: the server's text in the dialog, then closing it is the user's cancel
        assertTrue(wrong.toString(), String.valueOf(wrong.get("error")).length() > 0);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ((ToyLoginResult) wrong.get("login")).errorCode);
        assertEquals(false, wrong.get("showing"));
    }
}
