package kr.co.callalin.npaccount.board;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the board pages and the web dialog, opened through NPAccount against the page server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebBoardTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private WebView shownWebView() {
        WebJobs.idle();
        assertNotNull("web dialog showing", WebJobs.webDialog(host.activity));
        return WebJobs.find(WebJobs.webDialog(host.activity).getDialog().getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void noticeOpensThePageServersNoticeWithTheToyHeaders() {
        WebJobs.post(host.server.baseUrl() + "/board/notice", "Server maintenance on Monday");

        NPAccount.getInstance().showNotice(host.activity);
        Map<String, Object> page = WebJobs.loadPage(shownWebView());

        assertTrue(String.valueOf(page.get("url")).startsWith(host.server.baseUrl() + "/board/notice?gid=1000&locale="));
        @SuppressWarnings("unchecked") Map<String, String> headers = (Map<String, String>) page.get("headers");
        String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        assertEquals(clientId, headers.get("x-toy-client-id"));
        assertNotNull(headers.get("x-toy-locale"));
        assertEquals(200, page.get("status"));
        assertTrue(String.valueOf(page.get("page")).contains("Server maintenance on Monday"));
        assertTrue(String.valueOf(page.get("page")).contains("x-toy-client-id=" + clientId));
    }

    @Test
    public void todayClickHandsTheItemsMetaToTheListenerAndCloses() {
        List<String> clicks = new ArrayList<>();
        List<NXToyCloseResult> closed = new ArrayList<>();
        NPAccount.getInstance().showToday(host.activity, 7, true, new NPTodayListener() {
            @Override
            public void onClick(String meta) {
                clicks.add(meta);
            }

            @Override
            public void onClose(NXToyCloseResult result) {
                closed.add(result);
            }
        });
        WebView webView = shownWebView();

        // a today page is an event page: it carries the session headers too
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("x-toy-os"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("groupCode=7"));
        assertTrue(WebJobs.playUrl(webView, "toy://today/click?meta=%7B%22gift%22%3A1%7D"));

        assertEquals(List.of("{\"gift\":1}"), clicks);
        assertNull(WebJobs.webDialog(host.activity));
        assertEquals(1, closed.size());
        assertEquals("NXPWebDialog", closed.get(0).screenName);
    }

    @Test
    public void pageLinksLeaveTheAppOrStayByTheirScheme() {
        List<NXToyCloseResult> closed = new ArrayList<>();
        NPAccount.getInstance().showWeb(host.activity, new NXPWebInfo(host.server.baseUrl() + "/board/faq?gid=1&locale=en"), closed::add);
        WebView webView = shownWebView();

        // http links stay in the web view
        assertFalse(WebJobs.playUrl(webView, host.server.baseUrl() + "/board/notice?gid=1&locale=en"));
        // toy://webview/openurl opens its url outside
        assertTrue(WebJobs.playUrl(webView, "toy://webview/openurl?url=https%3A%2F%2Fexample.org%2Fa"));
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        // an intent:// link whose app is missing goes to its fallback URL
        assertTrue(WebJobs.playUrl(webView, "intent://open#Intent;scheme=game;package=org.example.none;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.org%2Ffallback;end"));
        assertEquals("https://example.org/fallback", shadowOf(host.activity).getNextStartedActivity().getDataString());

        WebJobs.press(WebJobs.webDialog(host.activity).getDialog().getWindow().getDecorView(), "closeBtn");
        WebJobs.idle();
        assertNull(WebJobs.webDialog(host.activity));
        assertEquals(1, closed.size());
    }
}
