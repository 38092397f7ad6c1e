package com.callalin.platform.ui.web;

import android.view.View;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The web package's dialog (NUIWeb.showWeb / closeWeb) opened through NPAccount. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View shownRoot() {
        WebJobs.idle();
        assertNotNull("web dialog showing", WebJobs.nuiWebDialog(host.activity));
        return WebJobs.nuiWebDialog(host.activity).getDialog().getWindow().getDecorView();
    }

    @Test
    public void eventPageGetsThePlayersHeadersItsSchemeReachesTheGameAndCloseIsReported() {
        host.signIn();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String url = host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
        List<String> schemes = new ArrayList<>();
        List<NXToyCloseResult> closed = new ArrayList<>();
        NUIWebInfo info = new NUIWebInfo(url);
        info.setEventWeb(true);
        // the game gives no headers of its own
        info.setHeaders(null);
        info.setTitle("Event");
        info.addSchemeAction("toy://example/", (scheme, data) -> schemes.add(data));

        NPAccount.getInstance().showWeb(host.activity, info, false, closed::add);
        View root = shownRoot();
        WebView webView = WebJobs.find(root, WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);

        assertEquals(url, page.get("url"));
        @SuppressWarnings("unchecked") Map<String, String> headers = (Map<String, String>) page.get("headers");
        assertEquals(session.getUserId(), headers.get("x-toy-npsn"));
        assertEquals(session.getNptoken(), headers.get("x-toy-nptoken"));
        assertTrue(headers.get("x-toy-os").startsWith("Android_"));
        assertTrue(String.valueOf(page.get("page")).contains("x-toy-npsn=" + session.getUserId()));
        assertEquals("Event", ((android.widget.TextView) root.findViewById(com.callalin.platform.ui.R.id.title)).getText().toString());

        assertTrue(WebJobs.playRequest(webView, "toy://example/done?code=7"));
        assertEquals(1, schemes.size());
        assertTrue(schemes.get(0).contains("code=7"));

        assertEquals("closeBtn", WebJobs.press(root, "closeBtn"));
        WebJobs.idle();
        assertNull(WebJobs.nuiWebDialog(host.activity));
        assertEquals(1, closed.size());
        assertEquals(NUIWebDialog.TAG, closed.get(0).screenName);
        assertEquals(NXToyRequestTag.CloseWeb.getValue(), closed.get(0).requestTag);
    }

    @Test
    public void plainPageWithoutTitleBarSendsNoPlayerHeadersAndCloseWebClosesIt() {
        String url = host.server.baseUrl() + "/board/faq?gid=1000&locale=en_US";
        List<NXToyCloseResult> closed = new ArrayList<>();
        NUIWebInfo info = new NUIWebInfo(url);
        info.setHasTitleBar(false);

        NPAccount.getInstance().showWeb(host.activity, info, false, closed::add);
        View root = shownRoot();
        Map<String, Object> page = WebJobs.loadPage(WebJobs.find(root, WebView.class));

        assertEquals(200, page.get("status"));
        assertFalse(String.valueOf(page.get("page")).contains("x-toy-npsn"));
        assertEquals(View.GONE, root.findViewById(com.callalin.platform.ui.R.id.headerToolbar).getVisibility());

        NPAccount.getInstance().closeWeb(host.activity);
        WebJobs.idle();
        assertNull(WebJobs.nuiWebDialog(host.activity));
        assertEquals(1, closed.size());
    }

    @Test
    public void legacyUiPageSendsToyOpenUrlAndOtherSchemesOutOfTheAppAndKeepsWebLinks() {
        NUIWebInfo info = new NUIWebInfo(host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US");
        info.setHasTitleBar(false);
        NPAccount.getInstance().showWeb(host.activity, info, true, null);
        View root = shownRoot();
        WebView webView = WebJobs.find(root, WebView.class);
        assertNull("legacy layout: no title bar", root.findViewById(com.callalin.platform.ui.R.id.headerToolbar));

        assertTrue(WebJobs.playRequest(webView, "toy://webview/openurl?url=" + android.net.Uri.encode("https://example.org/event?a=1")));
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/event?a=1", opened.getDataString());

        assertTrue(WebJobs.playRequest(webView, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game",
                org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity().getDataString());

        assertFalse("web links load in the page", WebJobs.playRequest(webView, host.server.baseUrl() + "/board/faq"));
        assertNull(org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity());
    }
}
