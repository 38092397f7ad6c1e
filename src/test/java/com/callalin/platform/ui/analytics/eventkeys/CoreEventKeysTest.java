package com.callalin.platform.ui.analytics.eventkeys;

import android.app.Activity;

import com.callalin.platform.stat.NXPNXLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import example.CoreJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import standin.CorePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Marketing event keys: NUIEventKeys loads its keys and tools from the Bolt server when first used, and the NXLog
 * provider sends the events to the analytics endpoint (Adjust and Firebase Analytics run on stand-ins). The keys load
 * once a process, so this class runs in a sandbox of its own (its own instrumented package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.callalin.platform.ui.analytics.eventkeys")
public class CoreEventKeysTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        NXPNXLog.INSTANCE.restartLogSender();
        CorePaths paths = CorePaths.of(host.server);
        paths.setMarketingTools(Arrays.asList("adjust", "firebaseAnalytics", "nxlog"), "adjust-app-token");
        paths.putEventKey("LevelUp", "nxLogKey", "TOY_Core_LevelUp");
        paths.putEventKey("LevelUp", "adjustKey", "adj-levelup");
        paths.putEventKey("LevelUp", "fAKey", "fa_levelup");
        paths.putEventKey("PURCHASE", "nxLogKey", "TOY_Core_Purchase");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void eventsHeldUntilTheKeysLoadReachTheAnalyticsEndpointUnderTheirKeys() {
        Map<String, Object> levelUp = new LinkedHashMap<>();
        levelUp.put("level", 12);
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("value", 4.99);
        purchase.put("currency", "USD");
        purchase.put("item", "gem-pack");

        NPAccount.getInstance().trackingEvent("LevelUp", levelUp);
        NPAccount.getInstance().trackingEvent("PURCHASE", purchase);

        List<String> level = CoreJobs.waitFor(() -> CoreJobs.analyticsLines(host.server, "TOY_Core_LevelUp"));
        assertTrue(level.get(0), level.get(0).contains("\"level\":12"));
        List<String> bought = CoreJobs.waitFor(() -> CoreJobs.analyticsLines(host.server, "TOY_Core_Purchase"));
        assertTrue(bought.get(0), bought.get(0).contains("\"itemunitprice\":\"4.99\""));
        assertTrue(bought.get(0), bought.get(0).contains("\"currencycode\":\"USD\""));
        assertEquals(1, host.server.received("/sdk/getEventKeys.nx").size());

        // Adjust, started with the keys, still hears the game pause after its activity is recreated
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        game.recreate();
        ShadowLog.clear();
        game.pause();
        assertTrue(ShadowLog.getLogsForTag("Adjust stand-in").stream().anyMatch(log -> log.msg.equals("paused")));
    }
}
