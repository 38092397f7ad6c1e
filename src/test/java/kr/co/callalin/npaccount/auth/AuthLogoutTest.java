package kr.co.callalin.npaccount.auth;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.listener.NPListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Logout: the server ends the session, the device forgets it, and later calls that need it are refused. */
@RunWith(RobolectricTestRunner.class)
public class AuthLogoutTest {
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

    private static NXToyResult logout() {
        return ExampleHost.await(done -> NPAccount.getInstance().logout((NPListener) done::accept));
    }

    @Test
    public void logoutClearsTheSessionAndEndsTheToken() {
        // the SDK keeps its preferences for the process: a maintenance answer an earlier test left would be replayed
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        ToyLoginResult login = host.signIn();

        NXToyResult result = logout();

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
        assertNotEquals(login.result.npToken, host.server.account(login.result.npSN).npToken);
        NXPCheckMaintenanceResult later = ExampleHost.await(done ->
                NPAccount.getInstance().checkMaintenance("server-1", (NXPCheckMaintenanceListener) done::accept));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), later.errorCode);
    }

    @Test
    public void logoutWithoutASessionAnswersNotLoggedIn() {
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), logout().errorCode);
        assertEquals(0, host.server.received("/sdk/logoutSVC.nx").size());
    }

    @Test
    public void logoutSignsOutEvenWhenTheServerRefuses() {
        ToyLoginResult login = host.signIn();
        // the server already ended the session (e.g. from another device)
        host.server.account(login.result.npSN).npToken = "ended";

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout().errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }
}
