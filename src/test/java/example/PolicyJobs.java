package example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import standin.PolicyPaths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example game's jobs of the policies, runtime permissions and the service menu.
 */
final class PolicyJobs {
    private PolicyJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // permission <PERMISSION> [control to press: id name or text] [grant|deny: the system's answer]
        jobs.put("permission", PolicyJobs::permission);
        // policy <step>...: signs in; the service has the phone number (1), e-mail (2), funds settlement (3), ad push (4)
        // and night push (5) policies; each step runs through NXPPolicyManager and its answer comes back. Steps: list,
        // phone-put[:number], phone-get, phone-delete, email-put[:address], email-get, email-delete, sms, ad-get,
        // ad-on, ad-off (the device has the number below and the phone permission), push-get, push-set:<on|off>:<on|off>
        jobs.put("policy", PolicyJobs::policy);
        // basePlate [code:Title ...] [press=<title|id name>]: signs in; the stand-in keeps group 1's older service
        // menu with these items (meta_js carries {"input": item}); the menu is saved, an item pressed, and what the
        // game's listener got comes back
        jobs.put("basePlate", PolicyJobs::basePlate);
        // policySettings [control] [control...]: signs in, the policy settings screen (push, night push, SMS, e-mail)
        // is saved; each control (a row's title presses its switch, or an id name) is pressed in turn
        jobs.put("policySettings", PolicyJobs::policySettings);
        // permissionNotice [control] [grant|deny]: the phone permission notice before the system asks; the number is
        // read once granted
        jobs.put("permissionNotice", PolicyJobs::permissionNotice);
        // setAllPolicies [agreed term id...]: the policies are linked to terms 11 (SMS), 12 (e-mail), 14 (ad push),
        // 15 (night push), all shown at sign-up; the listed ones were agreed. What the stand-in then keeps comes back.
        jobs.put("setAllPolicies", PolicyJobs::setAllPolicies);
        // fundsSettlement [birth yyyyMM] [answer...]: the purchase limit for "Gem_pack" at "1,200_yen": the age step
        // takes the birth (picked in the date picker) and confirms; answers: yes/no (parental consent), buy (the
        // item's purchase, then its confirm), close, back. What the game's listener got comes back.
        jobs.put("fundsSettlement", PolicyJobs::fundsSettlement);
        // activityDetection [ALWAYS_CHANGE_POINT|SPECIFIC_CHANGE_POINT] [conditions JSON] [control] [grant|deny]
        jobs.put("activityDetection", PolicyJobs::activityDetection);
        // fullAlert [title] [message] [control: fullAlertViewPositiveButton, ..., closeBtn or a text] (_ for spaces)
        jobs.put("fullAlert", PolicyJobs::fullAlert);
        // gameInfo [title ageRating companyName companyNo]: the stand-in keeps the game info, the menu screen shows it
        jobs.put("gameInfo", (host, in) -> {
            if (in.length >= 4) PolicyPaths.of(host.server).setGameInfo(in[0], in[1], in[2], in[3]);
            enterToy();
            NPAccount.getInstance().showGameInfo(host.activity);
            return screen(host, "NPGameInfoDialog", "gameInfo", null);
        });
        // myAccount [title]: signs in as a guest, then the menu screen shows the account
        jobs.put("myAccount", (host, in) -> {
            enterToy();
            host.signIn();
            NPAccount.getInstance().showMyAccount(host.activity, in.length > 0 ? in[0] : "My account");
            return screen(host, "NPUserInfoDialog", "myAccount", null);
        });
        // plate [TYPE:Title ...] [press=<id name|text>]: signs in, the stand-in keeps group 1's plate with these
        // recipes, the service menu shows them; a press clicks a tile, and what reached the game's listener comes back
        jobs.put("plate", PolicyJobs::plate);
        // termsList [title...]: the stand-in keeps these base-plate terms, the menu screen lists them
        jobs.put("termsList", (host, in) -> {
            for (int i = 0; i < in.length; i++) PolicyPaths.of(host.server).addTerm("baseplate", i + 1, in[i], false);
            enterToy();
            NPAccount.getInstance().showTermsList(host.activity, "Terms");
            return screen(host, "NPTermsListDialog", "termsList", null);
        });
    }

    /** The phone number the example device has. */
    static final String PHONE_NUMBER = "+821012345678";

    /** The service's policies as the policy jobs use them: each linked to the given term (0: none). */
    static void servicePolicies(ExampleHost host, int smsTerm, int emailTerm, int adPushTerm, int nightPushTerm) {
        PolicyPaths paths = PolicyPaths.of(host.server);
        paths.addPolicy(1, "Ad text messages", smsTerm == 0 ? new int[0] : new int[]{smsTerm});
        paths.addPolicy(2, "Ad e-mail", emailTerm == 0 ? new int[0] : new int[]{emailTerm});
        paths.addPolicy(3, "Purchase limit for minors");
        paths.addPolicy(4, "Ad push", adPushTerm == 0 ? new int[0] : new int[]{adPushTerm});
        paths.addPolicy(5, "Night push", nightPushTerm == 0 ? new int[0] : new int[]{nightPushTerm});
    }


    /** The example game declares the phone permissions in its manifest, as a game that collects the number does. */
    static void declarePhonePermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        java.util.List<String> declared = new java.util.ArrayList<>();
        if (info.requestedPermissions != null) declared.addAll(java.util.Arrays.asList(info.requestedPermissions));
        for (String permission : new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_PHONE_NUMBERS}) {
            if (!declared.contains(permission)) declared.add(permission);
        }
        info.requestedPermissions = declared.toArray(new String[0]);
    }

    /** The example device has a phone number, and the game was granted the phone permission. */
    static void phoneGranted() {
        declarePhonePermissions();
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(PHONE_NUMBER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_PHONE_NUMBERS);
    }

    static NXToyResult call(java.util.function.Consumer<NPListener> call) {
        return ExampleHost.await(done -> call.accept(done::accept));
    }

    private static Object policy(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        servicePolicies(host, 0, 0, 0, 0);
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        Map<String, Object> out = new LinkedHashMap<>();
        String[] steps = in.length > 0 ? in : new String[]{"list"};
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            String[] parts = step.split(":");
            Object answer;
            switch (parts[0]) {
                case "list":
                    answer = call(l -> manager.getPolicyListV2(host.activity, l));
                    break;
                case "phone-put":
                    answer = call(l -> manager.putPhoneNumberPolicy(parts.length > 1 ? parts[1] : PHONE_NUMBER, l));
                    break;
                case "phone-get":
                    answer = call(l -> manager.getPhoneNumberPolicy(host.activity, PHONE_NUMBER, l));
                    break;
                case "phone-delete":
                    answer = call(l -> manager.deletePhoneNumberPolicy(PHONE_NUMBER, l));
                    break;
                case "email-put":
                    answer = call(l -> manager.putEmailPolicy(parts.length > 1 ? parts[1] : "player@example.com", l));
                    break;
                case "email-get":
                    answer = call(l -> manager.getEmailPolicy(host.activity, l));
                    break;
                case "email-delete":
                    answer = call(l -> manager.deleteEmailPolicy(parts.length > 1 ? parts[1] : "player@example.com", l));
                    break;
                case "sms":
                    phoneGranted();
                    answer = call(l -> manager.getSmsEnabled(host.activity, l));
                    break;
                case "ad-get":
                    answer = ExampleHost.<Object>await(done -> manager.getAdMessagePolicy(host.activity, done::accept));
                    break;
                case "ad-on":
                case "ad-off":
                    phoneGranted();
                    answer = call(l -> manager.setAdMessagePolicy(host.activity, parts[0].equals("ad-on"), l));
                    break;
                case "push-get":
                    answer = call(l -> manager.getPushPolicy(host.activity, l));
                    break;
                case "push-set": {
                    NPPushPolicies policies = new NPPushPolicies();
                    policies.setEnableAdPolicy(parts.length > 1 && parts[1].equals("on"));
                    policies.setEnableNightPolicy(parts.length > 2 && parts[2].equals("on"));
                    answer = call(l -> manager.setPushPolicy(host.activity, policies, l));
                    break;
                }
                default:
                    answer = "unknown step";
            }
            out.put((i + 1) + " " + step, answer);
        }
        return out;
    }

    /** Waits for the dialog fragment with the tag to show its content (its list filled) and saves it. */
    private static Object policySettings(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        servicePolicies(host, 0, 0, 0, 0);
        phoneGranted();
        // the device's push token is registered, so the push server knows the user
        org.robolectric.Robolectric.setupService(kr.co.callalin.npaccount.push.NPFirebaseMessagingService.class).onNewToken("fcm-token-1");
        com.callalin.platform.ui.push.PushMessageTest.awaitReceived(host.server, "/sdk/push/token");
        AtomicReference<NXToyResult> closed = new AtomicReference<>();
        NXPPolicyManager.getInstance().showPolicySettings(host.activity, closed::set);
        Map<String, Object> out = screen(host, "NUIAdInformationDialog", "policySettings", null);
        settle();
        Fragment fragment = host.activity.getFragmentManager().findFragmentByTag("NUIAdInformationDialog");
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            View root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            out.put("rows", switches(root));
            out.put("png", savePng(root, "policySettings"));
            java.util.List<Object> pressed = new java.util.ArrayList<>();
            for (String control : in) {
                boolean done = pressSwitch(root, control.replace('_', ' ')) || press(root, control);
                settle();
                // a confirmation alert may follow a change: it is answered and closed
                Dialog alert = ShadowDialog.getLatestDialog();
                java.util.List<String> alertTexts = null;
                if (alert != null && alert.isShowing() && alert != ((DialogFragment) fragment).getDialog()) {
                    alertTexts = AccountScreens.texts(alert.getWindow().getDecorView());
                    alert.dismiss();
                    WebJobs.idle();
                }
                Map<String, Object> step = new LinkedHashMap<>();
                step.put("control", control);
                step.put("pressed", done);
                if (alertTexts != null) step.put("alert", alertTexts);
                step.put("rows", switches(root));
                pressed.add(step);
            }
            out.put("pressed", pressed);
        }
        out.put("stored", PolicyPaths.of(host.server).consents(host.server.accounts().get(host.server.accounts().size() - 1).npsn).push);
        out.put("closed", closed.get());
        return out;
    }

    /** Runs the main looper for a while, for answers from the stand-in. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            WebJobs.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rows of a settings screen: each title with its switch's state ("on", "off", "disabled"). */
    static Map<String, String> switches(View root) {
        Map<String, String> rows = new LinkedHashMap<>();
        collectSwitches(root, rows);
        return rows;
    }

    private static void collectSwitches(View view, Map<String, String> rows) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            android.widget.CompoundButton toggle = null;
            String title = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof android.widget.CompoundButton && child.getVisibility() == View.VISIBLE) toggle = (android.widget.CompoundButton) child;
                else if (title == null) title = firstText(child);
            }
            if (toggle != null && title != null) {
                rows.put(title, !toggle.isEnabled() ? "disabled" : toggle.isChecked() ? "on" : "off");
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) collectSwitches(group.getChildAt(i), rows);
        }
    }

    /** Presses the switch in the row titled so, as a user flips it. */
    static boolean pressSwitch(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            android.widget.CompoundButton toggle = null;
            boolean titled = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof android.widget.CompoundButton) toggle = (android.widget.CompoundButton) child;
                else if (title.equals(firstText(child))) titled = true;
            }
            if (toggle != null && titled) {
                toggle.performClick();
                WebJobs.idle();
                return true;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                if (pressSwitch(group.getChildAt(i), title)) return true;
            }
        }
        return false;
    }

    private static Object permissionNotice(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(PHONE_NUMBER);
        AtomicReference<NXToyResult> notice = new AtomicReference<>();
        AtomicReference<NXToyResult> number = new AtomicReference<>();
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        manager.showPermissionNoticeDialog(host.activity, result -> {
            notice.set(result);
            if (result.errorCode == 0) manager.getPhoneNumberAfterGrantPermission(host.activity, number::set);
        });
        WebJobs.idle();
        Map<String, Object> out = new LinkedHashMap<>();
        pressShownDialog(out, "permissionNotice", in.length > 0 ? in[0] : "permissionAgreeButton");
        out.put("notice", notice.get());
        answerPermissionRequest(host, out, in.length > 1 && in[1].equals("deny"));
        out.put("number", number.get());
        return out;
    }

    private static Object setAllPolicies(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        servicePolicies(host, 11, 12, 14, 15);
        phoneGranted();
        java.util.Set<Integer> agreed = new java.util.HashSet<>();
        for (String id : in) agreed.add(Integer.parseInt(id));
        java.util.List<NXToyTerm> shown = new java.util.ArrayList<>();
        for (int id : new int[]{11, 12, 14, 15}) {
            NXToyTerm term = new NXToyTerm();
            term.termID = id;
            term.isAgree = agreed.contains(id) ? 1 : 0;
            shown.add(term);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("answer", call(l -> NXPPolicyManager.getInstance().setAllEnabledPolicy(host.activity, shown, shown, l)));
        // the push and e-mail steps run on without the listener
        settle();
        PolicyPaths.Consents consents = PolicyPaths.of(host.server).consents(host.server.accounts().get(host.server.accounts().size() - 1).npsn);
        out.put("status", consents.status);
        out.put("phoneNumber", consents.phoneNumber);
        out.put("push", consents.push);
        return out;
    }

    private static Object fundsSettlement(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        servicePolicies(host, 0, 0, 0, 0);
        java.util.List<NXToyResult> heard = new java.util.ArrayList<>();
        NXPPolicyManager.getInstance().showFundsSettlement(host.activity, "Gem pack", "1,200 yen", "gem_pack_1", heard::add);
        Map<String, Object> out = new LinkedHashMap<>();
        java.util.List<Object> screens = new java.util.ArrayList<>();
        int i = 0;
        if (in.length > 0 && in[0].matches("\\d{5,6}")) {
            String birth = in[0];
            i = 1;
            Map<String, Object> age = screen(host, "NPFundsSettlementDialog", "fundsSettlement-age", null);
            screens.add(age);
            DialogFragment ageDialog = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("NPFundsSettlementDialog");
            if (ageDialog != null) {
                View root = ageDialog.getDialog().getWindow().getDecorView();
                press(root, "settlementFundBirthDay");
                Map<String, Object> picker = screen(host, "NXPDatePickerDialog", "fundsSettlement-picker", null);
                DialogFragment pickerDialog = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("NXPDatePickerDialog");
                if (pickerDialog != null) {
                    View pickerRoot = pickerDialog.getDialog().getWindow().getDecorView();
                    ((android.widget.NumberPicker) find(pickerRoot, "datePickerYear")).setValue(Integer.parseInt(birth.substring(0, 4)));
                    ((android.widget.NumberPicker) find(pickerRoot, "datePickerMonth")).setValue(Integer.parseInt(birth.substring(4)));
                    picker.put("pressed", press(pickerRoot, "datePickerConfirmBtn"));
                }
                screens.add(picker);
                out.put("birthShown", AccountScreens.texts(root));
                press(root, "settlementFundConfirmBtn");
                // the birth is confirmed in an alert first
                Dialog alert = ShadowDialog.getLatestDialog();
                if (alert != null && alert.isShowing()) {
                    out.put("confirm", AccountScreens.texts(alert.getWindow().getDecorView()));
                    press(alert.getWindow().getDecorView(), "Yes");
                }
                settle();
            }
        }
        for (; i < in.length; i++) {
            String answer = in[i];
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("answer", answer);
            DialogFragment top = topDialog(host);
            if (top == null) {
                step.put("screen", null);
                screens.add(step);
                continue;
            }
            View root = top.getDialog().getWindow().getDecorView();
            step.put("screen", top.getTag());
            step.put("texts", AccountScreens.texts(root));
            step.put("png", savePng(root, "fundsSettlement-" + (i + 1)));
            switch (answer) {
                case "yes":
                    press(root, "settlementFundYesBtn");
                    break;
                case "no":
                    press(root, "settlementFundNoBtn");
                    break;
                case "close":
                    press(root, "closeBtn");
                    break;
                case "back":
                    press(root, "backBtn");
                    break;
                case "buy": {
                    press(root, "settlementFundConfirmBtn");
                    Dialog alert = ShadowDialog.getLatestDialog();
                    if (alert != null && alert.isShowing()) {
                        step.put("confirm", AccountScreens.texts(alert.getWindow().getDecorView()));
                        press(alert.getWindow().getDecorView(), "Yes");
                    }
                    break;
                }
                default:
                    press(root, answer);
            }
            settle();
            screens.add(step);
        }
        if (in.length == 0) screens.add(screen(host, "NPFundsSettlementDialog", "fundsSettlement-age", null));
        out.put("screens", screens);
        out.put("listener", heard);
        return out;
    }

    private static Object basePlate(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        String control = null;
        for (String item : in) {
            if (item.startsWith("press=")) {
                control = item.substring(6).replace('_', ' ');
                continue;
            }
            int colon = item.indexOf(':');
            com.google.gson.JsonObject meta = new com.google.gson.JsonObject();
            meta.addProperty("input", item);
            PolicyPaths.of(host.server).addBasePlateItem(1, "Service menu", colon > 0 ? item.substring(0, colon) : item,
                    (colon > 0 ? item.substring(colon + 1) : item).replace('_', ' '), meta);
        }
        java.util.List<String> heard = new java.util.ArrayList<>();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("world", "example");
        NPAccount.getInstance().showBasePlate(host.activity, 1, params,
                (key, result) -> heard.add(key + " " + result.requestTag + " " + result.errorCode
                        + (result instanceof kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult
                        ? " " + ((kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult) result).result : "")));
        Map<String, Object> out = screen(host, "NXPBasePlateDialog", "basePlate", control);
        settle();
        out.put("listener", heard);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (android.app.Fragment fragment : fragments(host)) shown.add(fragment.getTag());
        out.put("dialogs", shown);
        return out;
    }

    @SuppressWarnings("deprecation")
    private static java.util.List<android.app.Fragment> fragments(ExampleHost host) {
        java.util.List<android.app.Fragment> out = new java.util.ArrayList<>();
        for (String tag : new String[]{"NXPBasePlateDialog", "NPTermsListDialog", "NPUserInfoDialog", "NPGameInfoDialog", "NUIAdInformationDialog"}) {
            android.app.Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) out.add(fragment);
        }
        return out;
    }

    /** The flow's dialog shown last (the settlement dialogs stack on each other). */
    private static DialogFragment topDialog(ExampleHost host) {
        DialogFragment top = null;
        for (String tag : new String[]{"NPFundsSettlementDialog", "NPSettlementFundConfirmDialog",
                "NPFundsSettlementItemConfirmDialog", "NXPDatePickerDialog"}) {
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                top = (DialogFragment) fragment;
            }
        }
        return top;
    }

    /**
     * The activity-detection ask: the SDK's explanation (saved, a control pressed), then the system's question
     * answered grant or deny through the activity; what the game's listener heard and the agree log come back.
     */
    private static Object activityDetection(ExampleHost host, String[] in) {
        String type = in.length > 0 ? in[0] : "ALWAYS_CHANGE_POINT";
        String conditions = in.length > 1 ? in[1] : "[]";
        AtomicReference<Boolean> heard = new AtomicReference<>(false);
        NPAccount.getInstance().requestActivityDetection(type, conditions, () -> heard.set(true));
        WebJobs.idle();
        Map<String, Object> out = new LinkedHashMap<>();
        pressShownDialog(out, "activityDetection", in.length > 2 ? in[2] : "permissionAgreeButton");
        answerPermissionRequest(host, out, in.length > 3 && in[3].equals("deny"));
        out.put("listenerHeard", heard.get());
        out.put("agreeLog", agreeLog(host));
        return out;
    }

    /** The activity-recognition agree log the analytics stand-in got, once it has come (or null). */
    static String agreeLog(ExampleHost host) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            for (String log : host.server.analytics()) {
                if (log.contains("GameScale_ActivityRecognitionAgree")) return log;
            }
            WebJobs.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The full-window alert of the toy screens: title, message, two buttons and close; a control is pressed. */
    private static Object fullAlert(ExampleHost host, String[] in) {
        java.util.List<String> heard = new java.util.ArrayList<>();
        kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog alert =
                new kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog(host.activity);
        alert.setTitle(in.length > 0 ? in[0].replace('_', ' ') : "Notice");
        alert.setMessage(in.length > 1 ? in[1].replace('_', ' ') : "The data was restored.");
        alert.setPositiveButton("OK", v -> heard.add("positive"));
        alert.setNegativeButton("Cancel", v -> heard.add("negative"));
        alert.setOnCancelListener(d -> heard.add("cancel"));
        alert.setOnDismissListener(d -> heard.add("dismiss"));
        alert.show();
        WebJobs.idle();
        View root = alert.getWindow().getDecorView();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("texts", AccountScreens.texts(root));
        out.put("png", savePng(root, "fullAlert"));
        if (in.length > 2) out.put("pressed", press(root, in[2]));
        out.put("showing", alert.isShowing());
        out.put("heard", heard);
        return out;
    }

    private static Object permission(ExampleHost host, String[] in) {
        String name = in.length > 0 ? in[0] : "CAMERA";
        String permission = name.contains(".") ? name : "android.permission." + name;
        NPRequestPermissionInfo info = new NPRequestPermissionInfo();
        info.addPermission(permission);
        AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        NPAccount.getInstance().requestPermissions(host.activity, info, 1, (code, names, results) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("requestCode", code);
            out.put("permissions", Arrays.asList(names));
            out.put("granted", Arrays.stream(results).mapToObj(r -> r == PackageManager.PERMISSION_GRANTED).toArray());
            answer.set(out);
        });
        WebJobs.idle();
        Map<String, Object> out = new LinkedHashMap<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.put("dialog", AccountScreens.texts(dialog.getWindow().getDecorView()));
            out.put("png", savePng(dialog.getWindow().getDecorView(), "permission"));
            if (in.length > 1) press(dialog.getWindow().getDecorView(), in[1]);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        if (asked != null) {
            out.put("systemAsked", Arrays.asList(asked.requestedPermissions));
            boolean grant = in.length > 2 && in[2].equals("grant");
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // the system answers the activity, which forwards it through NPAccount
            host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        out.put("answer", answer.get());
        return out;
    }

    private static Object plate(ExampleHost host, String[] in) {
        enterToy();
        host.signIn();
        PolicyPaths paths = PolicyPaths.of(host.server);
        paths.setPlate(1, "Menu");
        String control = null;
        for (String item : in) {
            if (item.startsWith("press=")) {
                control = item.substring(6);
                continue;
            }
            int colon = item.indexOf(':');
            com.google.gson.JsonObject meta = new com.google.gson.JsonObject();
            meta.addProperty("input", item);
            paths.addRecipe(1, colon > 0 ? item.substring(0, colon) : item,
                    (colon > 0 ? item.substring(colon + 1) : item).replace('_', ' '), meta);
        }
        java.util.List<String> heard = new java.util.ArrayList<>();
        NPAccount.getInstance().showPlate(host.activity, 1, null, new NPPlateListener() {
            @Override
            public void onClick(String code, String data) {
                heard.add("click " + code + " " + data);
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }

            @Override
            public void onError(com.callalin.core.requestpostman.result.NXToyResult result) {
                heard.add("error " + result.errorCode + " " + result.errorText);
            }
        });
        Map<String, Object> out = screen(host, "BasePlateDialog", "plate", null);
        // the grid fills once the plate has come back
        for (int i = 0; i < 50; i++) {
            WebJobs.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            out.put("texts", AccountScreens.texts(root));
            out.put("png", savePng(root, "plate"));
            if (control != null) out.put("pressed", press(root, control.replace('_', ' ')));
        }
        WebJobs.idle();
        out.put("listener", heard);
        return out;
    }

    static Object enterToy() {
        return ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    /** Waits for the dialog fragment with the tag, saves its window as target/<png>.png and presses the control. */
    static Map<String, Object> screen(ExampleHost host, String tag, String png, String control) {
        Map<String, Object> out = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + 10000;
        DialogFragment dialog = null;
        while (dialog == null && System.currentTimeMillis() < end) {
            WebJobs.idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                dialog = (DialogFragment) fragment;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        out.put("shown", dialog != null ? tag : null);
        Dialog shownDialog = dialog != null ? dialog.getDialog() : ShadowDialog.getLatestDialog();
        if (shownDialog != null && shownDialog.isShowing()) {
            View root = shownDialog.getWindow().getDecorView();
            out.put("texts", AccountScreens.texts(root));
            out.put("png", savePng(root, png));
            if (control != null) out.put("pressed", press(root, control));
        }
        return out;
    }

    /** The latest dialog, if it shows: its texts, its PNG (target/<png>.png) and whether the control was pressed. */
    static void pressShownDialog(Map<String, Object> out, String png, String control) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return;
        View root = dialog.getWindow().getDecorView();
        out.put("dialog", AccountScreens.texts(root));
        out.put("png", savePng(root, png));
        out.put("pressed", press(root, control));
    }

    /** The system's permission request the game got last, if any, answered as the player would (granted, or denied). */
    static void answerPermissionRequest(ExampleHost host, Map<String, Object> out, boolean deny) {
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        if (asked == null) return;
        out.put("systemAsked", Arrays.asList(asked.requestedPermissions));
        if (!deny) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        WebJobs.idle();
    }

    /** Presses the view with the given id name, or else the one showing the given text. */
    static boolean press(View root, String control) {
        View target = find(root, control);
        if (target == null) return false;
        // a label inside a tile: press the tile
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        WebJobs.idle();
        return true;
    }

    static View find(View view, String control) {
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(control)) return view;
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // a generated id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(control)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), control);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the view into target/<name>.png and returns the file's path. */
    static String savePng(View view, String name) {
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getPath();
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
