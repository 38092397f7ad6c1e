package example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.callalin.core.session.NXToySessionManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Deleting a membership (an ID/password (nxcom) account, in a service of the Korean PC membership) from the example game.
 */
public final class KrpcJobs {
    private KrpcJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // krpcDelete [delete | close | cancel] [guest | blocked]: NPAccount.deleteAccount for a member signed in with a
        // ID/password (nxcom) account (or a guest); the player confirms ("cancel": cancels) and, at the unregister page, deletes
        // the membership ("close": closes the page without it); "blocked": the firewall blocks the calls once the page is open
        jobs.put("krpcDelete", KrpcJobs::krpcDelete);
    }

    /**
     * Signs in with an ID/password (nxcom) account in a service whose accounts are Korean PC memberships, then asks NPAccount to
     * delete the account: the confirmation is answered (target/krpcDelete-confirm.png), then the page is played as
     * the web view would (target/krpcDelete.png): its Delete button posts its form, and the player closes it.
     * Answers the deletion's result and the session's login type before and after.
     */
    public static Map<String, Object> krpcDelete(ExampleHost host, String[] in) {
        String mode = in.length > 0 ? in[0] : "delete";
        host.server.serviceInfo().addProperty("useGbNpsn", 1);
        host.server.serviceInfo().addProperty("useGbKrpc", 1);
        // the service's region is locked to it, wherever the player is
        host.server.serviceInfo().addProperty("useRegionLock", 1);
        Map<String, Object> out = new LinkedHashMap<>();
        if (in.length > 1 && in[1].equals("guest")) {
            ExampleHost.await(done -> NPAccount.getInstance().enterToy((kr.co.callalin.npaccount.listener.NXPToyInitializeListener) done::accept));
            host.signIn();
        } else {
            out.put("login", ProvidersJobs.loginWithProvider(host, "nxcom", "member01 secret").get("login"));
        }
        out.put("sessionTypeBefore", NXToySessionManager.getInstance().getSession().getType());

        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().deleteAccount((NPListener) answer::set);
        AccountScreens.settle();
        Dialog confirmation = answer.get() == null ? AccountScreens.topDialog() : null;
        if (confirmation != null) {
            out.put("confirmation", AccountScreens.texts(confirmation));
            out.put("confirmationPng", PolicyJobs.savePng(confirmation.getWindow().getDecorView(), "krpcDelete-confirm"));
            AccountScreens.press(confirmation.getWindow().getDecorView(), "cancel".equals(mode) ? "Cancel" : "OK");
        }
        if (!"cancel".equals(mode) && answer.get() == null) {
            WebJobs.waitFor(() -> WebJobs.webDialog(host.activity) != null || answer.get() != null);
            DialogFragment page = WebJobs.webDialog(host.activity);
            if (in.length > 1 && in[1].equals("blocked")) host.server.setWafBlocked(true);
            if (page != null) out.putAll(playUnregisterPage(page, mode));
        }
        WebJobs.waitFor(() -> answer.get() != null);
        out.put("result", answer.get());
        out.put("sessionType", NXToySessionManager.getInstance().getSession().getType());
        return out;
    }

    /** The unregister page as the web view shows it: loaded from the stand-in, its button pressed, then closed. */
    private static Map<String, Object> playUnregisterPage(DialogFragment page, String mode) {
        Map<String, Object> played = new LinkedHashMap<>();
        View root = page.getDialog().getWindow().getDecorView();
        WebView webView = WebJobs.find(root, WebView.class);
        Map<String, Object> loaded = WebJobs.loadPage(webView);
        played.put("pageUrl", loaded.get("url"));
        played.put("pageStatus", loaded.get("status"));
        played.put("page", loaded.get("page"));
        // the web view's part: the page finished loading
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, (String) loaded.get("url"));
        WebJobs.idle();
        played.put("png", WebJobs.savePng(root, "krpcDelete"));
        if ("delete".equals(mode)) {
            // the page's Delete button posts its form (the token it was opened with) to the page itself
            Uri url = Uri.parse((String) loaded.get("url"));
            String appCrypt = url.getQueryParameter("appCrypt");
            WebJobs.post(url.buildUpon().clearQuery().build().toString(),
                    "appCrypt=" + URLEncoder.encode(appCrypt == null ? "" : appCrypt, StandardCharsets.UTF_8));
        }
        played.put("closed", WebJobs.press(root, "closeBtn"));
        WebJobs.idle();
        return played;
    }
}
