package com.callalin.platform.ui.auth.accountmenu;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.google.android.gms.games.StandInPlayGames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import example.AccountMenuJobs;
import example.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account menu of a signed-in guest, opened through NPAccount.showAccountMenu against the stand-in: link a
 * provider, a link whose terms are not agreed is undone, a change to another account, sign out and close.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthAccountMenuTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // the SDK keeps its preferences for the process: a maintenance answer an earlier test left would be replayed
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        StandInPlayGames.reset();
        host.stop();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(Map<String, Object> out) {
        assertTrue(out.toString(), out.get("answer") instanceof Map);
        return (Map<String, Object>) out.get("answer");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> screen(Map<String, Object> out, int n) {
        return ((List<Map<String, Object>>) out.get("screens")).get(n);
    }

    @Test
    public void aGuestLinksPlayGamesFromTheChangeAccountList() {
        Map<String, Object> out = AccountMenuJobs.accountMenu(host, "account_menu_etc_link_account_btn", "Play_Games");

        assertEquals("NUIAccountMenuDialog/NUIAccountMenuChangeView", screen(out, 1).get("screen"));
        // the login type signed in with is not offered again
        assertEquals(List.of("Account", "You are signed in with [Guest].", "Pick an account to change to, or to link to this one.",
                "Facebook", "Google", "Play Games"), screen(out, 1).get("texts"));
        assertEquals(0, answer(out).get("errorCode"));
        assertEquals(1, answer(out).get("loginResultType"));
        // the same account, now signed in with Play Games
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertEquals(out.get("guest"), session.getUserId());
        assertEquals(NXToyLoginType.LoginTypeGameCenter.getValue(), session.getType());
    }

    @Test
    public void aLinkWhoseTermsTheUserDoesNotAgreeIsUndoneBySigningOut() {
        Map<String, Object> out = AccountMenuJobs.accountMenu(host, "terms", "account_menu_etc_link_account_btn", "Play_Games",
                "back", "OK");

        assertEquals("NXPTermsDialog", screen(out, 2).get("screen"));
        assertEquals("NUIAlertDialog", screen(out, 3).get("screen"));
        assertEquals(List.of("The terms were not agreed, so the account was not linked. You are signed out.", "OK"),
                screen(out, 3).get("texts"));
        assertEquals("(none)", screen(out, 4).get("screen"));
        assertEquals(0, answer(out).get("errorCode"));
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void choosingAMemberOfAnotherAccountChangesToThatAccountAfterTheNotice() {
        Map<String, Object> out = AccountMenuJobs.accountMenu(host, "other", "account_menu_etc_link_account_btn", "Play_Games", "OK");

        assertEquals(List.of("You are now signed in with the other account.", "OK"), screen(out, 2).get("texts"));
        assertEquals(2, answer(out).get("loginResultType"));
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertNotEquals(out.get("guest"), session.getUserId());
        assertEquals(answer(out).get("guid"), session.getUserId());
    }

    @Test
    public void signOutEndsTheSessionWhileClosingAnswersUserCanceledAndKeepsIt() {
        Map<String, Object> closed = AccountMenuJobs.accountMenu(host, "account_menu_etc_link_account_btn", "backBtn", "closeBtn");
        assertEquals("NUIAccountMenuDialog/NUIAccountMenuInitialView", screen(closed, 2).get("screen"));
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer(closed).get("errorCode"));
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertEquals(closed.get("guest"), session.getUserId());

        Map<String, Object> signedOut = AccountMenuJobs.accountMenu(host, "account_menu_sign_out_btn");
        assertEquals(0, answer(signedOut).get("errorCode"));
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }
}
