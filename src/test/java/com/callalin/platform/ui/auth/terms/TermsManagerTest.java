package com.callalin.platform.ui.auth.terms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import example.ExampleHost;
import example.TermsJobs;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.TermsPaths;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The terms: the terms the stand-in lists for a signed-in user come up after enterToy (classic or GDPR dialog); the
 * answers reach the stand-in and the session, with the npToken the stand-in issues; leaving signs out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TermsManagerTest {
    private ExampleHost host;
    private ToyLoginResult login;
    private final AtomicReference<Object> entered = new AtomicReference<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // the SDK keeps its preferences for the process: a maintenance answer an earlier test left would be replayed
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private void signInAndEnter(boolean gdpr) {
        TermsJobs.listTerms(host, gdpr);
        login = host.signIn();
        NPAccount.getInstance().enterToy((NXPToyInitializeListener) entered::set);
    }

    private Map<Integer, Integer> agreedAtServer() {
        return TermsPaths.of(host.server).answers(login.result.npSN);
    }

    private static Map<Integer, Integer> map(Integer... pairs) {
        Map<Integer, Integer> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void additionalTermsAfterEnterToyAreAgreedInTheClassicDialog() {
        signInAndEnter(false);

        Map<String, Object> screen = TermsJobs.screen(host, "NXPTermsDialog", "terms", "npterms_agree_all");

        assertEquals(Arrays.asList("Terms of Service", "Please agree to the terms below to use the service.",
                "Terms of Service", "View", "Privacy Policy", "View", "Night-time notifications", "View", "Start",
                "Agree to all and start"), screen.get("texts"));
        assertEquals(0, TermsJobs.answer(entered).get("errorCode"));
        assertEquals(map(1, 1, 2, 1, 3, 1), agreedAtServer());
        // the session holds the answers and the npToken the stand-in issued with them
        assertEquals(map(1, 1, 2, 1, 3, 1), new TreeMap<>(TermsJobs.answers(NXToySessionManager.getInstance().getSession().getLoginTermsList())));
        ToyServerStandIn.Account account = host.server.account(login.result.npSN);
        assertEquals(account.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
        assertFalse(account.npToken.equals(login.result.npToken));

        // answered terms bring no screen: the next enterToy succeeds at once with the new token
        AtomicReference<Object> again = new AtomicReference<>();
        NPAccount.getInstance().enterToy((NXPToyInitializeListener) again::set);
        assertEquals(0, TermsJobs.answer(again).get("errorCode"));
        assertNull(TermsJobs.dialog(host, "NXPTermsDialog"));
    }

    @Test
    public void gdprTermsAreAgreedInTheRichDialog() {
        signInAndEnter(true);

        Map<String, Object> screen = TermsJobs.screen(host, "NUIRichContentTermsAgreementDialog", "terms-gdpr", "filledButton");

        assertEquals("NUIRichContentTermsAgreementDialog", screen.get("shown"));
        assertTrue(screen.get("texts").toString().contains("Privacy Policy"));
        assertEquals(0, TermsJobs.answer(entered).get("errorCode"));
        assertEquals(map(1, 1, 2, 1, 3, 1), agreedAtServer());
        assertEquals(host.server.account(login.result.npSN).npToken, NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void startNeedsEveryRequiredTermAndDeclinesUnansweredOptionalOnes() {
        signInAndEnter(false);
        TermsJobs.screen(host, "NXPTermsDialog", "terms", null);
        Dialog dialog = TermsJobs.dialog(host, "NXPTermsDialog");
        View root = dialog.getWindow().getDecorView();
        View start = root.findViewById(R.id.npterms_agree_and_start);

        TermsJobs.rowOf(root, 1).findViewById(R.id.npterms_item_checkbox).performClick();
        assertFalse(start.isEnabled());
        start.performClick();
        TermsJobs.settle();
        // one required term is still open: nothing is sent, the dialog stays
        assertEquals(Collections.emptyMap(), agreedAtServer());
        assertNotNull(TermsJobs.dialog(host, "NXPTermsDialog"));

        TermsJobs.rowOf(root, 2).findViewById(R.id.npterms_item_checkbox).performClick();
        assertTrue(start.isEnabled());
        // a second tap within the button's guard interval would be swallowed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.performClick();

        assertEquals(0, TermsJobs.answer(entered).get("errorCode"));
        assertEquals(map(1, 1, 2, 1, 3, 2), agreedAtServer());
    }

    @Test
    public void leavingTheTermsAfterTheConfirmSignsOut() {
        signInAndEnter(false);
        TermsJobs.screen(host, "NXPTermsDialog", "terms", null);
        Dialog dialog = TermsJobs.dialog(host, "NXPTermsDialog");

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TermsJobs.settle();
        // required terms are open: the user is asked first
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AlertDialog);
        confirm.findViewById(R.id.positiveButton).performClick();

        Map<String, Object> answer = TermsJobs.answer(entered);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer.get("errorCode"));
        assertEquals(Collections.emptyMap(), agreedAtServer());
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void aTermsViewOpensTheTermsPage() {
        // the game's theme carries the SDK's theme resources (the page follows its colour system)
        host.activity.getTheme().applyStyle(R.style.ToyResource, true);
        signInAndEnter(false);
        TermsJobs.screen(host, "NXPTermsDialog", "terms", null);
        View root = TermsJobs.dialog(host, "NXPTermsDialog").getWindow().getDecorView();

        TermsJobs.rowOf(root, 2).findViewById(R.id.npterms_item_view).performClick();
        TermsJobs.settle();

        WebView webView = WebJobs.find(host.activity.getFragmentManager().findFragmentByTag("NUIWebDialog").getView(), WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);
        assertEquals(host.server.baseUrl() + "/term/2", page.get("url").toString().replaceAll("[?&]theme=.*$", ""));
        assertEquals(200, page.get("status"));
        assertTrue(page.get("page").toString().contains("Privacy Policy"));
    }

    @Test
    public void requiredTermsMustBeAgreedAndOptionalOnesAnswered() {
        NXPTermsManager manager = NXPTermsManager.getInstance();

        assertTrue(manager.didCheckAllTerms(Arrays.asList(term(0, 1), term(1, 2))));
        assertFalse(manager.didCheckAllTerms(Arrays.asList(term(0, 1), term(1, 0))));
        assertFalse(manager.didCheckAllTerms(Collections.singletonList(term(0, 2))));
        // the start button only asks for the required ones
        assertTrue(manager.isAgreeAllRequiredTerms(Arrays.asList(term(0, 1), term(1, 0))));
        assertFalse(manager.isAgreeAllRequiredTerms(Arrays.asList(term(0, 0), term(1, 1))));
    }

    private static NXToyTerm term(int optional, int isAgree) {
        NXToyTerm term = new NXToyTerm();
        term.optional = optional;
        term.isAgree = isAgree;
        return term;
    }
}
