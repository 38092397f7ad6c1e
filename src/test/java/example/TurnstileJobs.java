package example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.turnstile.NUITurnstileDialog;
import com.google.gson.JsonArray;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

import static org.robolectric.Shadows.shadowOf;

/** The Turnstile check in the game's login. */
public final class TurnstileJobs {
    /** The Turnstile page's time to report that it is up. */
    public static final Duration PAGE_TIMEOUT = Duration.ofSeconds(15);

    private TurnstileJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // turnstile [pass | error | silent | late]: the game's login selector (Guest only) while the stand-in asks for
        // the check; pass (default) passes the page's widget, error is the widget's error, silent never reports and
        // runs the clock 15 s, late reports that it is up and passes after 15 s. Saves target/turnstile.png.
        jobs.put("turnstile", (host, in) -> turnstile(host, in.length > 0 ? in[0] : "pass"));
    }

    /**
     * The game shows its login selector with Guest only while the stand-in asks sign-ins for a Turnstile check: the
     * sign-in answers NeedTurnstileVerification, the selector sends it again through the check's page (the job plays
     * the page, as told by how), and the sign-in goes through with the page's token. A failed check ends in the
     * selector's error popup, whose confirm answers the game. Answers the page, the signals played, the popup's
     * message, the game's answer and the session.
     */
    public static Map<String, Object> turnstile(ExampleHost host, String how) {
        NXToyCommonPreferenceController.getInstance().setCacheEnterToyResultJsonString("");
        JsonArray guestOnly = new JsonArray();
        guestOnly.add("1");
        host.server.serviceInfo().add("useMemberships", guestOnly);
        host.server.turnstileRequired = true;
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));

        Map<String, Object> out = new LinkedHashMap<>();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPAccount.getInstance().showLoginSelector(answer::set);
        WebJobs.waitFor(() -> WebJobs.shownDialog(host.activity, NUITurnstileDialog.TAG) != null || answer.get() != null);
        DialogFragment dialog = WebJobs.shownDialog(host.activity, NUITurnstileDialog.TAG);
        if (dialog != null) {
            View root = dialog.getDialog().getWindow().getDecorView();
            WebView webView = WebJobs.find(root, WebView.class);
            Map<String, Object> page = WebJobs.loadPage(webView);
            out.put("page", page.get("url"));
            out.put("status", page.get("status"));
            out.put("png", WebJobs.savePng(root, "turnstile"));
            String html = String.valueOf(page.get("page"));
            // the page's script reports that the page is up
            String initialized = find(html, "location.href='([^']+)'");
            if ("silent".equals(how)) {
                shadowOf(Looper.getMainLooper()).idleFor(PAGE_TIMEOUT);
            } else {
                out.put("initialized", WebJobs.playRequest(webView, initialized));
                if ("late".equals(how)) {
                    shadowOf(Looper.getMainLooper()).idleFor(PAGE_TIMEOUT);
                    out.put("showingAfter15s", WebJobs.shownDialog(host.activity, NUITurnstileDialog.TAG) != null);
                }
                // the widget: passed (the Verify link redirects with a token) or its error
                String signal = "error".equals(how)
                        ? "insign://security-check/turnstile?success=false&error_code=2012&error_name=TurnstileFailed"
                        : follow(String.valueOf(page.get("url")), find(html, "href=\"([^\"]+)\""));
                out.put("signal", signal);
                WebJobs.playRequest(webView, signal);
            }
        }
        WebJobs.waitFor(() -> answer.get() != null || popup() != null);
        Dialog popup = popup();
        if (answer.get() == null && popup != null) {
            out.put("popup", String.valueOf(((android.widget.TextView) popup.findViewById(R.id.alertMessage)).getText()));
            popup.findViewById(R.id.positiveButton).performClick();
            WebJobs.waitFor(() -> answer.get() != null);
        }
        out.put("login", answer.get());
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        out.put("guid", session == null ? null : session.getUserId());
        return out;
    }

    private static Dialog popup() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.AlertDialog && latest.isShowing() ? latest : null;
    }

    private static String find(String html, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        if (!matcher.find()) throw new IllegalStateException("the page has no " + regex + ": " + html);
        return matcher.group(1);
    }

    /** GETs the link of the page and answers where it redirects to. */
    private static String follow(String page, String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(page), link).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
