package com.callalin.platform.ui.auth.loginselector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import example.AccountScreens;
import example.ExampleHost;
import example.LoginScreens;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import com.callalin.platform.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login selector: one button per login type of the service info; Guest signs in, back cancels, a ban is shown. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginSelectorTest {
    private ExampleHost host;
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // the SDK keeps its preferences for the process: a maintenance answer an earlier test left would be replayed
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
        JsonArray types = new JsonArray();
        types.add("1");
        types.add("4");
        types.add("5");
        host.server.serviceInfo().add("useMemberships", types);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static List<String> buttonTexts(NUILoginSelectDialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : LoginScreens.texts(dialog.getDialog().getWindow().getDecorView())) {
            if (view.getId() == R.id.login_button) texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void guestButtonSignsInAndAnswersTheSession() {
        NUILoginSelectDialog dialog = LoginScreens.showLoginSelector(host, result);
        // sorted as the code orders providers: Facebook, Google, then Guest last
        assertEquals(List.of("Facebook", "Google", "Guest"), buttonTexts(dialog));

        AccountScreens.press(dialog.getDialog().getWindow().getDecorView(), "Guest");
        ToyLoginResult login = (ToyLoginResult) ExampleHost.await(result);

        assertEquals(0, login.errorCode);
        assertEquals(login.result.guid, NXToySessionManager.getInstance().getValidSession().getUserId());
        assertNotNull(host.server.account(login.result.npSN));
    }

    @Test
    public void backAnswersUserCanceled() {
        NUILoginSelectDialog dialog = LoginScreens.showLoginSelector(host, result);

        Dialog window = dialog.getDialog();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        WebJobs.idle();

        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), result.get().errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void bannedAccountGetsTheBanPopupAndStaysSignedOut() {
        ToyLoginResult first = host.signIn();
        host.server.account(first.result.npSN).banned = true;
        NXToySessionManager.getInstance().onUpdateUser(null);

        NUILoginSelectDialog dialog = LoginScreens.showLoginSelector(host, result);
        AccountScreens.press(dialog.getDialog().getWindow().getDecorView(), "Guest");
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            WebJobs.idle();
        }

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AlertDialog);
        TextView message = popup.findViewById(R.id.alertMessage);
        assertTrue(message.getText().toString().endsWith("(" + NXToyErrorCode.AUTH_BANNED_USER.getCode() + ")"));
        // several providers: the selector stays for another choice, nothing answered yet
        assertNull(result.get());
        assertNull(NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void aSingleLoginTypeSignsInAtOnceAndAnErrorEndsTheSelectorWithItsCode() {
        JsonArray guestOnly = new JsonArray();
        guestOnly.add("1");
        host.server.serviceInfo().add("useMemberships", guestOnly);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));

        // signs in without a press
        LoginScreens.showLoginSelector(host, result);
        ToyLoginResult login = (ToyLoginResult) ExampleHost.await(result);
        assertEquals(0, login.errorCode);

        // banned: the popup's confirm ends the selector with the ban code, as no other choice is left
        host.server.account(login.result.npSN).banned = true;
        NXToySessionManager.getInstance().onUpdateUser(null);
        result.set(null);
        LoginScreens.showLoginSelector(host, result);
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            WebJobs.idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        WebJobs.idle();

        assertEquals(NXToyErrorCode.AUTH_BANNED_USER.getCode(), result.get().errorCode);
    }
}
