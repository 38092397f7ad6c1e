package kr.co.callalin.npaccount.auth.account;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.KrpcJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A membership's deletion from NPAccount.deleteAccount in a Korean PC membership service: the confirmation, the
 * membership's unregister page and the status lookup that tells whether the membership is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountKrpcDeletionTest {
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
    public void deletingAtTheUnregisterPageDeletesTheMembershipAndSignsOut() {
        Map<String, Object> out = KrpcJobs.krpcDelete(host, new String[] {"delete"});

        assertEquals(0, ((NXToyResult) out.get("result")).errorCode);
        assertEquals(1, host.server.received("/membership/unregister").stream().filter(r -> r.method.equals("POST")).count());
        assertEquals(1, host.server.received("/sdk/getNexonUserStatus.nx").size());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), out.get("sessionType"));
    }

    @Test
    public void theMembershipStaysWhenTheUserCancelsOrLeavesThePageWithoutDeleting() {
        Map<String, Object> cancelled = KrpcJobs.krpcDelete(host, new String[] {"cancel"});

        assertEquals(AuthErrorCode.UnregisterNexonAccountCancel.value, ((NXToyResult) cancelled.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/getEncryptTokenByNexonSN.nx").isEmpty());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), cancelled.get("sessionType"));

        Map<String, Object> left = KrpcJobs.krpcDelete(host, new String[] {"close"});

        // the page closed, the status lookup still finds the membership
        assertEquals(AuthErrorCode.UnregisterNexonAccountFailed.value, ((NXToyResult) left.get("result")).errorCode);
        assertEquals(1, host.server.received("/sdk/getNexonUserStatus.nx").size());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), left.get("sessionType"));

        // the page closed, the status lookup blocked: nothing tells that the membership is gone
        Map<String, Object> blocked = KrpcJobs.krpcDelete(host, new String[] {"close", "blocked"});

        assertEquals(NXToyErrorCode.TOYSERVER_WAF_IP_BLOCK.getCode(), ((NXToyResult) blocked.get("result")).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), blocked.get("sessionType"));
    }

    @Test
    public void aGuestHasNoMembershipToDelete() {
        Map<String, Object> out = KrpcJobs.krpcDelete(host, new String[] {"delete", "guest"});

        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, ((NXToyResult) out.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/getJoinServiceListByNpsn.nx").isEmpty());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), out.get("sessionType"));
    }
}
