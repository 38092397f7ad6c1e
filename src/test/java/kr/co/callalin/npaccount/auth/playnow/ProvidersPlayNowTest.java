package kr.co.callalin.npaccount.auth.playnow;



import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.PlayNowJobs;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The PlayNow pages: the page's ticket signs in through the bridge; sign-out, close, the other login, the code box. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersPlayNowTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    @Test
    public void thePagesTicketSignsInAPlayNowAccountWithTheTermsItAgreed() {
        Map<String, Object> answer = PlayNowJobs.playNow(host, "login", List.of("signin:player", "terms", "complete"));

        assertTrue(answer.toString(), String.valueOf(answer.get("url")).contains("/playnow/signin?gid=1000&type=ingame-mobile&country="));
        assertTrue(String.valueOf(answer.get("pageHeard")).startsWith("javascript:onSignIn("));
        ToyLoginResult login = (ToyLoginResult) answer.get("answer");
        assertEquals(answer.toString(), 0, login.errorCode);
        assertEquals(NXToyLoginType.LoginTypePlayNow.getValue(), answer.get("sessionType"));
        assertEquals(login.result.guid, NXToySessionManager.getInstance().getValidSession().getUserId());
        List<NXToyTerm> terms = NXToySessionManager.getInstance().getSession().getLoginTermsList();
        assertEquals(1, terms.get(0).termID);
        assertEquals(false, answer.get("showing"));
    }

    @Test
    public void aRefusedTicketSignsNobodyInAndTheCompletionIsIgnoredUntilThePageCloses() {
        // an earlier page's sign-in, then the user leaves on this device
        PlayNowJobs.playNow(host, "login", List.of("signin:player", "complete"));
        NXToySessionManager.getInstance().onUpdateUser(null);

        Map<String, Object> answer = PlayNowJobs.playNow(host, "login", List.of("signin:", "complete"));

        // the page hears the server's refusal; neither it nor the earlier page's sign-in completes this page
        assertTrue(answer.toString(), String.valueOf(answer.get("pageHeard")).contains(String.valueOf(NXToyErrorCode.INVALID_ARGS.getCode())));
        assertNull(answer.get("answer"));
        assertEquals(true, answer.get("showing"));
        assertNull(NXToySessionManager.getInstance().getValidSession());

        Map<String, Object> closed = PlayNowJobs.playNow(host, "login", List.of("close"));
        // a second page does not open over the first; its close answers the first page's listener only
        assertNull(closed.toString(), closed.get("answer"));
        assertEquals(false, closed.get("showing"));
    }

    @Test
    public void closingAnswersCanceledAndAnotherPageOpensAfterwards() {
        Map<String, Object> closed = PlayNowJobs.playNow(host, "login", List.of("close"));
        assertEquals(closed.toString(), NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ((NXToyResult) closed.get("answer")).errorCode);
        assertEquals(false, closed.get("showing"));

        Map<String, Object> code = PlayNowJobs.playNow(host, "code", List.of("close"));
        assertTrue(code.toString(), String.valueOf(code.get("url")).contains("/playnow/code?"));
        assertEquals(0, ((NXToyResult) code.get("answer")).errorCode);
    }

    @Test
    public void theLogoutPageSignsOutAndTheOtherLoginLinkSignsInThroughTheSelector() {
        Map<String, Object> out = PlayNowJobs.playNow(host, "logout", List.of("signOut"));
        assertEquals(out.toString(), 0, ((NXToyResult) out.get("answer")).errorCode);
        assertEquals(false, out.get("showing"));
        assertNull(NXToySessionManager.getInstance().getValidSession());

        Map<String, Object> other = PlayNowJobs.playNow(host, "login", List.of("moveLoginSelector"));
        ToyLoginResult login = (ToyLoginResult) other.get("answer");
        assertEquals(other.toString(), 0, login.errorCode);
        // the selector's sign-in stays a guest's, and the page is gone
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), other.get("sessionType"));
        assertEquals(false, other.get("showing"));
    }
}
