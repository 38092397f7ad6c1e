package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase limit for minors as the game shows it through NXPPolicyManager, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyFundsSettlementTest {
    private ExampleHost host;
    private PolicyPaths paths;
    private final List<NXToyResult> heard = new ArrayList<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        paths = PolicyPaths.of(host.server);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();
        paths.addPolicy(3, "Purchase limit for minors");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void show() {
        NXPPolicyManager.getInstance().showFundsSettlement(host.activity, "Gem pack", "1,200 yen", "gem_pack_1", heard::add);
    }

    private Dialog awaitDialog(String tag) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the alert shown last with its positive button. */
    private void yesToAlert() {
        click(ShadowDialog.getLatestDialog(), com.callalin.platform.ui.R.id.positiveButton);
    }

    /** Enters the birth in the age step through the date picker and confirms it. */
    private void enterBirth(YearMonth birth) {
        Dialog age = awaitDialog("NPFundsSettlementDialog");
        assertNotNull(age);
        click(age, R.id.settlementFundBirthDay);
        Dialog picker = awaitDialog("NXPDatePickerDialog");
        ((NumberPicker) picker.findViewById(R.id.datePickerYear)).setValue(birth.getYear());
        ((NumberPicker) picker.findViewById(R.id.datePickerMonth)).setValue(birth.getMonthValue());
        click(picker, R.id.datePickerConfirmBtn);
        assertEquals(birth.getYear() + " / " + birth.getMonthValue(),
                ((TextView) age.findViewById(R.id.settlementFundBirthDay)).getText().toString());
        click(age, R.id.settlementFundConfirmBtn);
        yesToAlert();
    }

    private void awaitHeard() {
        long end = System.currentTimeMillis() + 5000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAdultConfirmsTheItemAndIsNotAskedTheAgeAgain() {
        show();
        enterBirth(YearMonth.now().minusYears(30));

        Dialog item = awaitDialog("NPFundsSettlementItemConfirmDialog");
        assertNotNull(item);
        click(item, R.id.settlementFundConfirmBtn);
        yesToAlert();
        awaitHeard();

        NXToyFundsSettlementPolicyResult result = (NXToyFundsSettlementPolicyResult) heard.get(0);
        assertEquals(0, result.errorCode);
        assertEquals("Gem pack", result.result.itemName);
        assertEquals("gem_pack_1", result.result.productId);

        heard.clear();
        show();
        assertNotNull(awaitDialog("NPFundsSettlementItemConfirmDialog"));
    }

    @Test
    public void aMinorWithoutParentalConsentIsRefusedAndClosingCancels() {
        show();
        enterBirth(YearMonth.now().minusYears(12));

        Dialog consent = awaitDialog("NPSettlementFundConfirmDialog");
        assertNotNull(consent);
        click(consent, R.id.settlementFundNoBtn);
        awaitHeard();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), heard.get(0).errorCode);

        // a minor is asked again; closing the age step cancels
        heard.clear();
        show();
        Dialog age = awaitDialog("NPFundsSettlementDialog");
        click(age, com.callalin.platform.ui.R.id.closeBtn);
        awaitHeard();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), heard.get(0).errorCode);
    }

    @Test
    public void aBirthInTheFutureIsRefusedByTheServer() {
        NXToyResult result = ExampleHost.await(done -> NXPPolicyManager.getInstance().putFundsSettlementPolicy(
                host.activity, YearMonth.now().plusYears(1).getYear() + "1", done::accept));
        assertEquals(NXToyErrorCode.PARAMETER_INVALID_ERR.getCode(), result.errorCode);
        assertNull(paths.consents(host.server.accounts().get(0).npsn).birth);
        assertTrue(paths.consents(host.server.accounts().get(0).npsn).status.isEmpty());
    }
}
