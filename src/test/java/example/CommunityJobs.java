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

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.NXPEveManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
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
        // banner [groupCode] [press <control> ...] [again]: NXBannerManager.showBanner, the click counts the stand-in
        // got; "again" shows the group once more (after "Don't show again today")
        jobs.put("banner", CommunityJobs::banner);
        // getBanners [groupCode]: NXBannerManager.getBanners
        jobs.put("getBanners", (host, in) -> {
            host.signIn();
            exampleBanners(host);
            int group = in.length > 0 ? Integer.parseInt(in[0]) : BANNER_GROUP;
            return ExampleHost.<Object>await(done -> NXBannerManager.getInstance().getBanners(group, done::accept));
        });
        // endingBanner [press <control> ...]: NXBannerManager.showEndingBanner with the closing banner of the start answer
        jobs.put("endingBanner", CommunityJobs::endingBanner);
        // evePlacements <placement> ...: NXPEveManager.getVisibleEvePlacements
        jobs.put("evePlacements", (host, in) -> {
            exampleEve(host);
            List<String> placements = Arrays.asList(in.length > 0 ? in : new String[]{"lobby", "shop"});
            return ExampleHost.<Object>await(done -> NXPEveManager.getInstance().getVisibleEvePlacements(placements, done::accept));
        });
        jobs.put("eve", CommunityJobs::eve);
        // community [country=<code the community serves>] [type4] [press <control> ...]: NPCommunity.showCommunity;
        // type4 lays the home out as type 4, with a TAB banner "Boards" that shows the board's threads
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

    /** The example banner group: a META banner (sn 11) and one that opens a web page (sn 12). */
    public static final int BANNER_GROUP = 1;

    public static void exampleBanners(ExampleHost host) {
        CommunityPaths paths = CommunityPaths.of(host.server);
        paths.addPromotionBanner(BANNER_GROUP, 11, "Summer sale", 1, "", "shop=summer", "Go");
        paths.addPromotionBanner(BANNER_GROUP, 12, "Patch notes", 3, host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US", "", "");
        // the closing banner (group 0), sent with the start answer
        paths.addPromotionBanner(NXBannerManager.BANNER_GROUPCODE_ENDING_BANNER, 21, "See you tomorrow", 1, "", "gift=login", "Claim");
    }

    /** What a banner listener heard. */
    public static final class BannerEvents implements NPBannerListener, NPEndingBannerListener {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onFailed(NXToyResult result) {
            events.add("failed " + result.errorCode);
        }

        @Override
        public void onBannerClick(Activity activity, String landInfo) {
            events.add("click " + landInfo);
        }

        @Override
        public void onDismissBanner() {
            events.add("dismiss");
        }

        @Override
        public void onExit(Activity activity) {
            events.add("exit");
        }
    }

    /** Shows the group's banners and waits until they show or the listener hears why not. */
    public static void showBanner(ExampleHost host, int group, BannerEvents listener) {
        int heard = listener.events.size();
        NXBannerManager.getInstance().showBanner(host.activity, group, listener);
        WebJobs.waitFor(() -> listener.events.size() != heard || fragment(host.activity, NPFullBannerDialog.TAG) != null);
    }

    static Object banner(ExampleHost host, String[] in) {
        host.signIn();
        exampleBanners(host);
        int group = in.length > 0 && in[0].chars().allMatch(Character::isDigit) ? Integer.parseInt(in[0]) : BANNER_GROUP;
        BannerEvents listener = new BannerEvents();
        showBanner(host, group, listener);
        Map<String, Object> answer = new LinkedHashMap<>(pressAll(host, "banner", in));
        if (has(in, "again")) {
            showBanner(host, group, listener);
            answer.put("againShowing", fragment(host.activity, NPFullBannerDialog.TAG) != null);
        }
        answer.put("events", listener.events);
        Map<String, Integer> clicks = new LinkedHashMap<>();
        for (int sn : new int[]{11, 12}) {
            for (int btnType = 0; btnType < 2; btnType++) {
                int count = CommunityPaths.of(host.server).bannerClicks(group, sn, btnType);
                if (count > 0) clicks.put(sn + "/" + (btnType == 0 ? "image" : "button"), count);
            }
        }
        answer.put("clickCounts", clicks);
        answer.put("showing", fragment(host.activity, NPFullBannerDialog.TAG) != null);
        return answer;
    }

    static Object endingBanner(ExampleHost host, String[] in) {
        host.signIn();
        exampleBanners(host);
        ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        BannerEvents listener = new BannerEvents();
        NXBannerManager.getInstance().showEndingBanner(host.activity, listener);
        WebJobs.idle();
        Map<String, Object> answer = new LinkedHashMap<>(pressAll(host, "endingBanner", in));
        answer.put("events", listener.events);
        answer.put("clickCounts", Map.of("21/image", CommunityPaths.of(host.server).bannerClicks(0, 21, 0),
                "21/button", CommunityPaths.of(host.server).bannerClicks(0, 21, 1)));
        answer.put("showing", fragment(host.activity, NXPClosingBannerDialog.TAG) != null);
        return answer;
    }

    /** The event page placements of the example: "lobby" has a page up, "shop" has none. */
    public static void exampleEve(ExampleHost host) {
        host.signIn();
        CommunityPaths.of(host.server).addEvePlacement("lobby", "Lobby event");
        ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    /**
     * eve [placement] [link <type> <meta or url>] [notToday] [close]: opens the placement's page, loads it from the
     * stand-in and plays the page: it calls the "Eve" bridge as the page's script would.
     */
    static Object eve(ExampleHost host, String[] in) {
        exampleEve(host);
        String placement = in.length > 0 ? in[0] : "lobby";
        List<Object> results = new ArrayList<>();
        NXPEveManager.getInstance().showEve(host.activity, new NXPEveInfo(placement, "hero-1"), false, results::add);
        WebJobs.idle();
        Map<String, Object> answer = new LinkedHashMap<>();
        DialogFragment dialog = (DialogFragment) fragment(host.activity, NXPEveDialog.TAG);
        if (dialog != null) {
            View root = dialog.getDialog().getWindow().getDecorView();
            WebView webView = WebJobs.find(root, WebView.class);
            answer.putAll(WebJobs.loadPage(webView));
            answer.put("png", WebJobs.savePng(root, "eve"));
            Object bridge = org.robolectric.Shadows.shadowOf(webView).getJavascriptInterface("Eve");
            answer.put("eveInfo", call(bridge, "getEveInfo"));
            for (int i = 1; i < in.length; i++) {
                if ("link".equals(in[i]) && i + 1 < in.length) {
                    NXPEveLinkInfo.NXPEveLinkType type = NXPEveLinkInfo.NXPEveLinkType.valueOf(in[i + 1]);
                    String value = i + 2 < in.length ? in[i + 2] : "";
                    call(bridge, "openLink", link(type, value));
                    i += 2;
                } else if ("notToday".equals(in[i])) {
                    call(bridge, "doNotShowToday");
                } else if ("close".equals(in[i])) {
                    call(bridge, "close");
                }
                WebJobs.idle();
            }
        }
        answer.put("results", results);
        answer.put("showing", fragment(host.activity, NXPEveDialog.TAG) != null);
        return answer;
    }

    /** A link as an event page sends it: the type's number and the meta string (META types) or the URL. */
    public static String link(NXPEveLinkInfo.NXPEveLinkType type, String value) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("linkType", type.getValue());
        link.put(type.name().startsWith("META") ? "meta" : "url", value);
        return new com.google.gson.Gson().toJson(link);
    }

    /** Calls a method of a JS bridge as the page's script does. */
    public static Object call(Object bridge, String method, Object... args) {
        try {
            for (java.lang.reflect.Method candidate : bridge.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(bridge, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no " + method);
    }

    public static Fragment fragment(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? fragment : null;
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

    /** The example community's home as type 4, with a sub banner of link type TAB that shows the board's threads. */
    public static void exampleType4Home(CommunityPaths paths) {
        paths.setHomeType(COMMUNITY_ID, "TYPE4");
        paths.addBanner(COMMUNITY_ID, 2, "Boards", "TAB", String.valueOf(BOARD_ID));
    }

    static Object community(ExampleHost host, String[] in) {
        host.signIn();
        String country = country();
        for (String arg : in) {
            if (arg.startsWith("country=")) country = arg.substring("country=".length());
        }
        CommunityPaths paths = exampleCommunity(host, country);
        paths.issueBoaraKey();
        if (has(in, "type4")) exampleType4Home(paths);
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
            // a press may ask the stand-in first (a TAB banner fetches its board's threads)
            AccountScreens.settle();
        }
        answer.put("pressed", pressed);
        DialogFragment dialog = communityDialog(host.activity);
        answer.put("communityShowing", dialog != null);
        if (dialog != null) {
            View window = dialog.getDialog().getWindow().getDecorView();
            answer.put("texts", AccountScreens.texts(window));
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
        return popup instanceof AlertDialog && popup.isShowing() ? AccountScreens.texts(popup.getWindow().getDecorView()) : null;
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
        WebJobs.waitFor(() -> topWindow(activity) != null);
    }

    static boolean has(String[] in, String word) {
        return Arrays.asList(in).contains(word);
    }
}
