package kr.co.callalin.toy.android.ui.auth.history;

import android.app.DialogFragment;
import android.view.View;

import com.callalin.core.auth.inappaccount.NXPInAppAccount;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.AccountScreens;
import example.ExampleHost;
import example.HistoryJobs;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login selector's history button: the device's login history, shown once the user agreed. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginHistoryTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        // the SDK keeps the accounts of the device for the process: none from an earlier test
        NXPInAppAccount.INSTANCE.removeAllCachedAccount();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static View root(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void historyButtonAsksOnceThenListsTheAccountsKeptOnTheDevice() {
        ToyLoginResult login = host.signIn();
        NPInAppAccount.getInstance().saveInAppAccountCache();
        NPInAppAccount.getInstance().clearCurrentUser();

        DialogFragment history = HistoryJobs.openFromSelector(host);
        assertTrue(history instanceof NXPLoginHistoryDialog);
        assertEquals(View.GONE, root(history).findViewById(R.id.loginHistoryList).getVisibility());

        AccountScreens.press(root(history), "Agree");
        assertEquals(List.of("Login history", "Guest  " + login.result.guid), AccountScreens.texts(history));

        // the agreement is kept on the device: the next press shows the list at once
        history.dismiss();
        WebJobs.idle();
        DialogFragment again = HistoryJobs.openFromSelector(host);
        assertEquals(List.of("Login history", "Guest  " + login.result.guid), AccountScreens.texts(again));
    }

    @Test
    public void cancelShowsNothingAndAsksAgainAndAnEmptyHistorySaysSo() {
        DialogFragment history = HistoryJobs.openFromSelector(host);
        AccountScreens.press(root(history), "Cancel");
        assertFalse(history.isAdded());

        DialogFragment again = HistoryJobs.openFromSelector(host);
        assertEquals(View.VISIBLE, root(again).findViewById(R.id.loginHistoryAgreeNotice).getVisibility());
        AccountScreens.press(root(again), "Agree");
        assertEquals(List.of("Login history", "No account has signed in on this device yet."), AccountScreens.texts(again));
    }
}
