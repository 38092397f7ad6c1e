package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.callalin.platform.ui.community.NUICommunityDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.community.NPCommunity;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import standin.CommunityPaths;

/**
 * The community's, banners' and event pages' jobs. Each signs in a guest, puts what the job needs on the server
 * stand-in (a community, banners, event placements) and runs the game's facade (NPCommunity, NXBannerManager,
 * NXPEveManager). A screen is saved as target/<job>.png; "press <id or text>" in the input presses a control.
 */
public final class CommunityJobs {
    /** The example community: id 7, serving the SDK's country, with a META banner, a web-link banner and threads. */
    public static final long COMMUNITY_ID = 7;
    public static final long BOARD_ID = 70;

    private CommunityJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // community [country=<code the community serves>] [press <control> ...]: NPCommunity.showCommunity
        jobs.put("community", CommunityJobs::community);
        // communityBadge [records]: NPCommunity.getCommunityAlarmInfo after <records> new records in the community
        jobs.put("communityBadge", (host, in) -> {
            host.signIn();
            CommunityPaths paths = exampleCommunity(host, country());
            paths.issueBoaraKey();
            int records = in.length > 0 ? Integer.parseInt(in[0]) : 3;
            for (int i = 0; i < records; i++) paths.addRecord(COMMUNITY_ID);
            NXPCommunityAlarmInfoResult result = ExampleHost.await(done ->
                    NPCommunity.Companion.getCommunityAlarmInfo(host.activity, (NXPCommunityAlarmInfoListener) done::accept));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("errorCode", result.errorCode);
            answer.put("errorText", result.errorText);
            answer.put("newRecordNum", result.result.newRecordNum);
            return answer;
        });
    }

    public static String country() {
        return NUILocaleManager.Companion.getCountry().getCountryCode();
    }

    /** The example community on the stand-in, serving the given country. */
    public static CommunityPaths exampleCommunity(ExampleHost host, String country) {
        CommunityPaths paths = CommunityPaths.of(host.server);
        paths.addCommunity(COMMUNITY_ID, "example", "Example Community", country);
        paths.addBanner(COMMUNITY_ID, 1, "Reward", "META", "reward=gem100");
        paths.addBanner(COMMUNITY_ID, 2, "Guide", "WEB_LINK", host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US");
        paths.addThread(COMMUNITY_ID, BOARD_ID, "Free board", "Hello");
        paths.addThread(COMMUNITY_ID, BOARD_ID, "Free board", "Patch notes");
        return paths;
    }

    static Object community(ExampleHost host, String[] in) {
        host.signIn();
        String country = country();
        for (String arg : in) {
            if (arg.startsWith("country=")) country = arg.substring("country=".length());
        }
        exampleCommunity(host, country).issueBoaraKey();
        List<Object> clicks = new ArrayList<>();
        List<Object> closes = new ArrayList<>();
        List<Object> failures = new ArrayList<>();
        NPCommunity.Companion.showCommunity(host.activity, clicks::add, closes::add, failures::add);
        WebJobs.idle();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.putAll(pressAll(host, "community", in));
        answer.put("bannerClicks", clicks);
        answer.put("closes", closes);
        answer.put("failures", failures);
        return answer;
    }

    /**
     * Waits for the community screen (or a popup), saves it as target/<job>.png and presses the controls named
     * after "press" in the input.
     */
    static Map<String, Object> pressAll(ExampleHost host, String job, String[] in) {
        waitForWindow(host.activity);
        View root = topWindow(host.activity);
        String png = root == null ? null : WebJobs.savePng(root, job);
        List<String> controls = new ArrayList<>();
        for (int i = 0; i + 1 < in.length; i++) {
            if ("press".equals(in[i])) controls.add(in[i + 1]);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("png", png);
        answer.putAll(press(host, controls.toArray(new String[0])));
        return answer;
    }

    /**
     * Waits for the community screen (or a popup), presses the controls one after the other (each on the window
     * on top at that time) and tells what shows: "popupBefore" (the popup's texts before pressing), "pressed",
     * "communityShowing", "texts" (the community window's texts), "page" (the page its shown web view loads,
     * fetched from the stand-in), "popup" (a popup showing after).
     */
    public static Map<String, Object> press(ExampleHost host, String... controls) {
        Map<String, Object> answer = new LinkedHashMap<>();
        waitForWindow(host.activity);
        answer.put("popupBefore", popupTexts());
        List<String> pressed = new ArrayList<>();
        for (String control : controls) {
            View top = topWindow(host.activity);
            pressed.add(top == null ? "nothing showing" : WebJobs.press(top, control));
            WebJobs.idle();
        }
        answer.put("pressed", pressed);
        DialogFragment dialog = communityDialog(host.activity);
        answer.put("communityShowing", dialog != null);
        if (dialog != null) {
            View window = dialog.getDialog().getWindow().getDecorView();
            answer.put("texts", text(window));
            WebView webView = shownWebView(window);
            if (webView != null && org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl() != null) {
                answer.put("page", WebJobs.loadPage(webView));
            }
        }
        answer.put("popup", popupTexts());
        return answer;
    }

    private static List<String> popupTexts() {
        Dialog popup = ShadowDialog.getLatestDialog();
        return popup instanceof AlertDialog && popup.isShowing() ? text(popup.getWindow().getDecorView()) : null;
    }

    private static WebView shownWebView(View view) {
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = shownWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static DialogFragment communityDialog(Activity activity) {
        for (Fragment fragment : fragments(activity)) {
            if (fragment instanceof NUICommunityDialog && fragment.isAdded()) return (DialogFragment) fragment;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static List<Fragment> fragments(Activity activity) {
        return activity.getFragmentManager().getFragments();
    }

    /** The window on top: a showing popup, else the newest showing dialog fragment's window. */
    static View topWindow(Activity activity) {
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing()) return latest.getWindow().getDecorView();
        List<Fragment> all = fragments(activity);
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment fragment = all.get(i);
            if (fragment instanceof DialogFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Runs the main looper until a window shows (the SDK answers from the network first), at most 20 s. */
    static void waitForWindow(Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        while (topWindow(activity) == null && System.currentTimeMillis() < end) {
            WebJobs.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        WebJobs.idle();
    }

    /** The texts of a window's views, in order. */
    static List<String> text(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView && view.isShown()) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static boolean has(String[] in, String word) {
        return Arrays.asList(in).contains(word);
    }
}
