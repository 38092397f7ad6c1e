package kr.co.callalin.npaccount.web;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.EngineStandIn;
import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.npaccount.jnisupport.GSWebJNISupport;
import kr.co.callalin.npaccount.jnisupport.GSWebListenerJNISupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Engines: the in-app web driven through GSWebJNISupport, its events sent to the engine's native listener. */
@RunWith(RobolectricTestRunner.class)
public class WebEngineBridgeTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        EngineStandIn.load();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void engineOpensTheWebFromJsonAndHearsItsEventsNatively() {
        GSInAppWeb web = GSWebJNISupport.INSTANCE.create("{\"margins\":{\"left\":5,\"top\":6,\"right\":7,\"bottom\":8},\"tag\":\"engine\"}");
        assertEquals("engine", web.getTag());
        assertTrue(GSWebJNISupport.INSTANCE.getWebSettings(web).contains("\"top\":6"));
        GSWebListenerJNISupport finished = new GSWebListenerJNISupport(3);
        GSWebJNISupport.INSTANCE.setOnFinishedLoadingListener(web, finished);
        List<String> schemes = new ArrayList<>();
        String url = host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
        GSWebJNISupport.INSTANCE.showWithRequest(web, host.activity,
                "{\"url\":\"" + url + "\",\"schemeActions\":{\"game://reward\":null}}",
                (scheme, data) -> schemes.add(scheme + "?" + data));
        WebJobs.idle();

        WebView webView = WebJobs.find(host.activity.getFragmentManager().findFragmentByTag("engine").getView(), WebView.class);
        assertEquals(200, WebJobs.loadPage(webView).get("status"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(EngineStandIn.lastResult(3), EngineStandIn.lastResult(3).contains("/board/notice"));
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, WebInAppWebTest.request("game://reward?id=1")));
        assertEquals(List.of("game://reward?id=1"), schemes);

        finished.close();
        assertTrue(EngineStandIn.finalized(3));
    }
}
