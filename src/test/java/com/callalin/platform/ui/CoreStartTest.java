package com.callalin.platform.ui;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;

import static org.junit.Assert.assertTrue;

/** App start bookkeeping: GameScaleSDKInitializer runs when the game's activity gets NPAccount. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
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
    public void theUserAgentNamesTheAppAndTheScreen() {
        String userAgent = NXToyCommonPreferenceController.getInstance().getUserAgent();

        assertTrue(userAgent, userAgent.startsWith(host.activity.getPackageName() + "/"));
        assertTrue(userAgent, userAgent.matches(".*; Density/[0-9.]+; [0-9]+x[0-9]+\\)$"));
    }
}
