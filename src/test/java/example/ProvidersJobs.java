package example;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.loginselector.web.NUIConsoleLoginActivity;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.android.gms.games.StandInPlayGames;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in providers' jobs. The providers' side is the server stand-in (the SDK's oauthHost setting points the
 * providers' hosts at it). For Google and Facebook this machine's browser is played: AppAuth's management
 * activity opens it on the authorization URL, the user approves there (the stand-in answers the redirect to the
 * app) or goes back, and the activity's result comes back to the example game's activity. For Apple the web
 * dialog's page is played: the Apple ID is posted to the page and the scheme it redirects to is handed to the
 * dialog.
 */
public final class ProvidersJobs {
    public static final String GOOGLE_CLIENT_ID = "example-google-client";
    public static final String FACEBOOK_APP_ID = "example-facebook-app";
    public static final String GOOGLE_GAME_APP_ID = "100000000001";
    private static final String BROWSER_PACKAGE = "example.browser";
    private static final String NEXON_PLAY_PACKAGE = "com.callalin.nxplay";
    private static final String BEANFUN_PACKAGE = "example.beanfun";

    private ProvidersJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // providerSignIn <google|facebook|apple> [cancel | <apple id>]
        jobs.put("providerSignIn", (host, in) -> providerSignIn(host, in.length > 0 ? in[0] : "google",
                in.length > 1 ? in[1] : null));
        // loginWithProvider <naver|nexonplay|beanfun|line|arena|nxcom> [cancel|no-app|web|fail|<id> <password>]:
        // NPAccount.loginWithType with the provider, the player at its screens
        jobs.put("loginWithProvider", (host, in) -> loginWithProvider(host, in.length > 0 ? in[0] : "naver",
                in.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(in, 1, in.length)) : null));
        // playGames [signed-out | score]
        jobs.put("playGames", (host, in) -> playGames(host, in.length > 0 ? in[0] : null));
        // arena2FA [code typed on the page, default the right one | close]: an Apple sign-in through NPAccount on a
        // service with the Arena second factor; the player's account asks for the code 123456
        jobs.put("arena2FA", (host, in) -> arena2FA(host, in.length > 0 ? in[0] : null));
        // parentalIdentity [guest | apple] [ok | cancel]: NPAccount.verifyParentalIdentity for a user signed in so,
        // the parent at the InSign page ("ok": it answers success with a key; "cancel": it closes)
        jobs.put("parentalIdentity", (host, in) -> parentalIdentity(host, in.length > 0 ? in[0] : "apple",
                in.length > 1 ? in[1] : "ok"));
        // consoleWebLogin [<xbox|psn|steam|nintendo> <account name> | nexonlogin | cancel]: NPAccount's console web
        // login, the player at the login page in the Custom Tab
        jobs.put("consoleWebLogin", (host, in) -> consoleWebLogin(host, in.length > 0 ? in[0] : "xbox",
                in.length > 1 ? in[1] : "player"));
    }

    /**
     * Signs in with a provider through NPAccount.loginWithType, the player doing at the provider's screens what the
     * input says ("cancel": gives up); answers the sign-in's result and the session's login type.
     */
    public static Map<String, Object> loginWithProvider(ExampleHost host, String provider, String input) {
        // the game has started the SDK
        ExampleHost.await(done -> NPAccount.getInstance().enterToy(
                (kr.co.callalin.npaccount.listener.NXPToyInitializeListener) done::accept));
        boolean cancel = "cancel".equals(input);
        int loginType;
        switch (provider) {
            case "naver":
                loginType = NXToyLoginType.LoginTypeNaver.getValue();
                com.navercorp.nid.StandInNaverUser.setCancels(cancel);
                break;
            case "nexonplay":
                loginType = NXToyLoginType.LoginTypeNexonPlay.getValue();
                if (!"no-app".equals(input)) installApp(NEXON_PLAY_PACKAGE, "nexonplay", "nxappauth");
                break;
            case "line":
                loginType = NXToyLoginType.LoginTypeLine.getValue();
                break;
            case "arena":
                loginType = NXToyLoginType.LoginTypeNXArena.getValue();
                break;
            case "nxcom":
                loginType = NXToyLoginType.LoginTypeNXCom.getValue();
                break;
            case "beanfun":
                loginType = NXToyLoginType.LoginTypeBeanfun.getValue();
                if (!"web".equals(input)) installApp(BEANFUN_PACKAGE, "beanfunapp");
                break;
            default:
                throw new IllegalArgumentException("unknown provider " + provider);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        try {
            NPAccount.getInstance().loginWithType(loginType, (NPListener) answer::set);
            if (loginType == NXToyLoginType.LoginTypeNexonPlay.getValue()) out.putAll(playNexonPlayApp(host, answer, input));
            if (loginType == NXToyLoginType.LoginTypeLine.getValue()) out.putAll(playLinePage(host, "fail".equals(input)));
            if (loginType == NXToyLoginType.LoginTypeNXArena.getValue()) out.putAll(playArenaForm(host, input));
            if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) out.putAll(playNexonComForm(host, input));
            if (loginType == NXToyLoginType.LoginTypeBeanfun.getValue()) {
                out.putAll("web".equals(input) ? playBeanfunPage(host) : playBeanfunApp(host, answer, "cancel".equals(input)));
            }
            long end = System.currentTimeMillis() + 20000;
            while (answer.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            out.put("login", answer.get() == null ? "no answer within 20 s" : answer.get());
        } finally {
            com.navercorp.nid.StandInNaverUser.setCancels(false);
            uninstallApp(NEXON_PLAY_PACKAGE);
            uninstallApp(BEANFUN_PACKAGE);
        }
        out.put("sessionType", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getType());
        return out;
    }

    /**
     * Plays the sign-in app of this machine's user: it is asked (nxappauth://game?...callbackScheme=...) and
     * answers on the callback scheme with its user's request id and a token, or with an error when the input is
     * "cancel"; without the app ("no-app") the SDK's popup to the app's store page is answered with its cancel
     * button.
     */
    private static Map<String, Object> playNexonPlayApp(ExampleHost host, AtomicReference<NXToyResult> answer, String input) {
        Map<String, Object> played = new LinkedHashMap<>();
        if ("no-app".equals(input)) {
            WebJobs.idle();
            android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            played.put("popup", popup != null && popup.isShowing());
            if (popup != null) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                View cancel = findText(popup.getWindow().getDecorView(),
                        host.activity.getString(com.callalin.platform.ui.R.string.npres_cancel));
                if (cancel != null) cancel.performClick();
            }
            return played;
        }
        ShadowActivity game = shadowOf(host.activity);
        Intent asked = null;
        for (int i = 0; i < 1000 && asked == null && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            asked = game.getNextStartedActivity();
            if (asked != null && (asked.getData() == null || !"nxappauth".equals(asked.getData().getScheme()))) asked = null;
            if (asked == null) sleep();
        }
        if (asked == null) return played;
        Uri request = asked.getData();
        played.put("asked", request.toString());
        String user = System.getProperty("user.name", "player");
        String reply = "cancel".equals(input) ? "errorCode=" + NXToyErrorCodeUserCancel()
                : "errorCode=0&requestId=np-" + Integer.toHexString(user.hashCode()) + "&token="
                + java.util.UUID.randomUUID().toString().replace("-", "") + "&loginType="
                + NXToyLoginType.LoginTypeNexonPlay.getValue() + "&email=" + Uri.encode(user + "@localhost");
        Uri callback = Uri.parse(request.getQueryParameter("callbackScheme") + "://appauth?" + reply);
        played.put("answered", callback.toString());
        Intent back = new Intent(Intent.ACTION_VIEW, callback);
        back.setClassName(host.activity, "com.callalin.platform.ui.auth.provider.nexonplay.NUINexonPlayLoginCallbackActivity");
        Robolectric.buildActivity(activityClass(back.getComponent().getClassName()), back).setup();
        return played;
    }

    /**
     * Plays the Beanfun app of this machine's user: asked for a game login (beanfunapp://gameLogin), it signs its
     * user in at Beanfun's login page on the stand-in and answers the token (or the user backs out).
     */
    private static Map<String, Object> playBeanfunApp(ExampleHost host, AtomicReference<NXToyResult> answer, boolean cancel) {
        Map<String, Object> played = new LinkedHashMap<>();
        ShadowActivity game = shadowOf(host.activity);
        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 1000 && asked == null && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            asked = game.getNextStartedActivityForResult();
            if (asked != null && (asked.intent.getData() == null || !"beanfunapp".equals(asked.intent.getData().getScheme()))) asked = null;
            if (asked == null) sleep();
        }
        if (asked == null) return played;
        String request = asked.intent.getStringExtra("openid_request_data");
        played.put("asked", request);
        if (cancel) {
            game.receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
            return played;
        }
        String clientId = com.google.gson.JsonParser.parseString(request).getAsJsonObject().get("gamaId").getAsString();
        String location = post(host.server.baseUrl() + "/openid.beanfun.com/Login?clientId=" + Uri.encode(clientId),
                "account=" + Uri.encode(System.getProperty("user.name", "player")));
        String token = Uri.parse(location).getQueryParameter("access_token");
        com.google.gson.JsonObject result = new com.google.gson.JsonObject();
        result.addProperty("AccessToken", token);
        result.addProperty("ResultCode", "0");
        result.addProperty("ResultErrorMessage", "");
        played.put("answered", result.toString());
        game.receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("openid_result_data", result.toString()));
        return played;
    }

    /** Plays Beanfun's login page in the SDK's web dialog: the machine's user logs in; the page goes to the game's view. */
    private static Map<String, Object> playBeanfunPage(ExampleHost host) {
        WebJobs.idle();
        Map<String, Object> played = new LinkedHashMap<>();
        android.app.DialogFragment dialog = shownDialog(host, "NUIBeanfunLoginWebDialog");
        if (dialog == null) return played;
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = WebJobs.find(root, WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);
        played.put("url", page.get("url"));
        played.put("png", WebJobs.savePng(root, "loginWithProvider-beanfun"));
        String next = post((String) page.get("url"), "account=" + Uri.encode(System.getProperty("user.name", "player")));
        played.put("pageAnswer", next);
        // the page going on to the next URL, as a WebView of this Android version tells its client
        Uri nextUri = Uri.parse(next);
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return nextUri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        WebJobs.idle();
        played.put("showing", dialog.isAdded());
        return played;
    }

    /** The dialog fragment shown under the tag, waited for up to 5 s; null when it doesn't come. */
    private static android.app.DialogFragment shownDialog(ExampleHost host, String tag) {
        for (int i = 0; i < 500; i++) {
            WebJobs.idle();
            android.app.Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof android.app.DialogFragment && fragment.isAdded()) return (android.app.DialogFragment) fragment;
            sleep();
        }
        return null;
    }

    /**
     * Plays LINE's login in the SDK's web dialog: the page is LINE's authorization on the stand-in, the user approves,
     * LINE sends the browser to the game server's callback, which sends it on to nexonlineauth://...; with "fail"
     * the callback is handed a code it never issued.
     */
    private static Map<String, Object> playLinePage(ExampleHost host, boolean fail) {
        Map<String, Object> played = new LinkedHashMap<>();
        android.app.DialogFragment dialog = shownDialog(host, "LineLogin");
        if (dialog == null) return played;
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = WebJobs.find(root, WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        played.put("url", url);
        String callback = follow(url);
        if (fail) callback = callback.replaceAll("code=[^&]*", "code=never-issued");
        played.put("callback", callback);
        String next = follow(callback);
        played.put("pageAnswer", next);
        loadInto(webView, next);
        played.put("showing", dialog.isAdded());
        return played;
    }

    /**
     * Plays the Arena account's form: types "<e-mail> <password>" of the input (default this machine's user and
     * "secret") and presses sign-in, or presses its close control for "cancel". Saves target/loginWithProvider-arena.png.
     */
    static Map<String, Object> playArenaForm(ExampleHost host, String input) {
        Map<String, Object> played = new LinkedHashMap<>();
        android.app.DialogFragment dialog = shownDialog(host, "NXPArenaLoginDialog");
        if (dialog == null) return played;
        View root = dialog.getDialog().getWindow().getDecorView();
        // the SDK's buttons swallow clicks closer together than 600 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        if ("cancel".equals(input)) {
            root.findViewById(com.callalin.npaccount.R.id.arena_login_close).performClick();
            return played;
        }
        String[] words = input == null ? new String[0] : input.split(" ");
        String email = words.length > 0 ? words[0] : System.getProperty("user.name", "player") + "@localhost";
        String password = words.length > 1 ? words[1] : "secret";
        ((android.widget.EditText) root.findViewById(com.callalin.npaccount.R.id.arena_login_email)).setText(email);
        ((android.widget.EditText) root.findViewById(com.callalin.npaccount.R.id.arena_login_password)).setText(password);
        played.put("png", WebJobs.savePng(root, "loginWithProvider-arena"));
        root.findViewById(com.callalin.npaccount.R.id.arena_login_button).performClick();
        WebJobs.idle();
        played.put("showing", dialog.isAdded());
        return played;
    }

    /**
     * Plays the ID/password dialog: types "<id> <password>" of the input (default this machine's user and "secret")
     * and presses sign-in; when the dialog stays open (the server refused them) its error line is read and the
     * dialog closed; "cancel" closes it at once. Saves target/loginWithProvider-nxcom.png.
     */
    private static Map<String, Object> playNexonComForm(ExampleHost host, String input) {
        Map<String, Object> played = new LinkedHashMap<>();
        android.app.DialogFragment dialog = shownDialog(host, "NXPNXComSignInDialog");
        if (dialog == null) return played;
        View root = dialog.getDialog().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        if (!"cancel".equals(input)) {
            String[] words = input == null ? new String[0] : input.split(" ");
            ((android.widget.EditText) root.findViewById(com.callalin.npaccount.R.id.nexon_login_id))
                    .setText(words.length > 0 ? words[0] : System.getProperty("user.name", "player"));
            ((android.widget.EditText) root.findViewById(com.callalin.npaccount.R.id.nexon_login_password))
                    .setText(words.length > 1 ? words[1] : "secret");
            played.put("png", WebJobs.savePng(root, "loginWithProvider-nxcom"));
            View signIn = root.findViewById(com.callalin.npaccount.R.id.nexon_login_button);
            played.put("signInEnabled", signIn.isEnabled());
            signIn.performClick();
            for (int i = 0; i < 500 && dialog.isAdded() && ((android.widget.TextView) root.findViewById(
                    com.callalin.npaccount.R.id.nexon_login_error)).getText().length() == 0; i++) {
                WebJobs.idle();
                sleep();
            }
            if (!dialog.isAdded()) {
                played.put("showing", false);
                return played;
            }
            played.put("error", ((android.widget.TextView) root.findViewById(com.callalin.npaccount.R.id.nexon_login_error)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        root.findViewById(com.callalin.npaccount.R.id.nexon_login_close).performClick();
        WebJobs.idle();
        played.put("showing", dialog.isAdded());
        return played;
    }

    /** The page going on to the URL, as a WebView of this Android version tells its client. */
    private static void loadInto(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        WebJobs.idle();
    }

    /** The app's code for a login the user gave up (any code but 0 is a failure to the SDK). */
    private static int NXToyErrorCodeUserCancel() {
        return com.callalin.core.requestpostman.constants.NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(String name) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())
                && view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An app of this machine that opens links of the schemes. */
    private static void installApp(String packageName, String... schemes) {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(packageInfo);
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    private static void uninstallApp(String packageName) {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return;
        }
        shadowOf(pm).removeActivity(component);
        shadowOf(pm).removePackage(packageName);
    }

    /**
     * Play Games: the example game's achievements ("first-win" standard, "ten-wins" of 10 steps) and leaderboard
     * ("high-score"), as its console defines them; the player signs in with Play Games through NPAccount and plays.
     * Input: "signed-out" (the device's user is not signed in to Play Games), or the score to submit.
     */
    public static Map<String, Object> playGames(ExampleHost host, String input) {
        StandInPlayGames.reset();
        StandInPlayGames.defineAchievement("first-win", "First win", 0);
        StandInPlayGames.defineAchievement("ten-wins", "Ten wins", 10);
        StandInPlayGames.defineLeaderboard("high-score");
        if ("signed-out".equals(input)) StandInPlayGames.setSignedIn(false);
        long score = input != null && input.matches("\\d+") ? Long.parseLong(input) : 1200;
        NPAccount account = NPAccount.getInstance();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("loginWithType", ExampleHost.<NXToyResult>await(done -> account.loginWithType(
                NXToyLoginType.LoginTypeGameCenter.getValue(), (NPListener) done::accept)));
        out.put("userInfo", answer(done -> account.getGoogleGameUserInfo(done)));
        out.put("unlock first-win", answer(done -> account.unlockAchievement("first-win", done)));
        out.put("increment ten-wins 3", answer(done -> account.incrementAchievement("ten-wins", 3, done)));
        out.put("setSteps ten-wins 2", answer(done -> account.setStepsAchievement("ten-wins", 2, done)));
        out.put("unlock unknown", answer(done -> account.unlockAchievement("no-such", done)));
        out.put("loadAchievements", answer(done -> account.loadAchievements(true, done)));
        out.put("showAchievements", playGamesScreen(host, done -> account.showAchievements(done)));
        out.put("submitScore", answer(done -> account.submitScore("high-score", score, done)));
        out.put("showLeaderboard", playGamesScreen(host, done -> account.showLeaderboard("high-score", done)));
        out.put("showAllLeaderboards", playGamesScreen(host, done -> account.showLeaderboard(null, done)));
        out.put("loadScore", answer(done -> account.loadCurrentPlayerLeaderboardScore("high-score", 2, 0, done)));
        out.put("playerStats", answer(done -> account.getGoogleGamePlayerStats(true, done)));
        return out;
    }

    /** The provider's answer: its code, message and data. */
    private static Map<String, Object> answer(java.util.function.Consumer<NPAuthListener> call) {
        return ExampleHost.await(done -> call.accept((code, message, data) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("code", code);
            out.put("message", message);
            if (data != null) for (String key : data.keySet()) out.put(key, data.get(key));
            done.accept(out);
        }));
    }

    /** Plays a Play Games screen: the player looks at it and goes back; answers what it showed and the SDK's answer. */
    private static Map<String, Object> playGamesScreen(ExampleHost host, java.util.function.Consumer<NPAuthListener> call) {
        ShadowActivity game = shadowOf(host.activity);
        while (game.getNextStartedActivityForResult() != null) {
            // earlier screens
        }
        AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        Map<String, Object> out = new LinkedHashMap<>();
        call.accept((code, message, data) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", code);
            result.put("message", message);
            answer.set(result);
        });
        ShadowActivity.IntentForResult screen = null;
        for (int i = 0; i < 500 && screen == null && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = game.getNextStartedActivityForResult();
            if (screen == null) sleep();
        }
        if (screen != null) {
            out.put("screen", screen.intent.getAction());
            game.receiveResult(screen.intent, android.app.Activity.RESULT_CANCELED, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        out.put("answer", answer.get());
        return out;
    }

    /** The providers' settings of the example game, and a browser on this machine. */
    public static void configure(ExampleHost host) {
        installBrowser();
    }

    /**
     * Signs in at the provider through NPAccount; "cancel" gives up on the provider's page, anything else is
     * the Apple ID typed into Apple's page. Answers the provider's id and token, or the error.
     */
    public static Map<String, Object> providerSignIn(ExampleHost host, String provider, String input) {
        configure(host);
        int loginType = "facebook".equals(provider) ? NXToyLoginType.LoginTypeFaceBook.getValue()
                : "apple".equals(provider) ? NXToyLoginType.LoginTypeApple.getValue() : NXToyLoginType.LoginTypeGoogle.getValue();
        boolean cancel = "cancel".equals(input);
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().requestProviderAuthentication(loginType, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                answer.set(info);
            }

            @Override
            public void onFailure(NXPAuthError error) {
                answer.set(error);
            }
        });
        Map<String, Object> played = loginType == NXToyLoginType.LoginTypeApple.getValue()
                ? playApplePage(host, cancel ? null : (input == null ? "player@example.com" : input))
                : playBrowser(host, answer, cancel);
        Object result = ExampleHost.await(answer);
        Map<String, Object> out = new LinkedHashMap<>(played);
        if (result instanceof NXPProviderAuthenticationInfo) {
            NXPProviderAuthenticationInfo info = (NXPProviderAuthenticationInfo) result;
            out.put("loginType", info.getLoginType());
            out.put("providerUserId", info.getProviderUserId());
            out.put("accessToken", info.getAccessToken() == null ? null : new String(info.getAccessToken()));
            out.put("email", info.getEmail());
            out.put("businessToken", info.getBusinessToken());
        } else {
            NXPAuthError error = (NXPAuthError) result;
            out.put("errorCode", error.errorCode);
            out.put("errorText", error.errorText);
        }
        return out;
    }

    /**
     * Plays the browser: waits for the example activity to start AppAuth's management activity, runs it, and
     * either opens the authorization URL it hands the browser (the stand-in approves and redirects to the app) or
     * comes back without an answer; the management activity's result goes back to the example activity.
     */
    private static Map<String, Object> playBrowser(ExampleHost host, AtomicReference<Object> answer, boolean cancel) {
        Map<String, Object> played = new LinkedHashMap<>();
        ShadowActivity game = shadowOf(host.activity);
        ShadowActivity.IntentForResult started = null;
        long end = System.currentTimeMillis() + 20000;
        while (started == null && answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = game.getNextStartedActivityForResult();
            // the app's list of started activities also holds the browser's earlier visits
            if (started != null && (started.intent.getComponent() == null
                    || !AuthorizationManagementActivity.class.getName().equals(started.intent.getComponent().getClassName()))) {
                started = null;
                continue;
            }
            if (started == null) sleep();
        }
        if (started == null) return played;
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent);
        // the theme AppAuth's manifest gives the activity
        android.content.res.Resources resources = host.activity.getResources();
        int theme = resources.getIdentifier("Theme.AppCompat.Translucent.NoTitleBar", "style", host.activity.getPackageName());
        management.get().setTheme(theme != 0 ? theme : resources.getIdentifier("Theme.AppCompat", "style", host.activity.getPackageName()));
        management.setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        played.put("authorizationUrl", browser == null ? null : String.valueOf(browser.getData()));
        management.pause();
        if (!cancel && browser != null) {
            String redirect = follow(browser.getData().toString());
            played.put("redirect", redirect);
            management.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(host.activity, Uri.parse(redirect)));
        }
        management.resume();
        ShadowActivity shadowManagement = shadowOf(management.get());
        game.receiveResult(started.intent, shadowManagement.getResultCode(), shadowManagement.getResultIntent());
        return played;
    }

    /**
     * The console web login: NPAccount.showConsoleWebLogin opens the login page in a Custom Tab (the SDK's
     * NUIConsoleLoginActivity); the player signs in there with the console account (or takes the other-login link:
     * "nexonlogin", or leaves: "cancel"), the page's redirect is delivered to the activity and its result goes back
     * to the game. Answers the page's URL, the browser and the redirect, the sign-in's result, or the login
     * selector shown instead.
     */
    public static Map<String, Object> consoleWebLogin(ExampleHost host, String by, String user) {
        configure(host);
        installCustomTabs();
        Map<String, Object> out = new LinkedHashMap<>();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPAccount.getInstance().showConsoleWebLogin(answer::set);
        WebJobs.idle();
        ShadowActivity game = shadowOf(host.activity);
        ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
        if (started == null) {
            out.put("login", answer.get());
            return out;
        }
        // the SDK's activity opens the page in a Custom Tab of this phone's browser
        ActivityController<NUIConsoleLoginActivity> login = Robolectric.buildActivity(NUIConsoleLoginActivity.class, started.intent).setup();
        Intent tab = shadowOf(login.get()).getNextStartedActivity();
        String url = tab.getData().toString();
        out.put("page", url);
        out.put("browser", tab.getPackage());
        login.pause();
        if (!"cancel".equals(by)) {
            String redirect = follow(url + ("nexonlogin".equals(by) ? "&link=nexonlogin" : "&signed_in_by=" + by + "&user=" + Uri.encode(user)));
            out.put("redirect", redirect);
            login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        }
        // back from the tab: without a redirect the activity gives up after its wait
        login.resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowActivity shadowLogin = shadowOf(login.get());
        game.receiveResult(started.intent, shadowLogin.getResultCode(), shadowLogin.getResultIntent());
        WebJobs.waitFor(() -> answer.get() != null
                || host.activity.getFragmentManager().findFragmentByTag("NUILoginSelectDialog") != null);
        out.put("loginSelector", host.activity.getFragmentManager().findFragmentByTag("NUILoginSelectDialog") != null);
        out.put("login", answer.get());
        out.put("sessionType", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getType());
        return out;
    }

    /**
     * Parental identity verification: the user signs in (as a guest or with Apple, playing Apple's page), then
     * NPAccount.verifyParentalIdentity shows the InSign page; the page's part is played on its ToyNative bridge
     * (successInsignService with a key, as the page does once the parent is verified) or by closing it. A failure's
     * popup is confirmed. Answers the key or the error.
     */
    public static Map<String, Object> parentalIdentity(ExampleHost host, String user, String play) {
        configure(host);
        Map<String, Object> out = new LinkedHashMap<>();
        if ("guest".equals(user)) {
            host.signIn();
        } else {
            AtomicReference<NXToyResult> login = new AtomicReference<>();
            NPAccount.getInstance().loginWithType(NXToyLoginType.LoginTypeApple.getValue(), (NPListener) login::set);
            playApplePage(host, "parent@example.com");
            WebJobs.waitFor(() -> login.get() != null);
            out.put("login", login.get() == null ? null : login.get().errorCode);
        }
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().verifyParentalIdentity(new com.callalin.platform.ui.auth.NUIAuth.VerifyParentalIdentityCallback() {
            @Override
            public void onSuccess(String iivKey) {
                answer.set(iivKey);
            }

            @Override
            public void onFailure(com.callalin.platform.ui.model.NUIError error) {
                answer.set(error);
            }
        });
        WebJobs.waitFor(() -> WebJobs.nuiWebDialog(host.activity) != null || answer.get() != null || popupShowing());
        android.app.DialogFragment dialog = WebJobs.nuiWebDialog(host.activity);
        if (dialog != null) {
            WebView webView = WebJobs.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
            String page = shadowOf(webView).getLastLoadedUrl();
            out.put("page", page);
            if ("cancel".equals(play)) {
                dialog.getDialog().onBackPressed();
            } else {
                Object bridge = shadowOf(webView).getJavascriptInterface("ToyNative");
                String key = "iiv-" + Uri.parse(page).getQueryParameter("state");
                String data = "{\"parameter\":{\"result\":{\"iivKey\":\"" + key + "\"}}}";
                ((com.callalin.platform.ui.auth.iiv.NXPInsignIdentityVerificationInterface) bridge).successInsignService(
                        android.util.Base64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
            }
            WebJobs.idle();
        }
        // a failure is told in a popup first; the player confirms it
        WebJobs.waitFor(() -> answer.get() != null || popupShowing());
        if (answer.get() == null && popupShowing()) {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.callalin.platform.ui.R.id.positiveButton).performClick();
            WebJobs.waitFor(() -> answer.get() != null);
        }
        Object result = answer.get();
        if (result instanceof com.callalin.platform.ui.model.NUIError) {
            out.put("errorCode", ((com.callalin.platform.ui.model.NUIError) result).getCode());
        } else {
            out.put("iivKey", result);
        }
        return out;
    }

    private static boolean popupShowing() {
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest instanceof android.app.AlertDialog && latest.isShowing();
    }

    /**
     * The Arena second factor: the service turns it on (useNexonOTP on an Arena service), the player's Apple
     * account has a code; NPAccount.loginWithType(Apple) plays Apple's page, then the code page (NUIWebDialog):
     * the code typed is sent to the page and the scheme it redirects to handed to the dialog ("close" closes it).
     * Answers the sign-in's result, the pages' URLs and the scheme the page answered.
     */
    public static Map<String, Object> arena2FA(ExampleHost host, String typed) {
        configure(host);
        com.google.gson.JsonObject info = host.server.serviceInfo();
        info.addProperty("useNexonOTP", 1);
        info.addProperty("useGbNpsn", 1);
        info.addProperty("useGbArena", 1);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy(
                (kr.co.callalin.npaccount.listener.NXPToyInitializeListener) done::accept));
        int apple = NXToyLoginType.LoginTypeApple.getValue();
        // the player's account at Apple (as the provider knows it) uses the second factor
        Object appleUser = providerSignIn(host, "apple", "player@example.com").get("providerUserId");
        host.server.arenaOtpCodes.put(apple + ":" + appleUser, "123456");

        Map<String, Object> out = new LinkedHashMap<>();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPAccount.getInstance().loginWithType(apple, (NPListener) answer::set);
        playApplePage(host, "player@example.com");
        WebJobs.waitFor(() -> WebJobs.nuiWebDialog(host.activity) != null || answer.get() != null);
        android.app.DialogFragment dialog = WebJobs.nuiWebDialog(host.activity);
        if (dialog != null) {
            View root = dialog.getDialog().getWindow().getDecorView();
            WebView webView = WebJobs.find(root, WebView.class);
            Map<String, Object> page = WebJobs.loadPage(webView);
            out.put("codePage", page.get("url"));
            out.put("png", WebJobs.savePng(root, "arena2FA"));
            if ("close".equals(typed)) {
                dialog.dismiss();
            } else {
                String next = follow(page.get("url") + "&code=" + (typed == null ? "123456" : typed));
                out.put("pageAnswer", next);
                WebJobs.playRequest(webView, next);
            }
        }
        WebJobs.waitFor(() -> answer.get() != null);
        if (answer.get() == null) throw new IllegalStateException("no answer within 20 s");
        out.put("login", answer.get());
        out.put("sessionType", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getType());
        return out;
    }

    /**
     * Plays Apple's page in the web dialog: loads it from the stand-in, posts the Apple ID (none: the page's
     * cancel link) and hands the scheme URL the page goes to to the dialog.
     */
    private static Map<String, Object> playApplePage(ExampleHost host, String appleId) {
        WebJobs.idle();
        Map<String, Object> played = new LinkedHashMap<>();
        android.app.DialogFragment dialog = WebJobs.webDialog(host.activity);
        if (dialog == null) return played;
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = WebJobs.find(root, WebView.class);
        Map<String, Object> page = WebJobs.loadPage(webView);
        played.put("url", page.get("url"));
        played.put("png", WebJobs.savePng(root, "providerSignIn-apple"));
        String next = appleId == null ? "nexon://apple-sign-in/fail?error=user_cancelled_authorize"
                : post((String) page.get("url"), "appleId=" + Uri.encode(appleId));
        played.put("pageAnswer", next);
        WebJobs.playUrl(webView, next);
        played.put("showing", WebJobs.webDialog(host.activity) != null);
        return played;
    }

    /** GETs the URL and answers where it redirects to. */
    private static String follow(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs the form and answers where it redirects to. */
    private static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This machine's browser serves Custom Tabs. */
    static void installCustomTabs() {
        ComponentName tabs = new ComponentName(BROWSER_PACKAGE, BROWSER_PACKAGE + ".CustomTabs");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addServiceIfNotPresent(tabs);
        shadowOf(pm).addIntentFilterForService(tabs, new IntentFilter(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    /** A browser that takes http and https links, as AppAuth looks for one. */
    static void installBrowser() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(BROWSER_PACKAGE, BROWSER_PACKAGE + ".Browser");
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = BROWSER_PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = BROWSER_PACKAGE;
        packageInfo.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(pm).installPackage(packageInfo);
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
