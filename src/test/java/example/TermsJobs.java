package example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo;
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.TermsPaths;

/**
 * The example game's jobs of the terms and the in-app accounts.
 */
public final class TermsJobs {
    /** The SDK's preference file and the key of the device id a guest signs in with. */
    private static final String SDK_PREFERENCES = "NXToyCommonPreference";
    private static final String DEVICE_ID_KEY = "uuid";

    private TermsJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // terms [gdpr] [press=<id name|text>]: the stand-in lists two required terms and an optional one; a signed-in
        // user's enterToy shows them (the classic or the GDPR dialog), the control is pressed (default: agree to all),
        // and what enterToy answered and what the stand-in keeps come back
        jobs.put("terms", TermsJobs::terms);
        // termDetail [termId]: the classic terms dialog's "View" of a term opens the term's page
        jobs.put("termDetail", TermsJobs::termDetail);
        // inAppAccount: two accounts sign in on this device and are kept; list, change to the other, remove one,
        // remove all; each step's answer and what the observer heard come back
        jobs.put("inAppAccount", (host, in) -> inAppAccount(host));
        // openApi [direct] [off]: the service has the open-API policy, linked to an optional term the signed-in user
        // declined in the terms after enterToy; consenting shows that term (the policy's terms dialog), its box is
        // checked and agreed; "direct" sets the consent without the checks; the policy read back comes last
        jobs.put("openApi", TermsJobs::openApi);
    }

    /** The service's terms as the jobs list them: two required, one optional (a night-push term). */
    public static void listTerms(ExampleHost host, boolean gdpr) {
        TermsPaths paths = TermsPaths.of(host.server);
        paths.addTerm(1, "Terms of Service", false, gdpr, 0);
        paths.addTerm(2, "Privacy Policy", false, gdpr, 0);
        paths.addTerm(3, "Night-time notifications", true, gdpr, 0, "nightToast");
    }

    private static Object terms(ExampleHost host, String[] in) {
        boolean gdpr = false;
        String control = null;
        for (String item : in) {
            if (item.equals("gdpr")) gdpr = true;
            if (item.startsWith("press=")) control = item.substring(6).replace('_', ' ');
        }
        if (control == null) control = gdpr ? "filledButton" : "npterms_agree_all";
        listTerms(host, gdpr);
        ToyLoginResult login = host.signIn();
        AtomicReference<Object> entered = new AtomicReference<>();
        NPAccount.getInstance().enterToy((NXPToyInitializeListener) entered::set);
        String tag = gdpr ? "NUIRichContentTermsAgreementDialog" : "NXPTermsDialog";
        Map<String, Object> out = screen(host, tag, gdpr ? "terms-gdpr" : "terms", control);
        out.put("enterToy", answer(entered));
        out.put("agreedAtServer", TermsPaths.of(host.server).answers(login.result.npSN));
        out.put("sessionTerms", answers(NXToySessionManager.getInstance().getSession().getLoginTermsList()));
        return out;
    }

    private static Object termDetail(ExampleHost host, String[] in) {
        int termId = in.length > 0 ? Integer.parseInt(in[0]) : 1;
        // the game's theme carries the SDK's theme resources (the page follows its colour system)
        host.activity.getTheme().applyStyle(com.callalin.platform.ui.R.style.ToyResource, true);
        listTerms(host, false);
        host.signIn();
        NPAccount.getInstance().enterToy(result -> {
        });
        Map<String, Object> out = screen(host, "NXPTermsDialog", "terms", null);
        Dialog dialog = dialog(host, "NXPTermsDialog");
        View row = dialog == null ? null : rowOf(dialog.getWindow().getDecorView(), termId);
        if (row != null) {
            row.findViewById(com.callalin.platform.ui.R.id.npterms_item_view).performClick();
            WebJobs.idle();
        }
        Map<String, Object> page = screen(host, "NUIWebDialog", "termDetail", null);
        Fragment web = host.activity.getFragmentManager().findFragmentByTag("NUIWebDialog");
        WebView webView = web == null || web.getView() == null ? null : WebJobs.find(web.getView(), WebView.class);
        if (webView != null) page.putAll(WebJobs.loadPage(webView));
        out.put("detail", page);
        return out;
    }

    private static Object inAppAccount(ExampleHost host) {
        Map<String, Object> out = new LinkedHashMap<>();
        NPInAppAccount inApp = NPInAppAccount.getInstance();
        List<Object> heard = new ArrayList<>();
        inApp.addInAppAccountChangeObserver(list -> heard.add(guids(list)));
        ToyLoginResult first = host.signIn();
        inApp.saveInAppAccountCache();
        // a second user of this device: the cached first one leaves the session, the second signs in as a new guest
        inApp.clearCurrentUser();
        NXPApplicationManager.getInstance().getApplicationContext().getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(DEVICE_ID_KEY).commit();
        ToyLoginResult second = host.signIn();
        inApp.saveInAppAccountCache();
        out.put("list", guids(inApp.getInAppAccountInfoList()));
        Map<String, Object> change = ExampleHost.await(done -> inApp.changeInAppAccount(host.activity, first.result.guid,
                (result, info) -> {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("errorCode", result.errorCode);
                    answer.put("errorText", result.errorText);
                    answer.put("guid", result.result.guid);
                    answer.put("npToken", result.result.npToken);
                    answer.put("termsAgree", answers(result.result.termsAgree));
                    answer.put("providerInfo", info == null ? null : info.getClass().getSimpleName());
                    done.accept(answer);
                    return kotlin.Unit.INSTANCE;
                }));
        out.put("changeToFirst", change);
        out.put("removeSignedIn", inApp.removeInAppAccountInfo(second.result.guid));
        out.put("removeFirst", inApp.removeInAppAccountInfo(first.result.guid));
        out.put("listAfterRemove", guids(inApp.getInAppAccountInfoList()));
        // observers read the list when they are told, on the main thread
        settle();
        inApp.removeAllInAppAccountInfo();
        out.put("listAfterRemoveAll", guids(inApp.getInAppAccountInfoList()));
        for (int i = 0; i < 20; i++) WebJobs.idle();
        out.put("observerHeard", heard);
        return out;
    }

    /**
     * The service's terms with an optional open-API term (4) and the open-API policy (type 6) linked to it; a user
     * signs in and, in the terms after enterToy, agrees to the required terms only.
     */
    public static ToyLoginResult signInDecliningOpenApiTerm(ExampleHost host, boolean gdpr) {
        listTerms(host, gdpr);
        TermsPaths.of(host.server).addTerm(4, "Open API data sharing", true, gdpr, 0);
        standin.PolicyPaths.of(host.server).addPolicy(6, "Open API", 4);
        ToyLoginResult login = host.signIn();
        AtomicReference<Object> entered = new AtomicReference<>();
        NPAccount.getInstance().enterToy((NXPToyInitializeListener) entered::set);
        String tag = gdpr ? "NUIRichContentTermsAgreementDialog" : "NXPTermsDialog";
        screen(host, tag, gdpr ? "terms-gdpr" : "terms", null);
        View root = dialog(host, tag).getWindow().getDecorView();
        if (gdpr) {
            List<View> boxes = checkBoxes(root);
            boxes.get(0).performClick();
            boxes.get(1).performClick();
            PolicyJobs.press(root, "outlinedButton");
        } else {
            for (int termId : new int[]{1, 2}) {
                rowOf(root, termId).findViewById(com.callalin.platform.ui.R.id.npterms_item_checkbox).performClick();
            }
            PolicyJobs.press(root, "npterms_agree_and_start");
        }
        answer(entered);
        return login;
    }

    /** The check boxes of a window, top to bottom (the rows of the GDPR terms list). */
    public static List<View> checkBoxes(View view) {
        List<View> out = new ArrayList<>();
        if (view instanceof android.widget.CheckBox) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(checkBoxes(group.getChildAt(i)));
        }
        return out;
    }

    private static Object openApi(ExampleHost host, String[] in) {
        boolean direct = java.util.Arrays.asList(in).contains("direct");
        boolean enable = !java.util.Arrays.asList(in).contains("off");
        ToyLoginResult login = signInDecliningOpenApiTerm(host, false);
        Map<String, Object> out = new LinkedHashMap<>();
        AtomicReference<Object> set = new AtomicReference<>();
        if (direct) {
            NPAccount.getInstance().setNexonOpenApiPolicyDirectly(enable, set::set);
        } else {
            NPAccount.getInstance().setNexonOpenApiPolicy(host.activity, enable, set::set);
            Map<String, Object> screen = screen(host, "NXPAdInformationConsignmentDialog", "openApi", null);
            Dialog dialog = dialog(host, "NXPAdInformationConsignmentDialog");
            if (dialog != null) {
                View root = dialog.getWindow().getDecorView();
                rowOf(root, 4).findViewById(com.callalin.platform.ui.R.id.npterms_item_checkbox).performClick();
                screen.put("pressed", PolicyJobs.press(root, "npterms_agree_all"));
            }
            out.put("termsDialog", screen);
        }
        out.put("setPolicy", answer(set));
        AtomicReference<Object> got = new AtomicReference<>();
        NPAccount.getInstance().getNexonOpenApiPolicy(got::set);
        Map<String, Object> policy = answer(got);
        if (got.get() instanceof kr.co.callalin.npaccount.policy.result.NPNexonOpenApiPolicyResult) {
            policy.put("state", ((kr.co.callalin.npaccount.policy.result.NPNexonOpenApiPolicyResult) got.get()).result.state);
        }
        out.put("getPolicy", policy);
        out.put("stateAtServer", TermsPaths.of(host.server).openApiState(login.result.npSN));
        out.put("agreedAtServer", TermsPaths.of(host.server).answers(login.result.npSN));
        return out;
    }

    /** Waits for the dialog fragment with the tag and its content, saves target/<png>.png and presses the control. */
    public static Map<String, Object> screen(ExampleHost host, String tag, String png, String control) {
        Map<String, Object> out = new LinkedHashMap<>();
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            WebJobs.idle();
            dialog = dialog(host, tag);
            pause();
        }
        out.put("shown", dialog != null ? tag : null);
        if (dialog == null) return out;
        // lists fill in after the dialog is up
        for (int i = 0; i < 30; i++) {
            WebJobs.idle();
            pause();
        }
        View root = dialog.getWindow().getDecorView();
        out.put("texts", AccountScreens.texts(root));
        out.put("png", PolicyJobs.savePng(root, png));
        if (control != null) {
            out.put("pressed", PolicyJobs.press(root, control));
            for (int i = 0; i < 30; i++) {
                WebJobs.idle();
                pause();
            }
        }
        return out;
    }

    public static Dialog dialog(ExampleHost host, String tag) {
        Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing()) {
            return ((DialogFragment) fragment).getDialog();
        }
        return null;
    }

    /** Waits until the listener has answered (at most 20 s) and returns the answer's code and text. */
    public static Map<String, Object> answer(AtomicReference<Object> answer) {
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            WebJobs.idle();
            pause();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        Object result = answer.get();
        if (result instanceof com.callalin.core.requestpostman.result.NXToyResult) {
            out.put("errorCode", ((com.callalin.core.requestpostman.result.NXToyResult) result).errorCode);
            out.put("errorText", ((com.callalin.core.requestpostman.result.NXToyResult) result).errorText);
        }
        return out;
    }

    /** termID to isAgree. */
    public static Map<Integer, Integer> answers(List<NXToyTerm> terms) {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        if (terms != null) for (NXToyTerm term : terms) out.put(term.termID, term.isAgree);
        return out;
    }

    private static List<String> guids(List<NPInAppAccountInfo> list) {
        List<String> out = new ArrayList<>();
        for (NPInAppAccountInfo info : list) out.add(info.getGuid());
        return out;
    }

    /** The row of the classic terms dialog that shows the term. */
    public static View rowOf(View view, int termId) {
        if (view.getTag() instanceof NXToyTerm && ((NXToyTerm) view.getTag()).termID == termId) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowOf(group.getChildAt(i), termId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a moment (for what the SDK posts or delivers later). */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            WebJobs.idle();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
