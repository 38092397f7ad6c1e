package com.callalin.core_ktx.core.log;

import com.callalin.core_ktx.core.log.model.DefaultCategory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIPendingSignUpUser;

import example.CoreJobs;
import example.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK's diagnostics log: ToyLog through NXPPlexLogger to the log endpoint the settings name. */
@RunWith(RobolectricTestRunner.class)
public class CoreLogTest {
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
    public void anInfoEntryReachesTheLogEndpointWithPersonalDataMasked() {
        Map<Object, Object> features = new LinkedHashMap<>();
        features.put("password", "secret-password");
        features.put("contact", "player@example.com");
        features.put("level", 3);
        features.put("account", new NUIPendingSignUpUser("arena@example.com", "77"));

        ToyLog.INSTANCE.i(DefaultCategory.COMMON, "core log test entry", features);

        List<String> received = CoreJobs.waitFor(() -> matching(host.server.logs(), "core log test entry"));
        assertEquals(1, received.size());
        JsonObject entry = JsonParser.parseString(received.get(0)).getAsJsonObject();
        assertEquals("core log test entry", entry.get("message").getAsString());
        assertFalse(received.get(0).contains("secret-password"));
        assertFalse(received.get(0).contains("player@example.com"));
        assertEquals(3, entry.get("level").getAsInt());
        // a data class goes as its properties, masked as a map's
        assertFalse(received.get(0).contains("arena@example.com"));
        assertEquals("77", entry.getAsJsonObject("account").get("globalUserNo").getAsString());
        assertTrue(entry.get("log_type").getAsString().endsWith("-debug"));
    }

    private static List<String> matching(List<String> bodies, String text) {
        List<String> found = new java.util.ArrayList<>();
        for (String body : bodies) if (body.contains(text)) found.add(body);
        return found;
    }
}
