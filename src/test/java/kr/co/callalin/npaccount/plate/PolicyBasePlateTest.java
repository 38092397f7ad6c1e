package kr.co.callalin.npaccount.plate;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.callalin.core.auth.inappaccount.NXPInAppAccount;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.CoreJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo;
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service menu's screens as the game opens them through NPAccount, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyBasePlateTest {
    private ExampleHost host;
    private PolicyPaths paths;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        paths = PolicyPaths.of(host.server);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Runs the main looper until the dialog with the tag is shown (or the time is up). */
    private DialogFragment awaitDialog(String tag) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    @Test
    public void gameInfoShowsWhatTheServerKeeps() {
        paths.setGameInfo("Example Quest", "12+", "Example Games", "123-45-67890");

        NPAccount.getInstance().showGameInfo(host.activity);
        DialogFragment dialog = awaitDialog("NPGameInfoDialog");

        assertNotNull(dialog);
        assertEquals("12+", ((TextView) dialog.getDialog().findViewById(R.id.ageRating)).getText().toString());
        assertEquals("Example Games", ((TextView) dialog.getDialog().findViewById(R.id.companyName)).getText().toString());
        assertEquals("Example Quest", ((TextView) dialog.getDialog().findViewById(R.id.serviceTitle)).getText().toString());
    }

    @Test
    public void myAccountShowsTheSignedInUserAndNothingBeforeSignIn() {
        NPAccount.getInstance().showMyAccount(host.activity, "My account");
        assertNull(awaitDialogBriefly("NPUserInfoDialog"));

        host.signIn();
        NPAccount.getInstance().showMyAccount(host.activity, "My account");
        DialogFragment dialog = awaitDialog("NPUserInfoDialog");

        assertNotNull(dialog);
        assertEquals("My account", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("Guest", ((TextView) dialog.getDialog().findViewById(R.id.userLoginType)).getText().toString());
    }

    @Test
    public void myAccountsSwitchKeepsTheHistoryAgreementAndDeleteRemovesTheOtherKeptAccounts() {
        NXPInAppAccount.INSTANCE.removeAllCachedAccount();
        CoreJobs.signIn(host);
        NPInAppAccount.getInstance().saveInAppAccountCache();
        NPInAppAccount.getInstance().clearCurrentUser();
        ToyLoginResult now = host.signIn();
        NPInAppAccount.getInstance().saveInAppAccountCache();

        NPAccount.getInstance().showMyAccount(host.activity, "My account");
        DialogFragment dialog = awaitDialog("NPUserInfoDialog");
        Switch exposure = dialog.getDialog().findViewById(R.id.switchLoginHistoryExposure);
        View delete = dialog.getDialog().findViewById(R.id.btnDeleteLoginHistory);

        assertFalse(exposure.isChecked());
        exposure.performClick();
        assertTrue(NXPLoginHistoryDialog.isExposureAgreed(host.activity));

        assertTrue(delete.isEnabled());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(delete.isEnabled());
        List<NPInAppAccountInfo> kept = NPInAppAccount.getInstance().getInAppAccountInfoList();
        assertEquals(1, kept.size());
        assertEquals(now.result.guid, kept.get(0).getGuid());
    }

    @Test
    public void termsListShowsTheBasePlateTermsUnderTheTitle() {
        paths.addTerm("baseplate", 1, "Terms of service", false);
        paths.addTerm("baseplate", 2, "Privacy policy", false);
        paths.addTerm("signup", 3, "Marketing", false);

        NPAccount.getInstance().showTermsList(host.activity, "Terms");
        DialogFragment dialog = awaitDialog("NPTermsListDialog");

        assertNotNull(dialog);
        assertEquals("Terms", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        ListView list = dialog.getDialog().findViewById(R.id.simple_list_view);
        assertEquals(2, list.getAdapter().getCount());
        NXPSimpleListArrowItem row = (NXPSimpleListArrowItem) list.getAdapter().getView(1, null, list);
        assertEquals("Privacy policy", row.getText().toString());
    }

    @Test
    public void termsListWithAGdprTermShowsNothing() {
        paths.addTerm("baseplate", 1, "Terms of service", false);
        paths.addTerm("baseplate", 9, "Data protection", true);

        NPAccount.getInstance().showTermsList(host.activity, "Terms");

        assertNull(awaitDialogBriefly("NPTermsListDialog"));
        assertTrue(host.server.received("/sdk/getTermsList.nx").size() == 1);
    }

    private DialogFragment awaitDialogBriefly(String tag) {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (host.activity.getFragmentManager().findFragmentByTag(tag) != null) {
                return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
