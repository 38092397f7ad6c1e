package example;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import android.os.Bundle;

import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUIThemeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kotlin.Unit;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/** Account jobs of the example game: e-mail sign-in, shared screens, account menu, backup, deletion. */
public final class AccountJobs {
    private AccountJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("email", AccountJobs::email);
        jobs.put("alert", AccountJobs::alert);
        jobs.put("dataBackup", AccountJobs::dataBackup);
        jobs.put("trustedDevice", AccountJobs::trustedDevice);
        jobs.put("deleteAccount", AccountJobs::deleteAccount);
        jobs.put("dataRestore", AccountJobs::dataRestore);
        jobs.put("navigation", AccountJobs::navigation);
        // input: a locale code to set (optional), then the country the stand-in reports (optional)
        jobs.put("locale", (host, in) -> {
            if (in.length > 0) NPAccount.getInstance().setLocale(in[0]);
            if (in.length > 1) host.server.setCountry(in[1]);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("locale", NPAccount.getInstance().getLocale());
            out.put("located", ExampleHost.<List<Object>>await(done -> NPAccount.getInstance().loadLocatedCountry((error, country, number) -> {
                done.accept(Arrays.asList(error.getErrorCode(), country, number));
                return Unit.INSTANCE;
            })));
            out.put("country", NPAccount.getInstance().getCountry());
            return out;
        });
        // input: the colour mode to set (0 system, 1 light, 2 dark), optional
        jobs.put("theme", (host, in) -> {
            if (in.length > 0) NPAccount.getInstance().setUserInterfaceStyle(Integer.parseInt(in[0]));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("userInterfaceStyle", NPAccount.getInstance().getUserInterfaceStyle());
            out.put("pageUrl", NUIThemeUtils.toCurrentColorSystemUrl(host.server.baseUrl() + "/term/3", host.activity));
            return out;
        });
    }

    /**
     * The SDK's alert (NUIAlertDialog) with a title, a message and two buttons; saves target/alert.png, then presses
     * the button the input names ("OK" or "Cancel") and tells which listener ran.
     */
    static Object alert(ExampleHost host, String[] in) {
        List<String> pressed = new ArrayList<>();
        NUIAlertDialog dialog = new NUIAlertDialog(host.activity);
        dialog.setTitle("Sign out");
        dialog.setMessage("Do you want to sign out?");
        dialog.setPositiveButton("OK", v -> pressed.add("positive"));
        dialog.setNegativeButton("Cancel", v -> pressed.add("negative"));
        dialog.show();
        WebJobs.idle();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("png", PolicyJobs.savePng(dialog.getWindow().getDecorView(), "alert"));
        out.put("texts", AccountScreens.texts(dialog));
        if (in.length > 0) {
            AccountScreens.press(dialog.getWindow().getDecorView(), String.join(" ", in));
            out.put("pressed", pressed);
            out.put("showing", dialog.isShowing());
        }
        return out;
    }

    /**
     * A screen of pages on the SDK's NUINavigationDialogBase (AccountNavigationScreen); the steps of
     * AccountScreens.run ("press Next", "press backBtn", "press closeBtn", "back"). Saves target/navigation.png.
     */
    public static Object navigation(ExampleHost host, String[] in) {
        AccountNavigationScreen screen = new AccountNavigationScreen();
        Bundle args = new Bundle();
        args.putInt(NUIDialogBase.KEY_THEME, NUIDialogBase.getToyDefaultTheme(host.activity));
        screen.setArguments(args);
        screen.showDialog(host.activity, "navigation");
        Map<String, Object> out = AccountScreens.run(host, "navigation", in, () -> null);
        out.put("closes", screen.closes);
        return out;
    }

    /**
     * Game data backup (NPAccount.showDataBackup) for a guest signed in first: the screen shows the token the
     * stand-in made and its expiry; the steps of AccountScreens.run (e.g. "press closeBtn"). Saves target/dataBackup.png.
     */
    public static Object dataBackup(ExampleHost host, String[] in) {
        host.signIn();
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().showDataBackup(host.activity, null, (NPListener) answer::set);
        return AccountScreens.run(host, "dataBackup", in, answer::get);
    }

    /**
     * Game data restore (NPAccount.showDataRestore) on a "new device": a guest signed in on the old one backs up
     * first (its token replaces "@token" in the steps), then this device has nobody signed in. For example:
     * type etMgToken=@token press btRestore press Restore press OK. Saves target/dataRestore.png.
     */
    public static Object dataRestore(ExampleHost host, String[] in) {
        Map<String, Object> out = new LinkedHashMap<>();
        host.signIn();
        AtomicReference<Object> backup = new AtomicReference<>();
        NPAccount.getInstance().showDataBackup(host.activity, null, (NPListener) backup::set);
        AccountScreens.run(host, "dataRestore-backup", new String[] {"press", "closeBtn"}, () -> null);
        String mgToken = ((kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult) backup.get()).result.mgToken;
        out.put("backedUpGuid", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId());
        out.put("mgToken", mgToken);
        com.callalin.core.session.NXToySessionManager.getInstance().onUpdateUser(null);

        String[] steps = new String[in.length];
        for (int i = 0; i < in.length; i++) steps[i] = in[i].replace("@token", mgToken);
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().showDataRestore(host.activity, null, (NPListener) answer::set);
        out.putAll(AccountScreens.run(host, "dataRestore", steps, answer::get));
        out.put("signedInGuid", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId());
        return out;
    }

    /**
     * Account deletion (NPAccount.deleteAccount) for an e-mail account signed in first, in a service whose accounts
     * are global (Arena) unless the input starts with "local"; then the steps of AccountScreens.run on the
     * confirmation (e.g. "press OK" or "press Cancel"). Saves target/deleteAccount.png.
     */
    public static Object deleteAccount(ExampleHost host, String[] in) {
        int from = 0;
        if (in.length > 0 && in[0].equals("local")) {
            from = 1;
        } else {
            host.server.serviceInfo().addProperty("useGbNpsn", 1);
            host.server.serviceInfo().addProperty("useGbArena", 1);
        }
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((kr.co.callalin.npaccount.listener.NXPToyInitializeListener) done::accept));
        signInWithEmail(host, "leaving@example.com");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("signedIn", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId());
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().deleteAccount((NPListener) answer::set);
        out.putAll(AccountScreens.run(host, "deleteAccount", Arrays.copyOfRange(in, from, in.length), answer::get));
        out.put("sessionType", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getType());
        return out;
    }

    /** Signs in with a new e-mail account through NPAccount's e-mail screens (trusted devices need a non-guest). */
    @SuppressWarnings("unchecked")
    public static void signInWithEmail(ExampleHost host, String email) {
        Map<String, Object> out = (Map<String, Object>) email(host, new String[] {"type", "etEmailInput=" + email, "press", "btContinue",
                "type", "etPasswordInput=secret1", "press", "btSignUp"});
        Object result = out.get("result");
        if (!(result instanceof com.callalin.core.requestpostman.result.NXToyResult) || ((com.callalin.core.requestpostman.result.NXToyResult) result).errorCode != 0) {
            throw new IllegalStateException("e-mail sign-in failed: " + out);
        }
    }

    /**
     * Trusted devices (NXPTrustedDevice, the game's facade) for an e-mail account signed in first (input "guest"
     * signs in a guest instead). Input "status": requestStatus. Input "settings [url...]": showSettings, then the
     * page's part: each URL is handed to the page's web view as the page would ask for it (e.g.
     * safetydevice://registration, safetydevice://close). Saves target/trustedDevice.png.
     */
    public static Object trustedDevice(ExampleHost host, String[] in) {
        int i = 0;
        if (in.length > 0 && in[0].equals("guest")) {
            host.signIn();
            i++;
        } else {
            signInWithEmail(host, "device@example.com");
        }
        String what = in.length > i ? in[i++] : "status";
        if (what.equals("status")) {
            return ExampleHost.<Object>await(done -> kr.co.callalin.npaccount.security.device.NXPTrustedDevice.getInstance()
                    .requestStatus(done::accept));
        }
        AtomicReference<Object> answer = new AtomicReference<>();
        kr.co.callalin.npaccount.security.device.NXPTrustedDevice.getInstance().showSettings(host.activity, answer::set);
        AccountScreens.settle();
        Map<String, Object> out = new LinkedHashMap<>();
        android.app.Dialog top = AccountScreens.topDialog();
        if (top != null) {
            out.put("screen", AccountScreens.screenName(host.activity, top));
            out.put("png", PolicyJobs.savePng(top.getWindow().getDecorView(), "trustedDevice"));
            android.webkit.WebView webView = AccountScreens.webView(top.getWindow().getDecorView());
            if (webView != null) {
                out.put("url", org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl());
                for (; i < in.length; i++) {
                    webView.getWebViewClient().shouldOverrideUrlLoading(webView, in[i]);
                    AccountScreens.settle();
                }
            } else {
                out.put("texts", AccountScreens.texts(top));
                for (; i < in.length; i++) AccountScreens.press(top.getWindow().getDecorView(), in[i]);
            }
        }
        if (answer.get() != null) out.put("result", answer.get());
        return out;
    }

    /**
     * E-mail sign-in through NPAccount.loginWithType(Email): its screens (check, sign-up, login, reset) are driven
     * by the steps of AccountScreens.run; "again" starts a new sign-in once the previous one answered. Saves
     * target/email.png of the last screen. For example:
     * type etEmailInput=kim@example.com press btContinue type etPasswordInput=secret1 press btSignUp
     */
    @SuppressWarnings("unchecked")
    public static Object email(ExampleHost host, String[] in) {
        List<Object> rounds = new ArrayList<>();
        int from = 0;
        for (int i = 0; i <= in.length; i++) {
            if (i == in.length || in[i].equals("again")) {
                AtomicReference<Object> answer = new AtomicReference<>();
                NPAccount.getInstance().loginWithType(NXToyLoginType.LoginTypeEmail.getValue(), (NPListener) answer::set);
                rounds.add(AccountScreens.run(host, "email", Arrays.copyOfRange(in, from, i), answer::get));
                from = i + 1;
            }
        }
        return rounds.size() == 1 ? rounds.get(0) : rounds;
    }
}
