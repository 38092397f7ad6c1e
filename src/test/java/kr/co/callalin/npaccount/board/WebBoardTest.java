package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.browser.customtabs.CustomTabsService;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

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
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The board pages and the web dialog, opened through NPAccount against the page server stand-in. */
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

    @Test
    public void customTabOpensInABrowserThatSupportsItOrSaysThereIsNone() {
        List<NXToyResult> results = new ArrayList<>();
        NPAccount.getInstance().showCustomTab(host.activity, "example.org/event", results::add);
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.getCode(), results.get(0).errorCode);

        // a browser that handles http and https and offers the Custom Tabs service
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager packages = shadowOf(host.activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        ComponentName service = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));

        NPAccount.getInstance().showCustomTab(host.activity, "example.org/event", results::add);
        Intent tab = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals("https://example.org/event", tab.getDataString());
        // the user comes back: the game's activity forwards the result to NPAccount
        shadowOf(host.activity).receiveResult(tab, Activity.RESULT_CANCELED, null);
        assertEquals(2, results.size());
        assertEquals(0, results.get(1).errorCode);
    }

    @Test
    public void backGoesBackInThePageUntilTheCompletionUrlThenCloses() {
        String base = host.server.baseUrl();
        NXPWebInfo webInfo = new NXPWebInfo(base + "/board/faq?gid=1&locale=en");
        webInfo.setCompletionUrl(base + "/board/notice?done=1");
        List<NXToyCloseResult> closed = new ArrayList<>();
        NPAccount.getInstance().showWeb(host.activity, webInfo, closed::add);
        WebView webView = shownWebView();
        android.app.DialogFragment dialog = WebJobs.webDialog(host.activity);

        // the page navigates further: back returns to the first page
        navigate(webView, base + "/board/faq?gid=1&locale=en");
        navigate(webView, base + "/board/helpcenter?gid=1&locale=en");
        ((NXPWebDialog) dialog).onBackPressed();
        assertNotNull(WebJobs.webDialog(host.activity));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // the page reaches the completion URL (any query): back closes, even with history behind
        navigate(webView, base + "/board/notice?gid=1&locale=en");
        ((NXPWebDialog) dialog).onBackPressed();
        WebJobs.idle();
        assertNull(WebJobs.webDialog(host.activity));
        assertEquals(1, closed.size());
    }

    /** Plays the web view moving to a page. */
    private static void navigate(WebView webView, String url) {
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
    }
}
