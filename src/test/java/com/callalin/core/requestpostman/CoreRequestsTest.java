package com.callalin.core.requestpostman;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.CoreJobs;
import example.ExampleHost;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Requests: the Volley postman and the OkHttp managers against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreRequestsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.server.setCountry("KR");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void bothStacksReachTheServerWithTheSignedInUsersToken() {
        CoreJobs.signIn(host);

        NXToyResult postman = (NXToyResult) CoreJobs.checkMaintenance("server-1");
        NXPGetCountryResponse okhttp = (NXPGetCountryResponse) CoreJobs.getCountry();

        assertEquals(0, postman.errorCode);
        assertEquals("KR", okhttp.getResult().getCountry());
        assertEquals(450, okhttp.getResult().getCountryCode());
    }

    @Test
    public void thePushLogReachesTheAnalyticsHostTheSettingsName() {
        ToyServerStandIn.Account account = CoreJobs.signIn(host);
        java.util.Map<String, Object> log = new java.util.HashMap<>();
        log.put("event", "core-push-test");

        com.callalin.core_ktx.push.NXPPush.INSTANCE.sendPushLog(log, account.guid, null);

        String line = CoreJobs.waitFor(() -> CoreJobs.analyticsLines(host.server, "core-push-test")).get(0);
        assertTrue(line, line.contains("\"TOY_PushLog\""));
        assertTrue(line, line.contains("\"npsn\":\"" + account.guid + "\""));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheSessionKeepsTheNewOne() {
        ToyServerStandIn.Account account = CoreJobs.signIn(host);
        String oldToken = account.npToken;
        host.server.expireTokens();

        NXToyResult result = (NXToyResult) CoreJobs.checkMaintenance("server-1");

        assertEquals(0, result.errorCode);
        assertNotEquals(oldToken, account.npToken);
        assertEquals(account.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
        // the next call goes out with the new token straight away
        assertEquals(0, ((NXToyResult) CoreJobs.checkMaintenance("server-1")).errorCode);
        assertEquals(1, host.server.received("/sdk/createNPToken.nx").size());
    }

    @Test
    public void theSdkApiRefreshesAnExpiredAuthTokenAndAnUnknownOneIsRefused() {
        ToyServerStandIn.Account account = CoreJobs.signIn(host);
        String oldToken = account.npToken;
        host.server.expireTokens();

        Object answer = CoreJobs.sdkApiCall();

        assertTrue(String.valueOf(answer), answer instanceof com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse);
        assertNotEquals(oldToken, account.npToken);
        assertEquals(account.npToken, NXToySessionManager.getInstance().getSession().getNptoken());

        host.server.newAccount(); // the signed-in user's token is not one the server knows any more
        account.npToken = "withdrawn";
        assertEquals(401, ((NXPError) CoreJobs.sdkApiCall()).getErrorCode());
    }

    @Test
    public void aFirewallBlockAndAnUnreachableServerMapToTheirCodes() {
        CoreJobs.signIn(host);
        host.server.setWafBlocked(true);
        assertEquals(NXToyErrorCode.TOYSERVER_WAF_IP_BLOCK.getCode(), ((NXToyResult) CoreJobs.checkMaintenance("server-1")).errorCode);

        host.stop();
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), ((NXToyResult) CoreJobs.checkMaintenance("server-1")).errorCode);
        NXPError error = (NXPError) CoreJobs.getCountry();
        assertTrue(error.getErrorCode() != 0);
    }
}
