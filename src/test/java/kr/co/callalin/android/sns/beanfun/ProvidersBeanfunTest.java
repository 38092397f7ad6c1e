package kr.co.callalin.android.sns.beanfun;

import com.callalin.core.auth.AuthErrorCode;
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

/** Beanfun: through its app when installed, else its login page; the token's Beanfun user signs in to one account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersBeanfunTest {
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
    public void theAppAndThePageSignTheSameBeanfunUserIn() {
        Map<String, Object> app = ProvidersJobs.loginWithProvider(host, "beanfun", null);
        Map<String, Object> web = ProvidersJobs.loginWithProvider(host, "beanfun", "web");

        assertTrue(app.toString(), String.valueOf(app.get("asked")).contains("\"gamaId\":\"example-beanfun-game\""));
        ToyLoginResult byApp = (ToyLoginResult) app.get("login");
        assertEquals(app.toString(), 0, byApp.errorCode);
        assertEquals(NXToyLoginType.LoginTypeBeanfun.getValue(), app.get("sessionType"));
        assertEquals(host.server.baseUrl() + "/openid.beanfun.com/Login?clientId=example-beanfun-game", web.get("url"));
        assertEquals(false, web.get("showing"));
        ToyLoginResult byPage = (ToyLoginResult) web.get("login");
        assertEquals(web.toString(), 0, byPage.errorCode);
        assertEquals(byApp.result.guid, byPage.result.guid);
    }

    @Test
    public void backingOutOfTheAppIsTheUsersCancel() {
        Map<String, Object> cancelled = ProvidersJobs.loginWithProvider(host, "beanfun", "cancel");

        assertEquals(cancelled.toString(), AuthErrorCode.UserCancel.value, ((ToyLoginResult) cancelled.get("login")).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), cancelled.get("sessionType"));
    }
}
