package kr.co.callalin.npaccount;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.ExampleHost;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.services.NXPService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the game starts the SDK through NPAccount, as the example game does. */
@RunWith(RobolectricTestRunner.class)
public class NPAccountStartTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private NXPToyInitialInfoResult enterToy() {
        return ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @Test
    public void startLoadsTheServiceInfoTheServerSent() {
        host.server.setUseSimpleSignUp(true);

        NXPToyInitialInfoResult result = enterToy();

        // loaded; with nobody signed in yet the code answers that the user must sign in
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), result.errorCode);
        assertNull(result.result.maintenanceData);
        assertTrue(NXPService.getInstance().isLoaded());
        assertTrue(NXPService.getInstance().useSimpleSignUp());
    }

    @Test
    public void startWithASignedInUserSucceeds() {
        host.signIn();
        try {
            NXPToyInitialInfoResult result = enterToy();

            assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        } finally {
            NXToySessionManager.getInstance().onUpdateUser(null);
        }
    }

    @Test
    public void startUnderMaintenanceCarriesTheMaintenanceData() {
        host.server.setMaintenance(true);

        NXPToyInitialInfoResult result = enterToy();

        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), result.errorCode);
        assertNotNull(result.result.maintenanceData);
    }

    // its own sandbox (another instrumentation), whose singletons start empty as in a new process: the game has just
    // made the facade, and nothing else of the SDK is made yet
    @Test
    @Config(instrumentedPackages = "kr.co.callalin.npaccount")
    public void checkMaintenanceBeforeEnterToyAndLoginIsRefusedWithTheLocalesText() {
        NXPCheckMaintenanceResult result = ExampleHost.await(done ->
                NPAccount.getInstance().checkMaintenance("server-1", (NXPCheckMaintenanceListener) done::accept));

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), result.errorCode);
        assertEquals("Failed to get the user information. Please sign in again.", result.errorText);
    }
}
