package kr.co.callalin.npaccount.web;

import android.app.Fragment;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web view an engine lays over the game (GSInAppWeb), against the page stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebInAppWebTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A request as the WebView hands a page's navigation to its client. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void inAppWebShowsLoadsReportsAndCloses() {
        GSInAppWeb web = new GSInAppWeb(new Rect(10, 20, 30, 40), "event");
        List<String> events = new ArrayList<>();
        List<NXToyCloseResult> closed = new ArrayList<>();
        web.setOnStartedLoadingListener(r -> { events.add("started " + r.result.url); return null; });
        web.setOnFinishedLoadingListener(r -> { events.add("finished " + r.result.url); return null; });
        web.setOnCloseListener(closed::add);
        GSInAppWebRequestInfo request = new GSInAppWebRequestInfo(host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US");
        request.setRequestHeader(new java.util.HashMap<>(Map.of("x-game", "1")));
        List<String> schemeData = new ArrayList<>();
        request.getSchemeActions().put("game://reward", (scheme, data) -> { schemeData.add(data); return null; });

        web.show(host.activity, request);
        WebJobs.idle();

        Fragment fragment = host.activity.getFragmentManager().findFragmentByTag("event");
        WebView webView = WebJobs.find(fragment.getView(), WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);
        assertEquals(200, page.get("status"));
        assertEquals(Map.of("x-game", "1"), page.get("headers"));
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) ((android.view.View) webView.getParent()).getLayoutParams();
        assertEquals(20, margins.topMargin);
        assertEquals(30, margins.getMarginEnd());

        // the page loads, then asks for the game's scheme
        shadowOf(webView).getWebViewClient().onPageStarted(webView, (String) page.get("url"), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, (String) page.get("url"));
        assertEquals(List.of("started " + page.get("url"), "finished " + page.get("url")), events);
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, request("game://reward?id=7")));
        assertEquals(List.of("id=7"), schemeData);
        assertFalse(web.canGoBack());

        web.load(host.server.baseUrl() + "/board/faq?gid=1000&locale=en_US");
        WebJobs.idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/board/faq"));

        web.close();
        WebJobs.idle();
        assertNull(host.activity.getFragmentManager().findFragmentByTag("event"));
        assertEquals(1, closed.size());
        assertEquals("event", closed.get(0).screenName);
    }

    @Test
    public void loadErrorsReachTheGameWithTheSdksCodes() {
        GSInAppWeb web = new GSInAppWeb();
        List<NXPToyWebResult> errors = new ArrayList<>();
        web.setOnReceivedErrorListener(r -> { errors.add(r); return null; });
        web.show(host.activity, host.server.baseUrl() + "/board/notice?gid=1&locale=en");
        WebJobs.idle();
        WebView webView = WebJobs.find(host.activity.getFragmentManager().findFragmentByTag("DefaultWeb").getView(), WebView.class);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", "http://a/");
        client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://b/");
        client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_BAD_URL, "bad", "http://c/");
        WebJobs.idle();

        assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), errors.get(0).errorCode);
        assertEquals(NXToyErrorCode.INVALID_NETWORK.getCode(), errors.get(1).errorCode);
        assertEquals(NXToyErrorCode.WEBVIEW_BAD_URL.getCode(), errors.get(2).errorCode);
        assertEquals("http://c/", errors.get(2).result.url);
        // network errors are a toast; other errors an alert the user confirms
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
