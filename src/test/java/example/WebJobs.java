package example;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.web.GSInAppWeb;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web screens' jobs. Each opens a screen through NPAccount, plays the web view's part (Robolectric's WebView
 * loads nothing): fetches the URL it was asked to load, with the headers it was given, from the server stand-in;
 * saves a PNG of the screen in target/<job>.png and, for each "press <id or text>" in the input, presses that
 * control.
 */
public final class WebJobs {
    private WebJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("showNotice", (host, in) -> screen(host, "showNotice", in, () -> NPAccount.getInstance().showNotice(host.activity)));
        jobs.put("showFAQ", (host, in) -> screen(host, "showFAQ", in, () -> NPAccount.getInstance().showFAQ(host.activity)));
        jobs.put("showItemProbability", (host, in) -> screen(host, "showItemProbability", in,
                () -> NPAccount.getInstance().showItemProbability(host.activity)));
        // showHelpCenter [key=value ...] [press <control>]
        jobs.put("showHelpCenter", (host, in) -> {
            Map<String, Object> params = new LinkedHashMap<>();
            for (String arg : in) {
                if (arg.contains("=")) params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
            return screen(host, "showHelpCenter", in, () -> NPAccount.getInstance().showHelpCenter(host.activity, params));
        });
        jobs.put("inAppWeb", WebJobs::inAppWeb);
        // engineWeb [url]: the in-app web as an engine drives it (GSWebJNISupport, settings and request as JSON); the
        // page's finished event reaches the engine's native listener (the stand-in in stubs/native)
        jobs.put("engineWeb", (host, in) -> {
            EngineStandIn.load();
            String url = in.length > 0 ? in[0] : host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
            GSInAppWeb web = kr.co.callalin.npaccount.jnisupport.GSWebJNISupport.INSTANCE.create("{\"tag\":\"engine\"}");
            kr.co.callalin.npaccount.jnisupport.GSWebJNISupport.INSTANCE.setOnFinishedLoadingListener(web,
                    new kr.co.callalin.npaccount.jnisupport.GSWebListenerJNISupport(1));
            kr.co.callalin.npaccount.jnisupport.GSWebJNISupport.INSTANCE.showWithUrl(web, host.activity, url);
            idle();
            WebView webView = find(host.activity.getFragmentManager().findFragmentByTag("engine").getView(), WebView.class);
            Map<String, Object> answer = new LinkedHashMap<>(loadPage(webView));
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            answer.put("engineReceived", EngineStandIn.lastResult(1));
            return answer;
        });
        // showSurvey [url]: the survey dialog (NXBoardManager.showSurvey); the page's NXLiveApp.getUniqueID() is played
        // and the script the dialog runs in the page comes back
        jobs.put("showSurvey", (host, in) -> {
            String url = in.length > 0 ? in[0] : host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
            NXBoardManager.getInstance().showSurvey(host.activity, new NXPWebInfo(url), null);
            idle();
            DialogFragment dialog = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(NXPSurveyDialog.TAG);
            View root = dialog.getDialog().getWindow().getDecorView();
            WebView webView = find(root, WebView.class);
            Map<String, Object> answer = new LinkedHashMap<>(loadPage(webView));
            try {
                Object liveApp = shadowOf(webView).getJavascriptInterface("NXLiveApp");
                java.lang.reflect.Method getUniqueID = liveApp.getClass().getMethod("getUniqueID");
                getUniqueID.setAccessible(true);
                getUniqueID.invoke(liveApp);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            idle();
            answer.put("script", shadowOf(webView).getLastEvaluatedJavascript());
            answer.put("png", savePng(root, "showSurvey"));
            return answer;
        });
        // customTab <url>: NPAccount.showCustomTab on this machine's browser, which serves Custom Tabs; the started intent
        jobs.put("customTab", (host, in) -> {
            ProvidersJobs.installBrowser();
            ProvidersJobs.installCustomTabs();
            List<Object> results = new ArrayList<>();
            NPAccount.getInstance().showCustomTab(host.activity, in.length > 0 ? in[0] : "example.org", results::add);
            idle();
            Map<String, Object> answer = new LinkedHashMap<>();
            android.content.Intent started = shadowOf(host.activity).getNextStartedActivity();
            answer.put("started", started == null ? null : started.toUri(0));
            answer.put("results", results);
            return answer;
        });
        // showWeb <url> [press <control>]
        jobs.put("showWeb", (host, in) -> {
            String url = in.length > 0 && !"press".equals(in[0]) ? in[0] : host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
            List<Object> closed = new ArrayList<>();
            Map<String, Object> answer = screen(host, "showWeb", in,
                    () -> NPAccount.getInstance().showWeb(host.activity, new NXPWebInfo(url), closed::add));
            answer.put("closeResults", closed);
            return answer;
        });
        // webDialog [url] [event] [notitle] [legacy] [scheme <url>] [press <control>] [close]: NPAccount.showWeb with the web
        // package's dialog (NUIWeb); "event" sends the signed-in player's x-toy headers (signs a guest in first),
        // "scheme" plays the page asking for a URL of the scheme toy://example/, which the job registered; "close" is
        // NPAccount.closeWeb
        jobs.put("webDialog", WebJobs::webDialogJob);
        // userConsent <placementCode> [single] [press btnPositive|btnNegative]: the stand-in gets the placement's popup
        // first; a guest signs in; NPAccount.showUserConsentPopup shows it (or answers the earlier answer at once)
        jobs.put("userConsent", WebJobs::userConsentJob);
        // userConsentList <placementCode ...> [toggle <row>]: the placements as toggle rows of the list screen
        // (NPAccount.showUserConsentList); "toggle" turns a row's switch, which the stand-in stores
        jobs.put("userConsentList", WebJobs::userConsentListJob);
        // batchNotice [communityId] [notice ...] [press btnClose]: the notices are posted for the community and the
        // game; NPAccount.getBatchNoticeExists(communityId), then NPAccount.showBatchNotice with the page loaded
        jobs.put("batchNotice", WebJobs::batchNoticeJob);
        // showToday <groupCode> [item meta ...] [click <meta>] [press <control>]: the items are posted to the stand-in's
        // today page first; "click" plays the page's click on an item
        jobs.put("showToday", (host, in) -> {
            int group = in.length > 0 ? Integer.parseInt(in[0]) : 1;
            List<String> clicks = new ArrayList<>();
            List<Object> closed = new ArrayList<>();
            for (int i = 1; i < in.length && !"click".equals(in[i]) && !"press".equals(in[i]); i++) {
                post(host.server.baseUrl() + "/today?groupCode=" + group, in[i]);
            }
            Map<String, Object> answer = screen(host, "showToday", in, () -> NPAccount.getInstance().showToday(host.activity, group, true,
                    new NPTodayListener() {
                        @Override
                        public void onClick(String meta) {
                            clicks.add(meta);
                        }

                        @Override
                        public void onClose(NXToyCloseResult result) {
                            closed.add(result);
                        }
                    }));
            int click = Arrays.asList(in).indexOf("click");
            if (click >= 0 && click + 1 < in.length) {
                WebView webView = (WebView) answer.remove("webView");
                playUrl(webView, "toy://today/click?meta=" + android.net.Uri.encode(in[click + 1]));
                answer.put("showing", webDialog(host.activity) != null);
            }
            answer.remove("webView");
            answer.put("clicks", clicks);
            answer.put("closeResults", closed);
            return answer;
        });
    }

    static Object webDialogJob(ExampleHost host, String[] in) {
        List<String> args = Arrays.asList(in);
        String url = in.length > 0 && in[0].startsWith("http") ? in[0] : host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
        if (args.contains("event")) host.signIn();
        List<String> schemes = new ArrayList<>();
        List<Object> closed = new ArrayList<>();
        NUIWebInfo info = new NUIWebInfo(url);
        info.setHasTitleBar(!args.contains("notitle"));
        info.setEventWeb(args.contains("event"));
        info.addSchemeAction("toy://example/", (scheme, data) -> schemes.add(scheme + " " + data));
        NPAccount.getInstance().showWeb(host.activity, info, args.contains("legacy"), closed::add);
        idle();
        Map<String, Object> answer = new LinkedHashMap<>();
        DialogFragment dialog = nuiWebDialog(host.activity);
        if (dialog == null) {
            answer.put("showing", false);
            return answer;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = find(root, WebView.class);
        answer.putAll(loadPage(webView));
        answer.put("png", savePng(root, "webDialog"));
        int sc = args.indexOf("scheme");
        if (sc >= 0 && sc + 1 < in.length) {
            answer.put("schemeHandled", playRequest(webView, in[sc + 1]));
        }
        int p = args.indexOf("press");
        if (p >= 0 && p + 1 < in.length) {
            answer.put("pressed", press(root, in[p + 1]));
            idle();
        }
        if (args.contains("close")) {
            NPAccount.getInstance().closeWeb(host.activity);
            idle();
        }
        answer.put("showing", nuiWebDialog(host.activity) != null);
        answer.put("schemes", schemes);
        answer.put("closeResults", closed);
        return answer;
    }

    /** Defines a consent placement's popup on the stand-in (title and text from its code). */
    public static void consentPlacement(ExampleHost host, String code, boolean single) {
        post(host.server.baseUrl() + "/v1/user-consent/placement", "{\"placement_code\":\"" + code + "\",\"button_type\":\""
                + (single ? "1" : "2") + "\",\"contents_info\":{\"title\":\"Consent " + code + "\",\"contents\":\"May we use your "
                + code + " data?\",\"confirm_button_name\":\"Agree\",\"cancel_button_name\":\"Disagree\",\"single_button_name\":\"OK\"}}");
    }

    static Object userConsentJob(ExampleHost host, String[] in) {
        List<String> args = Arrays.asList(in);
        String code = in.length > 0 && !"press".equals(in[0]) && !"single".equals(in[0]) ? in[0] : "marketing";
        consentPlacement(host, code, args.contains("single"));
        host.signIn();
        List<Object> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        NPAccount.getInstance().showUserConsentPopup(host.activity, code, answers::add);
        waitFor(() -> !answers.isEmpty() || shownDialog(host.activity, "NUIUserConsentDialog") != null);
        Map<String, Object> answer = new LinkedHashMap<>();
        DialogFragment dialog = shownDialog(host.activity, "NUIUserConsentDialog");
        answer.put("popup", dialog != null);
        if (dialog != null) {
            View root = dialog.getDialog().getWindow().getDecorView();
            answer.put("png", savePng(root, "userConsent"));
            int p = args.indexOf("press");
            if (p >= 0 && p + 1 < in.length) {
                answer.put("pressed", press(root, in[p + 1]));
                waitFor(() -> !answers.isEmpty());
            }
        }
        answer.put("answers", answers);
        return answer;
    }

    static Object userConsentListJob(ExampleHost host, String[] in) {
        List<String> args = Arrays.asList(in);
        int t = args.indexOf("toggle");
        List<String> codes = t >= 0 ? args.subList(0, t) : args;
        if (codes.isEmpty()) codes = List.of("marketing", "profiling");
        StringBuilder json = new StringBuilder("[");
        for (String code : codes) {
            consentPlacement(host, code, false);
            if (json.length() > 1) json.append(',');
            json.append("{\"button_type\":\"TOGGLE_SWITCH_BUTTON\",\"external_button_name\":\"\",\"external_button_url\":\"\",")
                    .append("\"sub_title\":\"").append(code).append("\",\"consent_popup_no\":\"1\",\"description\":\"Use of ")
                    .append(code).append(" data\",\"consent_popup_placement_code\":\"").append(code).append("\"}");
        }
        json.append(']');
        host.signIn();
        NPAccount.getInstance().showUserConsentList(host.activity, "Consents", json.toString());
        int rowCount = codes.size();
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView rows = listRows(host.activity);
            if (rows == null) return false;
            layOut(rows.getRootView());
            return rows.getChildCount() == rowCount;
        });
        Map<String, Object> answer = new LinkedHashMap<>();
        DialogFragment dialog = shownDialog(host.activity, "NUIUserConsentListDialog");
        if (dialog == null) {
            answer.put("showing", false);
            return answer;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        answer.put("rows", switches(listRows(host.activity)));
        if (t >= 0 && t + 1 < in.length) {
            int row = Integer.parseInt(in[t + 1]);
            android.widget.Switch toggle = listRows(host.activity).getChildAt(row).findViewById(
                    root.getResources().getIdentifier("switchUserAgreement", "id", root.getContext().getPackageName()));
            boolean before = toggle.isChecked();
            toggle.performClick();
            String guid = com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId();
            String code = codes.get(row);
            int expected = before ? 2 : 1;
            waitFor(() -> storedConsent(host, guid, code) == expected);
            answer.put("stored", storedConsent(host, guid, code));
            answer.put("rowsAfter", switches(listRows(host.activity)));
        }
        answer.put("png", savePng(root, "userConsentList"));
        return answer;
    }

    /** The agreement the stand-in holds for the player and placement (0 none, 1 agreed, 2 not), read as the SDK would. */
    public static int storedConsent(ExampleHost host, String guid, String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host.server.baseUrl() + "/v1/user-consent?gid=1000&guid="
                    + guid + "&placementCode=" + code).openConnection();
            connection.setRequestProperty("auth-token", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getNptoken());
            try (InputStream body = connection.getInputStream()) {
                return com.google.gson.JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("result").get("agreementStatus").getAsInt();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    private static androidx.recyclerview.widget.RecyclerView listRows(Activity activity) {
        DialogFragment dialog = shownDialog(activity, "NUIUserConsentListDialog");
        if (dialog == null || dialog.getDialog() == null) return null;
        return find(dialog.getDialog().getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
    }

    private static List<String> switches(androidx.recyclerview.widget.RecyclerView rows) {
        List<String> states = new ArrayList<>();
        if (rows == null) return states;
        layOut(rows.getRootView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.Switch toggle = find(rows.getChildAt(i), android.widget.Switch.class);
            states.add((toggle.isChecked() ? "on" : "off") + (toggle.isEnabled() ? "" : " (disabled)"));
        }
        return states;
    }

    static Object batchNoticeJob(ExampleHost host, String[] in) {
        List<String> args = Arrays.asList(in);
        long community = in.length > 0 && in[0].matches("\\d+") ? Long.parseLong(in[0]) : 7L;
        int p = args.indexOf("press");
        for (int i = in.length > 0 && in[0].matches("\\d+") ? 1 : 0; i < (p >= 0 ? p : in.length); i++) {
            post(host.server.baseUrl() + "/batch-notice?commId=" + community, in[i]);
            post(host.server.baseUrl() + "/batch-notice", in[i]);
        }
        host.signIn();
        // the batch notice page follows the colour system of the game's theme (the SDK's theme resources)
        host.activity.getTheme().applyStyle(com.callalin.platform.ui.R.style.ToyResource, true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("exists", ExampleHost.<Object>await(done -> NPAccount.getInstance().getBatchNoticeExists(community, done::accept)));
        List<Object> closed = new ArrayList<>();
        NPAccount.getInstance().showBatchNotice(host.activity, closed::add);
        idle();
        DialogFragment dialog = shownDialog(host.activity, "NUIBatchNoticeDialog");
        answer.put("showing", dialog != null);
        if (dialog == null) return answer;
        View root = dialog.getDialog().getWindow().getDecorView();
        answer.putAll(loadPage(find(root, WebView.class)));
        answer.put("png", savePng(root, "batchNotice"));
        if (p >= 0 && p + 1 < in.length) {
            answer.put("pressed", press(root, in[p + 1]));
            idle();
            answer.put("showing", shownDialog(host.activity, "NUIBatchNoticeDialog") != null);
        }
        answer.put("closeResults", closed);
        return answer;
    }

    public static DialogFragment shownDialog(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /** Runs the main looper until the condition holds (or 20 s pass). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    private static void layOut(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static DialogFragment nuiWebDialog(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(NUIWebDialog.TAG);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /**
     * inAppWeb [url] [margins l,t,r,b] [load url] [close]: GSInAppWeb over the game's screen; the page is fetched
     * from the stand-in as the web view would, the screen saved as target/inAppWeb.png.
     */
    static Object inAppWeb(ExampleHost host, String[] in) {
        List<String> args = Arrays.asList(in);
        String url = in.length > 0 && in[0].startsWith("http") ? in[0] : host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US";
        Rect margins = new Rect();
        int m = args.indexOf("margins");
        if (m >= 0 && m + 1 < in.length) {
            String[] v = in[m + 1].split(",");
            margins = new Rect(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        }
        GSInAppWeb web = new GSInAppWeb(margins, "inAppWeb");
        List<Object> events = new ArrayList<>();
        web.setOnStartedLoadingListener(r -> { events.add(r); return null; });
        web.setOnFinishedLoadingListener(r -> { events.add(r); return null; });
        web.setOnCloseListener(events::add);
        web.show(host.activity, url);
        idle();
        Map<String, Object> answer = new LinkedHashMap<>();
        Fragment fragment = host.activity.getFragmentManager().findFragmentByTag("inAppWeb");
        WebView webView = find(fragment.getView(), WebView.class);
        answer.putAll(loadPage(webView));
        // the web view's part: the page started and finished loading
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        answer.put("png", savePng(host.activity.getWindow().getDecorView(), "inAppWeb"));
        int l = args.indexOf("load");
        if (l >= 0 && l + 1 < in.length) {
            web.load(in[l + 1]);
            idle();
            answer.put("loaded", loadPage(webView));
        }
        answer.put("canGoBack", web.canGoBack());
        if (args.contains("close")) {
            web.close();
            idle();
            answer.put("showing", host.activity.getFragmentManager().findFragmentByTag("inAppWeb") != null);
        }
        answer.put("events", events);
        return answer;
    }

    /**
     * Runs the call that opens a web dialog, then loads its page from the stand-in, saves a PNG and presses the
     * controls named after "press" in the input.
     */
    static Map<String, Object> screen(ExampleHost host, String job, String[] in, Runnable call) {
        call.run();
        idle();
        Map<String, Object> answer = new LinkedHashMap<>();
        DialogFragment dialog = webDialog(host.activity);
        if (dialog == null) {
            answer.put("showing", false);
            return answer;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        WebView webView = find(root, WebView.class);
        answer.putAll(loadPage(webView));
        answer.put("png", savePng(root, job));
        for (int i = 0; i + 1 < in.length; i++) {
            if ("press".equals(in[i])) {
                answer.put("pressed", press(root, in[i + 1]));
                idle();
            }
        }
        answer.put("showing", webDialog(host.activity) != null);
        answer.put("webView", webView);
        if (!"showToday".equals(job)) answer.remove("webView");
        return answer;
    }

    public static DialogFragment webDialog(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(NXPWebDialog.TAG);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /** Plays the web view: fetches the URL it was last asked to load, with the headers it was given. */
    public static Map<String, Object> loadPage(WebView webView) {
        Map<String, Object> page = new LinkedHashMap<>();
        String url = shadowOf(webView).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        page.put("url", url);
        page.put("headers", headers);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) headers.forEach(connection::setRequestProperty);
            page.put("status", connection.getResponseCode());
            try (InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                page.put("page", new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            page.put("error", e.toString());
        }
        return page;
    }

    /** Plays the page asking for a URL (a link or a redirect): hands it to the web view's client. */
    public static boolean playUrl(WebView webView, String url) {
        boolean handled = webView.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    /** Plays the page asking for a URL as newer web view clients hear it: as a request of the main frame. */
    public static boolean playRequest(WebView webView, String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        boolean handled = webView.getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        idle();
        return handled;
    }

    public static void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses the view whose id name or text (or content description) is the given one. */
    public static String press(View root, String idOrText) {
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) view = findByText(root, idOrText);
        if (view == null) return "no control " + idOrText;
        view.performClick();
        return idOrText;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the view (laid out at the screen's size if it has none yet) into target/<name>.png. */
    public static String savePng(View view, String name) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return e.toString();
        }
        return file.getAbsolutePath();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
