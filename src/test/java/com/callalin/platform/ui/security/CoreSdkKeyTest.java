package com.callalin.platform.ui.security;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core_ktx.core.networking.NXPError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.CoreJobs;
import example.ExampleHost;
import standin.CorePaths;

import static org.junit.Assert.assertEquals;

/** SDK keys: NUISecurity.getSdkKey asks the Bolt server for the service's API keys. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkKeyTest {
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
    public void theKeyTheServerHoldsIsReturnedAndAMissingOneIsAnSdkKeysError() {
        CorePaths.of(host.server).putSdkKey("incart", "key-for-incart");

        assertEquals("key-for-incart", CoreJobs.sdkKey(host.activity, "incart"));
        NXPError missing = (NXPError) CoreJobs.sdkKey(host.activity, "boara");
        assertEquals(NXToyErrorCode.SDK_KEYS_ERROR.getCode(), missing.getErrorCode());
    }

    @Test
    public void anUnreachableServerIsAnSdkKeysErrorToo() {
        host.stop();

        NXPError error = (NXPError) CoreJobs.sdkKey(host.activity, "incart");

        assertEquals(NXToyErrorCode.SDK_KEYS_ERROR.getCode(), error.getErrorCode());
    }
}
