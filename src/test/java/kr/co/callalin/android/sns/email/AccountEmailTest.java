package kr.co.callalin.android.sns.email;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import example.AccountScreens;
import example.ExampleHost;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailResetPasswordSuccessDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailWebDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.listener.NPListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mail sign-in: the game asks NPAccount.loginWithType(Email) and the e-mail screens run against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountEmailTest {
    private static final String EMAIL = "kim@example.com";
    private ExampleHost host;
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private DialogFragment startLogin() {
        answer.set(null);
        NPAccount.getInstance().loginWithType(NXToyLoginType.LoginTypeEmail.getValue(), (NPListener) answer::set);
        AccountScreens.settle();
        return AccountScreens.top(host.activity);
    }

    private View screen() {
        return AccountScreens.root(AccountScreens.top(host.activity));
    }

    /** Check screen: types the address and continues to the sign-up or login screen. */
    private DialogFragment check(String email) {
        startLogin();
        AccountScreens.type(screen(), "etEmailInput", email);
        AccountScreens.press(screen(), "btContinue");
        return AccountScreens.top(host.activity);
    }

    private ToyLoginResult signUp(String email, String password) {
        check(email);
        AccountScreens.type(screen(), "etPasswordInput", password);
        AccountScreens.press(screen(), "btSignUp");
        return (ToyLoginResult) answer.get();
    }

    @Test
    public void signUpThenSignInWithTheRightPassword() {
        ToyLoginResult signedUp = signUp(EMAIL, "secret1");
        assertEquals(0, signedUp.errorCode);
        assertEquals(1, signedUp.result.isNewUser);

        DialogFragment login = check(EMAIL);
        assertTrue(login instanceof NPEmailLoginDialog);
        AccountScreens.type(screen(), "etPasswordInput", "secret1");
        AccountScreens.press(screen(), "btLogin");

        ToyLoginResult signedIn = (ToyLoginResult) answer.get();
        assertEquals(0, signedIn.errorCode);
        assertEquals(signedUp.result.guid, signedIn.result.guid);
        assertEquals(NXToyLoginType.LoginTypeEmail.getValue(), NXToySessionManager.getInstance().getSession().getType());
        assertEquals(signedIn.result.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void aPasswordOfFiveCharactersIsRefusedBeforeAnyRequest() {
        check(EMAIL);
        AccountScreens.type(screen(), "etPasswordInput", "abcde");
        AccountScreens.press(screen(), "btSignUp");

        assertTrue(AccountScreens.top(host.activity) instanceof NPEmailSignUpDialog);
        assertTrue(AccountScreens.texts(AccountScreens.top(host.activity)).contains("The password must be 6 characters or more."));
        assertTrue(host.server.received("/sdk/signUpNPAA.nx").isEmpty());
        assertNull(answer.get());
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreenWithItsMessage() {
        signUp(EMAIL, "secret1");
        check(EMAIL);
        AccountScreens.type(screen(), "etPasswordInput", "wrong1");
        AccountScreens.press(screen(), "btLogin");

        assertTrue(AccountScreens.top(host.activity) instanceof NPEmailLoginDialog);
        assertTrue(AccountScreens.texts(AccountScreens.top(host.activity)).contains("The password is not correct."));
        assertNull(answer.get());
    }

    @Test
    public void resetPasswordAsksTheServerAndShowsWhereTheMailWent() {
        signUp(EMAIL, "secret1");
        check(EMAIL);
        AccountScreens.press(screen(), "forgot_btn");
        AccountScreens.press(screen(), "btResetPasswd");

        assertTrue(AccountScreens.top(host.activity) instanceof NPEmailResetPasswordSuccessDialog);
        assertTrue(String.join(" ", AccountScreens.texts(AccountScreens.top(host.activity))).contains(EMAIL));
        assertEquals(1, host.server.received("/sdk/requestResetPasswordNPAA.nx").size());
        // "go back" returns to the login screen of the same address
        AccountScreens.press(screen(), "btGoBack");
        assertTrue(AccountScreens.top(host.activity) instanceof NPEmailLoginDialog);
    }

    @Test
    public void theTermsLinkOpensTheTermsPageOfThePageServer() {
        check(EMAIL);
        AccountScreens.press(screen(), "tvTermsPolicy");

        DialogFragment web = AccountScreens.top(host.activity);
        assertTrue(web instanceof NPEmailWebDialog);
        WebView view = findWebView(AccountScreens.root(web));
        assertEquals(host.server.baseUrl() + "/term/3", shadowOf(view).getLastLoadedUrl().replaceAll("[?&]theme=\\w+", ""));
    }

    @Test
    public void closingTheCheckScreenAnswersUserCanceled() {
        startLogin();
        AccountScreens.press(screen(), "closeBtn");

        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ((ToyLoginResult) answer.get()).errorCode);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
