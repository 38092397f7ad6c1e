package com.callalin.platform.ui.push;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NPFirebaseMessagingService;
import kr.co.callalin.npaccount.push.NPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push, night-push policies through NXPPolicyManager and the push settings screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPushSettingTest {
    private ExampleHost host;
    private PolicyPaths paths;
    private final NXPPolicyManager manager = NXPPolicyManager.getInstance();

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

    private static NXToyResult call(Consumer<NPListener> call) {
        return ExampleHost.await(done -> call.accept(done::accept));
    }

    private Map<String, Boolean> stored() {
        return paths.consents(host.server.accounts().get(host.server.accounts().size() - 1).npsn).push;
    }

    private static NPPushPolicies policies(boolean ad, boolean night) {
        NPPushPolicies policies = new NPPushPolicies();
        policies.setEnableAdPolicy(ad);
        policies.setEnableNightPolicy(night);
        return policies;
    }

    @Test
    public void thePushPoliciesAreStoredAndNightFollowsAdPush() {
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                call(l -> manager.getPushPolicy(host.activity, l)).errorCode);
        host.signIn();

        // nothing saved yet: both off, not the server's "not registered"
        NXToyGetPushPolicyResult first = (NXToyGetPushPolicyResult) call(l -> manager.getPushPolicy(host.activity, l));
        assertEquals(0, first.errorCode);
        assertTrue(first.result.policies.toString().contains("\"enable\":false"));

        assertEquals(0, call(l -> manager.setPushPolicy(host.activity, policies(true, true), l)).errorCode);
        assertEquals(Boolean.TRUE, stored().get("1"));
        assertEquals(Boolean.TRUE, stored().get("2"));

        // turning ad push off turns night push off with it
        assertEquals(0, call(l -> manager.setPushPolicy(host.activity, policies(false, true), l)).errorCode);
        assertEquals(Boolean.FALSE, stored().get("1"));
        assertEquals(Boolean.FALSE, stored().get("2"));

        // night on while ad stays off is refused
        NXToyResult violation = call(l -> manager.setPushPolicy(host.activity, policies(false, true), l));
        assertEquals(NUIPushErrorCode.PushSettingNightPushViolation.getValue(), violation.errorCode);
        assertEquals(NUIPushErrorCode.ParameterInvalid.getValue(),
                call(l -> manager.setPushPolicy(host.activity, (NPPushPolicies) null, l)).errorCode);
    }

    @Test
    public void theSettingsScreenShowsTheServicesPoliciesAndItsSwitchSavesThem() {
        host.signIn();
        // the device's push token is registered, so the push server knows the user
        Robolectric.setupService(NPFirebaseMessagingService.class).onNewToken("fcm-token-1");
        PushMessageTest.awaitReceived(host.server, "/sdk/push/token");
        paths.addPolicy(2, "Ad e-mail");
        paths.addPolicy(4, "Ad push");
        paths.addPolicy(5, "Night push");
        AtomicReference<NXToyResult> closed = new AtomicReference<>();
        manager.showPolicySettings(host.activity, closed::set);

        View root = awaitRows();
        assertNotNull(root);
        CompoundButton ad = switchOf(root, "Advertising notifications");
        CompoundButton night = switchOf(root, "Night-time advertising notifications");
        assertNotNull(ad);
        assertNotNull(switchOf(root, "Advertising by email"));
        assertFalse(ad.isChecked());
        assertFalse(night.isEnabled());

        ad.performClick();
        long end = System.currentTimeMillis() + 5000;
        while (stored() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, stored().get("1"));
        end = System.currentTimeMillis() + 5000;
        while (!switchOf(root, "Night-time advertising notifications").isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(switchOf(root, "Night-time advertising notifications").isEnabled());
    }

    @Test
    public void theTextMessageSwitchAsksForThePhonePermissionAndPutsTheNumber() {
        host.signIn();
        Robolectric.setupService(NPFirebaseMessagingService.class).onNewToken("fcm-token-1");
        PushMessageTest.awaitReceived(host.server, "/sdk/push/token");
        paths.addPolicy(1, "Ad text messages");
        // the game declares the phone permissions; the device has a number; nothing is granted yet
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        java.util.List<String> declared = new java.util.ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
        declared.add(Manifest.permission.READ_PHONE_STATE);
        declared.add(Manifest.permission.READ_PHONE_NUMBERS);
        info.requestedPermissions = declared.toArray(new String[0]);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        // the system would have the app explain the phone permission before asking
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_NUMBERS, true);
        manager.showPolicySettings(host.activity, null);
        View root = awaitRows();
        CompoundButton sms = switchOf(root, "Advertising by text message");
        assertFalse(sms.isChecked());

        sms.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK's notice first, then the system's question
        Dialog notice = ShadowDialog.getLatestDialog();
        ((Button) notice.findViewById(com.callalin.npaccount.R.id.permissionAgreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        long end = System.currentTimeMillis() + 5000;
        PolicyPaths.Consents consents = paths.consents(host.server.accounts().get(host.server.accounts().size() - 1).npsn);
        while (consents.phoneNumber == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("+821012345678", consents.phoneNumber);
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(switchOf(root, "Advertising by text message").isChecked());
    }

    /** Waits until the settings screen has its rows. */
    private View awaitRows() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag("NUIAdInformationDialog");
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                if (switchOf(root, "Advertising notifications") != null) return root;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The switch of the row with the title. */
    private static CompoundButton switchOf(View view, String title) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        CompoundButton toggle = null;
        boolean titled = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) toggle = (CompoundButton) child;
            else if (title.equals(firstText(child))) titled = true;
        }
        if (toggle != null && titled) return toggle;
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton found = switchOf(group.getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The first non-empty text in the view or its children. */
    static String firstText(View view) {
        if (view instanceof TextView && !(view instanceof android.widget.CompoundButton)) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) return text.toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
