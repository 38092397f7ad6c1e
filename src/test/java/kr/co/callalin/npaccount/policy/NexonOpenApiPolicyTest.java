package kr.co.callalin.npaccount.policy;

import android.app.Dialog;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import example.ExampleHost;
import example.TermsJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.policy.result.NPNexonOpenApiPolicyResult;
import standin.TermsPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Open-API consent: consenting asks first for the policy's terms the user declined; the stand-in keeps the consent;
 * without the policy the user is not eligible; the direct call skips the checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NexonOpenApiPolicyTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static NPNexonOpenApiPolicyResult getPolicy() {
        AtomicReference<Object> got = new AtomicReference<>();
        NPAccount.getInstance().getNexonOpenApiPolicy(got::set);
        TermsJobs.answer(got);
        return (NPNexonOpenApiPolicyResult) got.get();
    }

    @Test
    public void consentAsksForThePolicysDeclinedTermThenIsKept() {
        ToyLoginResult login = TermsJobs.signInDecliningOpenApiTerm(host, false);
        assertEquals(2, (int) TermsPaths.of(host.server).answers(login.result.npSN).get(4));
        assertFalse(getPolicy().result.state);

        AtomicReference<Object> set = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicy(host.activity, true, set::set);
        Map<String, Object> screen = TermsJobs.screen(host, "NXPAdInformationConsignmentDialog", "openApi", null);
        assertTrue(screen.get("texts").toString().contains("Open API data sharing"));
        Dialog dialog = TermsJobs.dialog(host, "NXPAdInformationConsignmentDialog");
        View root = dialog.getWindow().getDecorView();
        TermsJobs.rowOf(root, 4).findViewById(R.id.npterms_item_checkbox).performClick();
        root.findViewById(R.id.npterms_agree_all).performClick();

        assertEquals(0, TermsJobs.answer(set).get("errorCode"));
        assertEquals(1, (int) TermsPaths.of(host.server).answers(login.result.npSN).get(4));
        assertEquals(1, TermsPaths.of(host.server).openApiState(login.result.npSN));
        NPNexonOpenApiPolicyResult policy = getPolicy();
        assertEquals(0, policy.errorCode);
        assertTrue(policy.result.state);

        // withdrawing needs no terms
        AtomicReference<Object> off = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicy(host.activity, false, off::set);
        assertEquals(0, TermsJobs.answer(off).get("errorCode"));
        assertEquals(2, TermsPaths.of(host.server).openApiState(login.result.npSN));
    }

    @Test
    public void gdprTermsOfThePolicyAreAskedInTheRichPolicyDialog() {
        ToyLoginResult login = TermsJobs.signInDecliningOpenApiTerm(host, true);
        assertEquals(2, (int) TermsPaths.of(host.server).answers(login.result.npSN).get(4));

        AtomicReference<Object> set = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicy(host.activity, true, set::set);
        Map<String, Object> screen = TermsJobs.screen(host, "NUITermsOfPolicyDialog", "openApi-gdpr", null);
        assertTrue(screen.get("texts").toString().contains("Open API data sharing"));
        View root = TermsJobs.dialog(host, "NUITermsOfPolicyDialog").getWindow().getDecorView();
        TermsJobs.checkBoxes(root).get(0).performClick();
        root.findViewById(R.id.filledButton).performClick();

        assertEquals(0, TermsJobs.answer(set).get("errorCode"));
        assertEquals(1, (int) TermsPaths.of(host.server).answers(login.result.npSN).get(4));
        assertEquals(1, TermsPaths.of(host.server).openApiState(login.result.npSN));
    }

    @Test
    public void withoutThePolicyTheUserIsNotEligibleButTheDirectCallSetsIt() {
        ToyLoginResult login = host.signIn();

        NPNexonOpenApiPolicyResult policy = getPolicy();
        assertEquals(NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.getCode(), policy.errorCode);
        AtomicReference<Object> set = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicy(host.activity, true, set::set);
        assertEquals(NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.getCode(), TermsJobs.answer(set).get("errorCode"));
        assertEquals(0, TermsPaths.of(host.server).openApiState(login.result.npSN));

        AtomicReference<Object> direct = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicyDirectly(true, direct::set);
        assertEquals(0, TermsJobs.answer(direct).get("errorCode"));
        assertEquals(1, TermsPaths.of(host.server).openApiState(login.result.npSN));
    }

    @Test
    public void theSettingsSwitchShowsTheConsentAndWithdrawsIt() {
        ToyLoginResult login = host.signIn();
        standin.PolicyPaths.of(host.server).addPolicy(6, "Open API");
        AtomicReference<Object> direct = new AtomicReference<>();
        NPAccount.getInstance().setNexonOpenApiPolicyDirectly(true, direct::set);
        TermsJobs.answer(direct);

        new NUINexonOpenApiPolicy().showPolicyDialog(host.activity, "Open API", "Share my game data", NXPPolicyManager.getInstance());
        Map<String, Object> screen = TermsJobs.screen(host, "NUINexonOpenApiPolicyDialog", "openApiSettings", null);
        assertEquals(java.util.Arrays.asList("Open API", "Share my game data"), screen.get("texts"));
        android.widget.Switch policySwitch = TermsJobs.dialog(host, "NUINexonOpenApiPolicyDialog").findViewById(R.id.openApiSwitch);
        assertTrue(policySwitch.isChecked());

        policySwitch.performClick();
        TermsJobs.settle();

        assertFalse(policySwitch.isChecked());
        assertEquals(2, TermsPaths.of(host.server).openApiState(login.result.npSN));
    }

    @Test
    public void aSignedOutUserGetsTheAuthError() {
        NPNexonOpenApiPolicyResult policy = getPolicy();
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), policy.errorCode);
    }
}
