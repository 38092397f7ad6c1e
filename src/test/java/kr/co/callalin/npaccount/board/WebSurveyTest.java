package kr.co.callalin.npaccount.board;

import android.app.Fragment;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey web dialog and its NXLiveApp page interface. */
@RunWith(RobolectricTestRunner.class)
public class WebSurveyTest {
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
    public void surveyPageAsksForTheUniqueIdAndGetsItBackInItsScript() throws Exception {
        String url = host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
        NXBoardManager.getInstance().showSurvey(host.activity, new NXPWebInfo(url), null);
        WebJobs.idle();
        Fragment dialog = host.activity.getFragmentManager().findFragmentByTag(NXPSurveyDialog.TAG);
        WebView webView = WebJobs.find(((NXPSurveyDialog) dialog).getDialog().getWindow().getDecorView(), WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);
        assertEquals(200, page.get("status"));

        // the page calls NXLiveApp.getUniqueID(); the dialog answers by running setUniqueID(...) in the page
        Object liveApp = shadowOf(webView).getJavascriptInterface("NXLiveApp");
        java.lang.reflect.Method getUniqueID = liveApp.getClass().getMethod("getUniqueID");
        getUniqueID.setAccessible(true);
        getUniqueID.invoke(liveApp);
        WebJobs.idle();

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:setUniqueID(\""));
        assertTrue(script, script.contains("\"os\""));
    }
}
