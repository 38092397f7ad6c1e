package com.callalin.platform.ui.board;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import example.ExampleHost;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBatchNoticeResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserConsentResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The board's user consent popup and list and the batch notice, through NPAccount against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebBoardOperateTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<NXToyUserConsentResult> askConsent(String code) {
        List<NXToyUserConsentResult> answers = new CopyOnWriteArrayList<>();
        NPAccount.getInstance().showUserConsentPopup(host.activity, code,
                result -> answers.add((NXToyUserConsentResult) result));
        WebJobs.waitFor(() -> !answers.isEmpty() || WebJobs.shownDialog(host.activity, "NUIUserConsentDialog") != null);
        return answers;
    }

    @Test
    public void consentPopupStoresTheAnswerAndALaterAskAnswersItWithoutThePopup() {
        WebJobs.consentPlacement(host, "marketing", false);
        host.signIn();
        String guid = NXToySessionManager.getInstance().getSession().getUserId();

        List<NXToyUserConsentResult> answers = askConsent("marketing");
        DialogFragment popup = WebJobs.shownDialog(host.activity, "NUIUserConsentDialog");
        assertNotNull("popup shown", popup);
        View root = popup.getDialog().getWindow().getDecorView();
        assertEquals("Consent marketing", ((android.widget.TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Agree", ((android.widget.TextView) root.findViewById(R.id.btnPositive)).getText().toString());

        WebJobs.press(root, "btnNegative");
        WebJobs.waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).errorCode);
        assertEquals(2, answers.get(0).agreementStatus);
        assertFalse(answers.get(0).agreedAt.isEmpty());
        assertNull(WebJobs.shownDialog(host.activity, "NUIUserConsentDialog"));
        assertEquals(2, WebJobs.storedConsent(host, guid, "marketing"));

        List<NXToyUserConsentResult> again = askConsent("marketing");
        assertNull("answered before: no popup", WebJobs.shownDialog(host.activity, "NUIUserConsentDialog"));
        assertEquals(2, again.get(0).agreementStatus);
        assertEquals(answers.get(0).agreedAt, again.get(0).agreedAt);
    }

    @Test
    public void consentPopupFailsWithoutSessionAndForAnUnknownPlacement() {
        WebJobs.consentPlacement(host, "marketing", false);

        List<NXToyUserConsentResult> signedOut = askConsent("marketing");
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.get(0).errorCode);

        host.signIn();
        List<NXToyUserConsentResult> unknown = askConsent("no-such-placement");
        assertNull(WebJobs.shownDialog(host.activity, "NUIUserConsentDialog"));
        assertEquals(40400, unknown.get(0).errorCode);
    }

    @Test
    public void consentListShowsTheStoredAnswersAndAToggleStoresTheNewOne() {
        WebJobs.consentPlacement(host, "marketing", false);
        WebJobs.consentPlacement(host, "profiling", false);
        host.signIn();
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        // agreed to profiling earlier, in its popup
        List<NXToyUserConsentResult> answers = askConsent("profiling");
        WebJobs.press(WebJobs.shownDialog(host.activity, "NUIUserConsentDialog").getDialog().getWindow().getDecorView(), "btnPositive");
        WebJobs.waitFor(() -> !answers.isEmpty());

        String json = "[" + row("marketing") + "," + row("profiling") + "]";
        NPAccount.getInstance().showUserConsentList(host.activity, "Consents", json);
        List<Switch> switches = new ArrayList<>();
        WebJobs.waitFor(() -> switchesOf(switches) == 2);
        assertFalse(switches.get(0).isChecked());
        assertTrue(switches.get(1).isChecked());
        assertTrue(switches.get(0).isEnabled());

        switches.get(0).performClick();
        WebJobs.waitFor(() -> WebJobs.storedConsent(host, guid, "marketing") == 1);
        assertEquals(1, WebJobs.storedConsent(host, guid, "marketing"));
        assertEquals(1, WebJobs.storedConsent(host, guid, "profiling"));
    }

    private static String row(String code) {
        return "{\"button_type\":\"TOGGLE_SWITCH_BUTTON\",\"external_button_name\":\"\",\"external_button_url\":\"\","
                + "\"sub_title\":\"" + code + "\",\"consent_popup_no\":\"1\",\"description\":\"\","
                + "\"consent_popup_placement_code\":\"" + code + "\"}";
    }

    private int switchesOf(List<Switch> out) {
        out.clear();
        DialogFragment dialog = WebJobs.shownDialog(host.activity, "NUIUserConsentListDialog");
        if (dialog == null || dialog.getDialog() == null) return 0;
        View root = dialog.getDialog().getWindow().getDecorView();
        RecyclerView rows = WebJobs.find(root, RecyclerView.class);
        if (rows == null) return 0;
        for (int i = 0; i < rows.getChildCount(); i++) out.add(WebJobs.find(rows.getChildAt(i), Switch.class));
        return out.size();
    }

    @Test
    public void batchNoticeIsFoundForItsCommunityAndItsScreenShowsTheGamesNotices() {
        host.signIn();
        host.activity.getTheme().applyStyle(R.style.ToyResource, true);
        NXToyBatchNoticeResult none = ExampleHost.await(done ->
                NPAccount.getInstance().getBatchNoticeExists(7, result -> done.accept((NXToyBatchNoticeResult) result)));
        assertEquals(0, none.errorCode);
        assertFalse(none.isExist);
        WebJobs.post(host.server.baseUrl() + "/batch-notice?commId=7", "Community event moved");
        WebJobs.post(host.server.baseUrl() + "/batch-notice", "Maintenance tonight");
        NXToyBatchNoticeResult found = ExampleHost.await(done ->
                NPAccount.getInstance().getBatchNoticeExists(7, result -> done.accept((NXToyBatchNoticeResult) result)));
        assertTrue(found.isExist);

        List<NXToyCloseResult> closed = new ArrayList<>();
        NPAccount.getInstance().showBatchNotice(host.activity, closed::add);
        WebJobs.idle();
        DialogFragment dialog = WebJobs.shownDialog(host.activity, NUIOperate.BATCH_NOTICE_TAG);
        assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        Map<String, Object> page = WebJobs.loadPage(WebJobs.find(root, WebView.class));
        assertTrue(String.valueOf(page.get("url")).startsWith(host.server.baseUrl() + "/batch-notice?gid=1000&locale="));
        assertTrue(String.valueOf(page.get("page")).contains("Maintenance tonight"));
        assertFalse(String.valueOf(page.get("page")).contains("Community event moved"));

        // the notice's own URL stays in the screen; any other link opens in the web dialog over it
        WebView noticeView = WebJobs.find(root, WebView.class);
        assertFalse(WebJobs.playRequest(noticeView, String.valueOf(page.get("url"))));
        assertTrue(WebJobs.playRequest(noticeView, host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US"));
        DialogFragment linked = WebJobs.nuiWebDialog(host.activity);
        assertNotNull("link opened in the web dialog", linked);
        assertEquals(host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US",
                WebJobs.loadPage(WebJobs.find(linked.getDialog().getWindow().getDecorView(), WebView.class)).get("url"));
        linked.dismiss();
        WebJobs.idle();

        WebJobs.press(root, "btnClose");
        WebJobs.idle();
        assertNull(WebJobs.shownDialog(host.activity, NUIOperate.BATCH_NOTICE_TAG));
        assertEquals(1, closed.size());
        assertEquals(NUIOperate.BATCH_NOTICE_SCREEN_NAME, closed.get(0).screenName);
    }
}
