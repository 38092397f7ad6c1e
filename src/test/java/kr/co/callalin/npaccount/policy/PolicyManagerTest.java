package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.listener.NPListener;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The policies as the game sets them through NXPPolicyManager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest {
    private static final String NUMBER = "+821012345678";
    private ExampleHost host;
    private PolicyPaths paths;
    private final NXPPolicyManager manager = NXPPolicyManager.getInstance();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        paths = PolicyPaths.of(host.server);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(NUMBER);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static NXToyResult call(Consumer<NPListener> call) {
        return ExampleHost.await(done -> call.accept(done::accept));
    }

    private PolicyPaths.Consents consents() {
        return paths.consents(host.server.accounts().get(host.server.accounts().size() - 1).npsn);
    }

    private int statusOf(int type) {
        NXToyGetPolicyListResult list = (NXToyGetPolicyListResult) call(l -> manager.getPolicyListV2(host.activity, l));
        for (NXPPolicy policy : list.result.policyList) {
            if (policy.getType() == type) return policy.getStatus();
        }
        return -1;
    }

    /** The example game declares the phone permissions (as a game collecting the number does), and was granted them. */
    private void grantPhone() {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        List<String> declared = new ArrayList<>();
        if (info.requestedPermissions != null) declared.addAll(java.util.Arrays.asList(info.requestedPermissions));
        declared.add(Manifest.permission.READ_PHONE_STATE);
        declared.add(Manifest.permission.READ_PHONE_NUMBERS);
        info.requestedPermissions = declared.toArray(new String[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
    }

    @Test
    public void theServerKeepsThePhoneNumberAndEmailConsentsAndListsThem() {
        host.signIn();
        paths.addPolicy(1, "Ad text messages");
        paths.addPolicy(2, "Ad e-mail");
        assertEquals(0, statusOf(1));

        NXToyPhoneNumberPolicyResult put = (NXToyPhoneNumberPolicyResult) call(l -> manager.putPhoneNumberPolicy(NUMBER, l));
        assertEquals(0, put.errorCode);
        assertEquals(1, put.result.isSubscription);
        assertEquals(NUMBER, consents().phoneNumber);
        assertEquals(1, ((NXToyPhoneNumberPolicyResult) call(l -> manager.getPhoneNumberPolicy(host.activity, NUMBER, l))).result.isSubscription);
        assertEquals(1, statusOf(1));

        NXToyPhoneNumberPolicyResult deleted = (NXToyPhoneNumberPolicyResult) call(l -> manager.deletePhoneNumberPolicy(NUMBER, l));
        assertEquals(2, deleted.result.isSubscription);
        assertNull(consents().phoneNumber);
        assertEquals(2, statusOf(1));

        NXToyEmailPolicyResult email = (NXToyEmailPolicyResult) call(l -> manager.putEmailPolicy("player@example.com", l));
        assertEquals(1, email.result.isSubscription);
        assertEquals(1, ((NXToyEmailPolicyResult) call(l -> manager.getEmailPolicy(host.activity, l))).result.isSubscription);
        assertEquals("player@example.com", consents().emailId);
        assertEquals(1, statusOf(2));
    }

    @Test
    public void theAdMessagePolicyPutsTheDevicesNumberAndNeedsASignInAndThePolicy() {
        NXPGetAdMessagePolicyResult signedOut = ExampleHost.await(done -> manager.getAdMessagePolicy(host.activity, done::accept));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

        host.signIn();
        NXPGetAdMessagePolicyResult none = ExampleHost.await(done -> manager.getAdMessagePolicy(host.activity, done::accept));
        assertEquals(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(), none.errorCode);

        paths.addPolicy(2, "Ad e-mail");
        NXPGetAdMessagePolicyResult noAdMessage = ExampleHost.await(done -> manager.getAdMessagePolicy(host.activity, done::accept));
        assertEquals(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(), noAdMessage.errorCode);

        paths.addPolicy(1, "Ad text messages");
        grantPhone();
        assertEquals(0, call(l -> manager.setAdMessagePolicy(host.activity, true, l)).errorCode);
        assertEquals(NUMBER, consents().phoneNumber);
        NXPGetAdMessagePolicyResult on = ExampleHost.await(done -> manager.getAdMessagePolicy(host.activity, done::accept));
        assertTrue(on.result.enable);
        assertEquals("Ad text messages", on.result.name);

        assertEquals(0, call(l -> manager.setAdMessagePolicy(host.activity, false, l)).errorCode);
        assertNull(consents().phoneNumber);
        assertFalse(((NXPGetAdMessagePolicyResult) ExampleHost.await(done -> manager.getAdMessagePolicy(host.activity, done::accept))).result.enable);
    }

    @Test
    public void aPolicyWhoseTermsTheUserNeverSawRefusesTheAdMessages() {
        host.signIn();
        paths.addPolicy(1, "Ad text messages", 77);
        grantPhone();
        NXToyResult result = call(l -> manager.setAdMessagePolicy(host.activity, true, l));
        assertEquals(NXToyErrorCode.CODE_POLICY_NONRECIPIENT_USER.getCode(), result.errorCode);
        assertNull(consents().phoneNumber);
    }

    @Test
    public void thePermissionNoticeLeadsToTheSystemAskAndDisagreeingIsADenial() {
        host.signIn();
        List<NXToyResult> notice = new ArrayList<>();
        AtomicReference<NXToyResult> number = new AtomicReference<>();
        // the system would have the app explain the phone permission before asking
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_NUMBERS, true);
        NPListener listener = result -> {
            notice.add(result);
            if (result.errorCode == 0) manager.getPhoneNumberAfterGrantPermission(host.activity, number::set);
        };

        manager.showPermissionNoticeDialog(host.activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        ((Button) first.findViewById(R.id.permissionDisagreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.PERMISSION_DENIED.getCode(), notice.get(0).errorCode);
        assertFalse(first.isShowing());
        assertNull(shadowOf(host.activity).getLastRequestedPermission());

        manager.showPermissionNoticeDialog(host.activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        ((Button) second.findViewById(R.id.permissionAgreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notice.get(1).errorCode);

        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertNotNull(asked);
        grantPhone();
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NUMBER, ((NXToyPhoneNumberResult) number.get()).result.phoneNumber);
    }

    @Test
    public void setAllFollowsTheSignUpTermsForThePoliciesWhoseTermsWereShown() {
        host.signIn();
        paths.addPolicy(1, "Ad text messages", 11);
        paths.addPolicy(4, "Ad push", 14);
        paths.addPolicy(5, "Night push", 15);
        grantPhone();
        List<NXToyTerm> shown = new ArrayList<>();
        for (int id : new int[]{11, 14, 15}) {
            NXToyTerm term = new NXToyTerm();
            term.termID = id;
            term.isAgree = id == 15 ? 2 : 1;
            shown.add(term);
        }

        assertEquals(0, call(l -> manager.setAllEnabledPolicy(host.activity, shown, shown, l)).errorCode);
        long end = System.currentTimeMillis() + 5000;
        while (consents().push == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(NUMBER, consents().phoneNumber);
        assertEquals(Boolean.TRUE, consents().push.get("1"));
        assertEquals(Boolean.FALSE, consents().push.get("2"));
    }
}
