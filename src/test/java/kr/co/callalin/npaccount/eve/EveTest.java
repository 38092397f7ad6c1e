package kr.co.callalin.npaccount.eve;

import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import android.app.DialogFragment;

import example.CommunityJobs;
import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Event pages through the game's NXPEveManager; the test plays the page by calling its "Eve" bridge. */
@RunWith(RobolectricTestRunner.class)
public class EveTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        CommunityJobs.exampleEve(host);
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private List<NXPEveResult> showEve(NXPEveInfo info) {
        List<NXPEveResult> results = new ArrayList<>();
        NXPEveManager.getInstance().showEve(host.activity, info, false, results::add);
        WebJobs.idle();
        return results;
    }

    private Object bridge() {
        DialogFragment dialog = (DialogFragment) CommunityJobs.fragment(host.activity, NXPEveDialog.TAG);
        WebView webView = WebJobs.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(host.server.baseUrl() + "/eve/ui/placements/lobby/index.html", shadowOf(webView).getLastLoadedUrl());
        return shadowOf(webView).getJavascriptInterface("Eve");
    }

    @Test
    public void onlyPlacementsWithAPageUpAreVisible() {
        NXPGetVisibleEvePlacementsResult result = ExampleHost.await(done -> NXPEveManager.getInstance()
                .getVisibleEvePlacements(List.of("lobby", "shop"), (NXPGetVisibleEvePlacementsListener) done::accept));

        assertEquals(0, result.errorCode);
        assertEquals(List.of("lobby"), result.result.placements);
    }

    @Test
    public void thePagesMetaLinkClosesItAndGoesToTheGame() {
        List<NXPEveResult> results = showEve(new NXPEveInfo("lobby", "hero-1"));

        CommunityJobs.call(bridge(), "openLink", CommunityJobs.link(NXPEveLinkInfo.NXPEveLinkType.META, "reward=7"));
        WebJobs.idle();

        assertEquals(1, results.size());
        assertEquals(NXPEveLinkInfo.NXPEveLinkType.META.getValue(), results.get(0).result.linkType);
        assertEquals("reward=7", results.get(0).result.meta);
        assertNull(CommunityJobs.fragment(host.activity, NXPEveDialog.TAG));
    }

    /** A request of the page for the given URL, as the web view hands it to its client. */
    private static android.webkit.WebResourceRequest request(String url) {
        return new android.webkit.WebResourceRequest() {
            @Override
            public android.net.Uri getUrl() {
                return android.net.Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Map.of();
            }
        };
    }

    @Test
    public void thePagesLocalResourcesComeFromTheAppsFilesAndNothingOutsideThem() throws Exception {
        java.io.File files = host.activity.getExternalFilesDir(null);
        java.io.File image = new java.io.File(files, "eve/banner.txt");
        image.getParentFile().mkdirs();
        java.nio.file.Files.writeString(image.toPath(), "local banner");
        java.nio.file.Files.writeString(new java.io.File(files.getParentFile(), "secret.txt").toPath(), "secret");
        showEve(new NXPEveInfo("lobby", "hero-1"));
        DialogFragment dialog = (DialogFragment) CommunityJobs.fragment(host.activity, NXPEveDialog.TAG);
        WebView webView = WebJobs.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        android.webkit.WebResourceResponse inside = client.shouldInterceptRequest(webView, request("https://localresources.nexon/eve/banner.txt"));
        android.webkit.WebResourceResponse outside = client.shouldInterceptRequest(webView, request("https://localresources.nexon/..%2Fsecret.txt"));
        android.webkit.WebResourceResponse otherHost = client.shouldInterceptRequest(webView, request(host.server.baseUrl() + "/eve/banner.txt"));

        assertEquals("text/plain", inside.getMimeType());
        assertEquals("local banner", new String(inside.getData().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        assertNull(outside.getData());
        assertNull(otherHost);
    }

    @Test
    public void notTodayKeepsThePlacementClosedAndIncompleteInfoIsRefused() {
        showEve(new NXPEveInfo("lobby", "hero-1"));
        Object bridge = bridge();
        CommunityJobs.call(bridge, "doNotShowToday");
        CommunityJobs.call(bridge, "close");
        WebJobs.idle();

        List<NXPEveResult> again = showEve(new NXPEveInfo("lobby", "hero-1"));
        List<NXPEveResult> noCharacter = showEve(new NXPEveInfo("shop", null));

        assertEquals(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), again.get(0).errorCode);
        assertEquals(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), noCharacter.get(0).errorCode);
        assertNull(CommunityJobs.fragment(host.activity, NXPEveDialog.TAG));
    }
}
