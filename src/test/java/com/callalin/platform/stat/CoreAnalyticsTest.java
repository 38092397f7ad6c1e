package com.callalin.platform.stat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.CoreJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NXLog analytics through NPAccount, sent by the one facade (NXPNXLog) to the analytics endpoint. */
@RunWith(RobolectricTestRunner.class)
public class CoreAnalyticsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        NXPNXLog.INSTANCE.restartLogSender();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void logsAndFunnelsReachTheAnalyticsEndpointAndTheListenerHearsSuccess() {
        NPAnalyticsResult log = CoreJobs.analytics(l -> NPAccount.getInstance().sendNXLog("Core_Test_Log", "{\"stage\":7}", l));
        NPAnalyticsResult funnel = CoreJobs.analytics(l -> NPAccount.getInstance().sendFunnel("Core_Test_Funnel", "{\"step\":2}", l));

        assertEquals(0, log.errorCode);
        assertTrue(log.result.success);
        assertEquals(0, funnel.errorCode);
        List<String> logs = CoreJobs.waitFor(() -> lines(host.server, "Core_Test_Log"));
        assertTrue(logs.get(0).contains("\"stage\":7"));
        assertTrue(logs.get(0).contains("example-analytics"));
        CoreJobs.waitFor(() -> lines(host.server, "Core_Test_Funnel"));
    }

    @Test
    public void aSignInSendsTheCommandInfoLogOnceWithTheUsersId() throws InterruptedException {
        ToyServerStandIn.Account account = CoreJobs.signIn(host);

        List<String> commandInfo = CoreJobs.waitFor(() -> lines(host.server, "\"guid\":\"" + account.guid + "\""));
        Thread.sleep(2500); // one more send period: a second facade would have sent its copy by now
        assertEquals(1, lines(host.server, "\"guid\":\"" + account.guid + "\"").size());
        assertTrue(commandInfo.get(0).contains("TOY_NXCommandInfo"));
    }

    @Test
    public void aFirewallBlockTheRequestsMeetIsReportedAsAWafLog() {
        CoreJobs.signIn(host);
        host.server.setWafBlocked(true);

        CoreJobs.checkMaintenance("server-1");

        String line = CoreJobs.waitFor(() -> lines(host.server, "\"TOY_WAF\"")).get(0);
        assertTrue(line, line.contains("\"waferrorcode\":\"5006\""));
    }

    private static List<String> lines(ToyServerStandIn server, String text) {
        List<String> found = new java.util.ArrayList<>();
        for (String body : server.analytics()) {
            for (String line : body.split("\n")) if (line.contains(text)) found.add(line);
        }
        return found;
    }
}
