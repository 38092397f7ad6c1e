package kr.co.callalin.npaccount.plate;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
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
        paths.setGameInfo("12+", "Example Games", "123-45-67890");

        NPAccount.getInstance().showGameInfo(host.activity);
        DialogFragment dialog = awaitDialog("NPGameInfoDialog");

        assertNotNull(dialog);
        assertEquals("12+", ((TextView) dialog.getDialog().findViewById(R.id.ageRating)).getText().toString());
        assertEquals("Example Games", ((TextView) dialog.getDialog().findViewById(R.id.companyName)).getText().toString());
        assertEquals("Service 1000", ((TextView) dialog.getDialog().findViewById(R.id.serviceTitle)).getText().toString());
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
