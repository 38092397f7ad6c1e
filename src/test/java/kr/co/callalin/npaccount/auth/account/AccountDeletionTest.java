package kr.co.callalin.npaccount.auth.account;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.AccountJobs;
import example.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Account deletion from NPAccount.deleteAccount: the confirmation, the server's deletion and the sign-out. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountDeletionTest {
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
    public void confirmingDeletesTheGlobalAccountAndSignsOut() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.deleteAccount(host, new String[] {"press", "OK"});

        assertEquals(0, ((NXToyResult) out.get("result")).errorCode);
        assertEquals(1, host.server.received("/sdk/deleteAccount.nx").size());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), out.get("sessionType"));
    }

    @Test
    public void cancellingKeepsTheAccountAndTheSession() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.deleteAccount(host, new String[] {"press", "Cancel"});

        assertEquals(AuthErrorCode.UnregisterNexonAccountCancel.value, ((NXToyResult) out.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/deleteAccount.nx").isEmpty());
        assertEquals(NXToyLoginType.LoginTypeEmail.getValue(), out.get("sessionType"));
    }

    @Test
    public void aServiceWithoutDeletionAnswersNotSupportedWithoutAsking() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.deleteAccount(host, new String[] {"local"});

        assertEquals(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, ((NXToyResult) out.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/getJoinServiceListByNpsn.nx").isEmpty());
    }
}
