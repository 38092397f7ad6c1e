package io.lorralor.sdk.common.util;

import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import example.ExampleHost;
import example.SurveyJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video viewer: an attached video's play button opens it full screen; the close button ends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyVideoViewerTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    @Test
    public void thePlayButtonOpensTheVideoInTheViewerAndCloseEndsIt() {
        String url = host.server.baseUrl() + "/media/answer.mp4";

        Map<String, Object> answer = SurveyJobs.video(host, url, "close_button");

        assertEquals(MTKVideoPlayerActivity.class.getName(), answer.get("started"));
        assertEquals(url, answer.get("uriString"));
        assertTrue(new File((String) answer.get("png")).length() > 0);
        assertEquals(true, answer.get("finished"));
    }
}
