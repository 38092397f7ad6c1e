package example;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.android.web.jsinterface.NXPPlayNowInterface;
import kr.co.callalin.toy.listener.NPListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * The PlayNow pages, run from the example game through NPAccount: the login page, the logout page,
 * and the code page.
 */
public final class PlayNowJobs {
    private PlayNowJobs() {
    }

    /**
     * playNow [login|logout|code] [steps]: opens the page through NPAccount (showPlayNowLogin,
     * showPlayNowLogout, showPlayNowCode), loads it from the stand-in, saves target/playNow-&lt;page&gt;.png and plays
     * the page's steps on its "PlayNow" bridge in order: "signin:NAME" (the page signs NAME in and hands the SDK
     * its ticket; "signin:" hands a ticket its server never gave), "terms" (the page reports the terms agreed), "complete" (the page finishes the sign-in), or a
     * method the page asks for (signOut, moveLoginSelector, moveAccountSettings, close). "logout" signs a guest in
     * first; the service offers the guest login, which the login selector signs in at once; moveAccountSettings
     * leaves the account menu open over the page (its sign-in would answer as the page's).
     * Default steps: login "signin:player complete", logout "signOut", code "close".
     */
    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("playNow", (host, in) -> {
            String page = in.length > 0 ? in[0] : "login";
            List<String> steps = Arrays.asList(in).subList(Math.min(1, in.length), in.length);
            if (steps.isEmpty()) {
                steps = "logout".equals(page) ? List.of("signOut") : "code".equals(page) ? List.of("close")
                        : List.of("signin:player", "complete");
            }
            return playNow(host, page, steps);
        });
    }

    /** Opens the PlayNow page and plays its steps; answers the page, what the page heard and the game's answer. */
    public static Map<String, Object> playNow(ExampleHost host, String page, List<String> steps) {
        Map<String, Object> out = new LinkedHashMap<>();
        // the example service offers the guest login (what the page's other-login link shows)
        com.google.gson.JsonArray guest = new com.google.gson.JsonArray();
        guest.add("1");
        host.server.serviceInfo().add("useMemberships", guest);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        if ("logout".equals(page)) host.signIn();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPListener listener = answer::set;
        if ("logout".equals(page)) NPAccount.getInstance().showPlayNowLogout(listener);
        else if ("code".equals(page)) NPAccount.getInstance().showPlayNowCode(listener);
        else NPAccount.getInstance().showPlayNowLogin(listener);
        WebJobs.waitFor(() -> WebJobs.webDialog(host.activity) != null);
        DialogFragment dialog = WebJobs.webDialog(host.activity);
        if (dialog == null) {
            out.put("showing", false);
            return out;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = WebJobs.find(root, WebView.class);
        Map<String, Object> loaded = WebJobs.loadPage(webView);
        out.put("url", loaded.get("url"));
        out.put("page", loaded.get("page"));
        out.put("png", WebJobs.savePng(root, "playNow-" + page));
        NXPPlayNowInterface bridge = (NXPPlayNowInterface) shadowOf(webView).getJavascriptInterface("PlayNow");
        String ticket = null;
        for (String step : steps) {
            if (step.startsWith("signin:")) {
                // "signin:" with no name: a ticket the page's server never gave
                String user = step.substring("signin:".length());
                ticket = user.isEmpty() ? "not-a-ticket" : ticket(host, user);
                JsonObject data = new JsonObject();
                data.addProperty("ticket", ticket);
                data.addProperty("callback", "onSignIn");
                bridge.signIn(data.toString());
                WebJobs.waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
                out.put("pageHeard", shadowOf(webView).getLastEvaluatedJavascript());
            } else if ("terms".equals(step)) {
                bridge.agreeTerms("{\"terms\":[{\"termID\":1,\"isAgree\":1}]}");
            } else if ("complete".equals(step)) {
                JsonObject data = new JsonObject();
                data.addProperty("ticket", ticket);
                bridge.completeSignIn(data.toString());
            } else {
                bridge.execute(step);
            }
            WebJobs.idle();
        }
        // the other screens sign in over the network; the page's own steps have answered by now
        String last = steps.isEmpty() ? "" : steps.get(steps.size() - 1);
        if (last.startsWith("move")) {
            WebJobs.waitFor(() -> answer.get() != null || WebJobs.shownDialog(host.activity, "NUIAccountMenuDialog") != null);
        }
        out.put("answer", answer.get());
        out.put("showing", WebJobs.webDialog(host.activity) != null);
        out.put("loginSelector", host.activity.getFragmentManager().findFragmentByTag("NUILoginSelectDialog") != null);
        out.put("accountMenu", WebJobs.shownDialog(host.activity, "NUIAccountMenuDialog") != null);
        out.put("sessionType", NXToySessionManager.getInstance().getSession().getType());
        out.put("signedIn", NXToySessionManager.getInstance().getValidSession() != null);
        return out;
    }

    /** Plays the page's own server: signs the PlayNow member in there and answers the ticket it gets. */
    public static String ticket(ExampleHost host, String user) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host.server.baseUrl() + "/playnow/ticket?user=" + user).openConnection();
            try (InputStream body = connection.getInputStream()) {
                String json = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                return JsonParser.parseString(json).getAsJsonObject().get("ticket").getAsString();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
