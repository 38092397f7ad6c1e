package com.callalin.platform.ui.community;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.networking.NXPNetworkCallback;
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse;
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse;
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.operate.batchnotice.NXPBatchNotice;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView;
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase;
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler;
import com.callalin.platform.ui.community.models.NUICommunityBanner;
import com.callalin.platform.ui.community.models.NUICommunityHome;
import com.callalin.platform.ui.community.models.NUICommunityInfo;
import com.callalin.platform.ui.community.models.NUICommunityThread;
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo;
import com.callalin.platform.ui.community.models.NUIRegionChange;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUICustomTabs;
import com.callalin.platform.ui.web.NUIWebInfo;
import com.callalin.platform.ui.web.NUIWebURLRequest;
import com.callalin.platform.ui.web.NUIWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Serves as the adapter that NUICommunityView asks for the tab list, tab item views and per-tab
 * content, and as the link handler that home and web views call to open pages, browsers, custom
 * tabs or another tab.
 */
public class NUICommunityDialog extends NUIDialogBase implements NUICommunityView.NUICommunityViewAdapter,
        NUICommunityLinkHandler {

    /**
     * Passed to the close listener together with the ShowCommunity request tag value when the
     * dialog is dismissed.
     */
    public static final String SCREEN_NAME = "community";
    /**
     * Log type under which sendCommunityNXLog submits every open, close and banner-click record.
     */
    private static final String KEY_NXLOG_TOY_COMMUNITY_LOG_TYPE = "TOY_CommunityLog";

    /**
     * Argument keys; the thread and board keys are also the keys looked up in the meta map given
     * to newInstance.
     */
    private static final String KEY_COMMUNITY_INFO = "communityInfo";
    private static final String KEY_MAINTENANCE_INFO = "maintenanceInfo";
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_BOARD_ID = "boardId";

    /**
     * Scheme prefixes that setCommunitySchemeActions registers on each community web request; the
     * tabs prefix is registered once per tab with a suffix such as "/home" or "/region_change".
     */
    private static final String COMMUNITY_SCHEME_LINK = "toy://community/link";
    private static final String COMMUNITY_SCHEME_TABS = "toy://community/tabs";
    private static final String COMMUNITY_SCHEME_MAINTENANCE = "toy://community/maintenance";

    private static final String COMMUNITY_SCHEME_INAPPWEB = "toy://community/inappweb";
    /**
     * Page paths end in "?" because getUrl appends the first query pair directly after the path
     * without a separator.
     */
    private static final String PATH_BOARD_MAIN = "/sdk/board_main?";
    private static final String PATH_BOARD_LIST = "/sdk/board_list?";
    private static final String PATH_BOARD_VIEW = "/sdk/board_view?";
    private static final String PATH_BOARD_WRITE = "/sdk/board_write?";
    private static final String PATH_PROFILE = "/sdk/profile?";
    private static final String PATH_ALARM = "/sdk/alarm?";
    /**
     * Path of the fallback page that showFailPage loads into the board tab.
     */
    private static final String PATH_UNKNOWN = "/sdk/fail?";

    public static final String TAG = NUICommunityDialog.class.getSimpleName();

    /**
     * Declaration order is the index order used by getTabIndex and by the "tab" field of the close
     * log, and the order in which getTabList returns tabs.
     */
    public enum NUICommunityTab {
        HOME, BOARD, PROFILE, ALARM, REGION_CHANGE;

        public static int size() {
            return NUICommunityTab.values().length;
        }

        /**
         * Maps an index back to a tab, or null outside 0..size()-1; valueOf(0) is HOME and
         * valueOf(5) is null.
         */
        @Nullable
        public static NUICommunityTab valueOf(final int tabIndex) {
            final NUICommunityTab[] tabArray = NUICommunityTab.values();
            if (tabIndex >= 0 && tabIndex < tabArray.length) {
                return tabArray[tabIndex];
            } else {
                return null;
            }
        }

        /**
         * Returns the tab's position in declaration order; -1 comes back only for null, which
         * onDismiss can pass when no container exists, giving "-1" in the close log.
         */
        public static int indexOf(@NonNull final NUICommunityTab communityTab) {
            final NUICommunityTab[] tabArray = values();
            for (int i = 0; i < tabArray.length; i++) {
                if (tabArray[i] == communityTab) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Case-sensitive match on the constant name, so "ALARM" gives 3 while "alarm" gives -1;
         * strings rejected by isNull also give -1.
         */
        public static int indexOf(final String communityTabString) {
            if (NXPStringUtil.INSTANCE.isNull(communityTabString)) {
                return -1;
            }

            final NUICommunityTab[] tabArray = values();
            for (int i = 0; i < tabArray.length; i++) {
                if (communityTabString.equals(tabArray[i].name())) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Event codes written as the "communitylogtype" field of each community log record.
     */
    enum NUICommunityNXLogType {
        OPEN(0), BANNERCLICK(1), CLOSE(2);

        private final int value;

        NUICommunityNXLogType(final int value) {
            this.value = value;
        }

        /**
         * Returns the code as a decimal string, e.g. CLOSE gives "2".
         */
        public String getValue() {
            return String.valueOf(value);
        }
    }

    /**
     * Restored from the JSON argument in onCreate or replaced by setCommunityInfo; getTabList,
     * requestExistBatchNotice and region-change building read it without a null check, so it must
     * be set before they run.
     */
    private NUICommunityInfo communityInfo;
    /**
     * When non-null the dialog is in maintenance mode: createView shows the notice and builds no
     * tabs, and loadTabPage stops creating new tab views.
     */
    private HashMap<String, String> maintenanceInfo;
    /**
     * Receives the link value of a META banner just before the dialog dismisses itself.
     */
    private Function1<String, Unit> bannerClickListener;
    /**
     * Invoked at most once, from onDismiss, and cleared right after.
     */
    private Function2<String, Integer, Unit> closeListener;
    /**
     * Invoked with this dialog and the chosen community id after the user confirms the
     * region-change popup.
     */
    private Function2<NUICommunityDialog, Long, Unit> regionChangeListener;

    /**
     * Current tab container; replaced each time createView runs, while the cached content views
     * move over to the new one.
     */
    private NUICommunityView communityView;
    /**
     * Per-tab content cache filled by getContentView; it keeps web view history and home state
     * across container rebuilds and is emptied only by restartDialog.
     */
    private final Map<NUICommunityTab, View> contentViews = new EnumMap<NUICommunityTab, View>(NUICommunityTab.class);
    /**
     * Remembers whether the keyboard was last seen open, so checkKeyboardLayout resizes only on
     * open and close transitions rather than on every layout pass.
     */
    private boolean isKeyboardShowing;
    /**
     * Decor view of the dialog window, captured in onCreateDialog and measured by
     * checkKeyboardLayout; null until then.
     */
    @Nullable private View decorView;

    /**
     * UNDEFINED until the first createView reads the system orientation; onConfigurationChanged
     * updates it and rebuilds the container only when it differs.
     */
    private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Last known unread alarm count, kept so an alarm tab item inflated later by getTabView starts
     * with the right badge.
     */
    private int newRecordNum = 0;
    /**
     * Set just before a META banner dismisses the dialog so that onDismiss skips the close log.
     */
    private boolean isMetaBannerClicked;

    /**
     * Result of the last batch-notice check; decides whether the batch notice button is offered on
     * the home tab.
     */
    private boolean isExistBatchNotice;

    /**
     * Removes the sign-in overlay from the home view and clears its reference, so later
     * getInsignWebView checks treat it as gone; when a batch notice exists its collapsed button is
     * shown again.
     */
    private void closeInsignWebView(final NUICommunityHomeViewBase BaseView) {
        BaseView.removeView(BaseView.getInsignWebView());

        BaseView.setInsignWebView(null);

        if (isExistBatchNotice) {
            communityView.setBatchNoticeVisible(View.GONE);
            communityView.setBatchNoticeButtonVisible(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog with a full-screen theme and its arguments; the community info travels as
     * a JSON string, so a serialization failure leaves it out and onCreate then keeps
     * communityInfo null.
     */
    public static NUICommunityDialog newInstance(final NUICommunityInfo communityInfo, final Map<String, String> meta,
                                                 @Nullable final HashMap<String, String> maintenanceInfo) {
        final NUICommunityDialog dialog = new NUICommunityDialog();

        final Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogThemeFullScreen);
        try {
            bundle.putString(KEY_COMMUNITY_INFO, NXPJsonUtil.INSTANCE.toJsonString(communityInfo));
        } catch (Exception e) {
            ToyLog.d("Exception while toJsonString(communityInfo) : " + e.getMessage());
            e.printStackTrace();
        }
        // A thread id wins over a board id: with meta {"threadId":"12","boardId":"7"} only thread
        // id 12 is stored. A non-numeric value is logged and neither id is stored, so
        // onViewCreated opens no page.
        if (meta != null) {
            try {
                if (meta.containsKey(KEY_THREAD_ID)) {
                    bundle.putLong(KEY_THREAD_ID, Long.parseLong(String.valueOf(meta.get(KEY_THREAD_ID))));
                } else if (meta.containsKey(KEY_BOARD_ID)) {
                    bundle.putLong(KEY_BOARD_ID, Long.parseLong(String.valueOf(meta.get(KEY_BOARD_ID))));
                }
            } catch(final NumberFormatException e) {
                ToyLog.d("NumberFormatException during to parseLong the metaData.");
            }
        }
        // A null map is stored as well; onCreate reads it back as null, which keeps the dialog out
        // of maintenance mode.
        bundle.putSerializable(KEY_MAINTENANCE_INFO, maintenanceInfo);

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * These setters only replace fields; the shown tabs reflect new values after restartDialog
     * rebuilds them.
     */
    public void setCommunityInfo(final NUICommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public void setMaintenanceInfo(final HashMap<String, String> maintenanceInfo) {
        this.maintenanceInfo = maintenanceInfo;
    }

    /**
     * Rebuilds from the current fields: clearing the cache first makes getContentView create fresh
     * views, createView then makes a new container, the tab is reset to HOME and the alarm count
     * and batch-notice flag are fetched again. Expects createView to have run before, since
     * communityView is used even when there is no dialog to rebuild into.
     */
    public void restartDialog() {
        contentViews.clear();
        final Dialog showDialog = getDialog();
        if (showDialog != null) {
            showDialog.setContentView(createView(getSupportLayoutInflater(), null));
        }
        communityView.setSelectedTab(NUICommunityTab.HOME);
        // A failed fetch resets the badge to 0 rather than keeping the old count.
        NUICommunity.Companion.getCommunityAlarmInfo(communityInfo.getCommunityId(), (integer, error) -> {
            setNewRecordNum(error != null ? 0 : integer);
            return Unit.INSTANCE;
        });

        requestExistBatchNotice();
    }

    public void setBannerClickListener(final Function1<String, Unit> bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setCloseListener(final Function2<String, Integer, Unit> closeListener) {
        this.closeListener = closeListener;
    }

    public void setRegionChangeListener(final Function2<NUICommunityDialog, Long, Unit> listener) {
        this.regionChangeListener = listener;
    }

    /**
     * Reverses newInstance: parses the JSON community info and reads the maintenance map; a parse
     * failure is logged and leaves communityInfo null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            final String communityInfoString = bundle.getString(KEY_COMMUNITY_INFO);
            if (NXPStringUtil.INSTANCE.isNotNull(communityInfoString)) {
                try {
                    communityInfo = NXPJsonUtil.INSTANCE.fromObject(communityInfoString, NUICommunityInfo.class);
                } catch (Exception e) {
                    ToyLog.d("Exception while fromObject(communityInfoString) : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            maintenanceInfo = (HashMap<String, String>) bundle.getSerializable(KEY_MAINTENANCE_INFO);
        }
    }

    /**
     * Prepares the window for keyboard tracking and immersive display, and sends the open log each
     * time a dialog is created.
     */
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        final Dialog dialog = super.onCreateDialog(bundle);
        if (dialog == null) {
            return null;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return dialog;
        }

        // Only on a fresh creation, without saved state, is the window made non-focusable;
        // showImmersive clears this flag after setting the immersive flags.
        if (bundle == null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Pan mode keeps the window at its size, so checkKeyboardLayout shrinks the active web
        // view itself instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final View decorView = window.getDecorView(); // used to detect the soft keyboard
        // Runs checkKeyboardLayout after every layout pass of the window.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboardLayout);

        // Hide the system bars again whenever they become visible
        decorView.setOnSystemUiVisibilityChangeListener(i -> {
            if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                hideSystemUi();
            }
        });
        this.decorView = decorView;

        // The open record carries only its type code plus the user id added by sendCommunityNXLog.
        final Map<String, String> nxLogTOYCommunityOpenObject = new HashMap<>();
        nxLogTOYCommunityOpenObject.put("communitylogtype", NUICommunityNXLogType.OPEN.getValue());
        sendCommunityNXLog(nxLogTOYCommunityOpenObject);
        return dialog;
    }

    /**
     * Once the view exists, starts the alarm count and batch-notice requests and opens a
     * deep-linked page; without community info it does none of this.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);

        if (communityInfo == null) {
            return;
        }

        NUICommunity.Companion.getCommunityAlarmInfo(communityInfo.getCommunityId(), (integer, error) -> {
            setNewRecordNum(error != null ? 0 : integer);
            return Unit.INSTANCE;
        });

        requestExistBatchNotice();


        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // Ids default to 0 when absent and only positive ids become query parameters; boardId 7
        // alone gives {board=7}, which handlePage routes to the board list in the BOARD tab, while
        // a thread id routes to the board view.
        final HashMap<String, Object> param = new HashMap<>();
        final long threadId = args.getLong(KEY_THREAD_ID, 0);
        final long boardId = args.getLong(KEY_BOARD_ID, 0);

        if (threadId > 0) {
            param.put("thread", threadId);
        }
        if (boardId > 0) {
            param.put("board", boardId);
        }

        if (!param.isEmpty()) {
            handlePage(threadId > 0 ? PATH_BOARD_VIEW : PATH_BOARD_LIST, param);
        }
    }

    /**
     * Reapplies the immersive flags on every resume and calls setLocalFocus on the host activity's
     * window.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        getActivity().getWindow().setLocalFocus(true, true);
    }

    /**
     * Treats the gap between the decor view bottom and the visible frame bottom as keyboard
     * height, ignoring gaps up to the navigation bar height. With bottom 2400, visible bottom 1500
     * and a 126 px bar, the gap 900 counts as a keyboard and the web view is cut at y 1500; once
     * the gap falls to 126 or less, web views return to full size.
     */
    private void checkKeyboardLayout() {
        if (getActivity() == null || decorView == null) {
            return;
        }

        final Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        final int keypadHeight = decorView.getBottom() - (r.bottom);
        final int navigationBarHeight = getNavigationBarHeight();
        if (!isKeyboardShowing && keypadHeight > navigationBarHeight) {
            resizeWebView(r.bottom);
            isKeyboardShowing = true;
        } else if (isKeyboardShowing && keypadHeight <= navigationBarHeight) {
            resizeWebView(0);
            isKeyboardShowing = false;
        }
    }

    private boolean isLandscape() {
        return screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isNotRunningActivity() {
        final Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Reads the platform dimen by name; when the resource is missing it returns 0, and any
     * positive gap then counts as a keyboard.
     */
    private int getNavigationBarHeight() {
        final Resources resources = Resources.getSystem();
        final int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        return (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * A non-positive start resets every cached web view to full size, while a positive start
     * resizes only the current tab's web view; other tab content types are never changed.
     */
    private void resizeWebView(final int keyboardStartPosY) {
        if (keyboardStartPosY <= 0) {
            for (final View view : contentViews.values()) {
                if (view instanceof NUIWebView) {
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            final NUICommunityTab communityTab = getCurrentTab();
            final View contentView = contentViews.get(communityTab);
            if (!(contentView instanceof NUIWebView)) {
                return;
            }

            final int[] location = new int[2];
            contentView.getLocationInWindow(location);
            // Height is the keyboard top minus the view's top in window coordinates, e.g. 1500 -
            // 200 = 1300.
            final int webViewHeight = keyboardStartPosY - location[1];

            // Let the web view end where the keyboard starts
            contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     webViewHeight));
        }
    }

    /**
     * Applies the same flag set as showImmersive; used by onResume and the visibility listener,
     * and skipped quietly before a dialog window exists.
     */
    private void hideSystemUi() {
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Called on first show and again by onConfigurationChanged and restartDialog; carries the
     * selected tab, batch notice state and sign-in overlay visibility over from the previous
     * container before discarding it.
     */
    @Override
    public View createView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {

        // Read once from the system configuration; later changes arrive through
        // onConfigurationChanged.
        if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
            screenOrientation = Resources.getSystem().getConfiguration().orientation;
        }

        // The home view is paused during the rebuild and resumed at the end; the maintenance path
        // returns before that resume.
        pauseHomeView();

        boolean isBatchNoticeActivated = false;
        boolean isInsignVisible = false;
        NUICommunityTab prevTab = null;
        if (communityView != null) {
            prevTab = communityView.getSelectedTab();
            // An open batch notice is carried over only when HOME was the selected tab.
            isBatchNoticeActivated = communityView.isBatchNoticeActivate() && prevTab == NUICommunityTab.HOME;

            // Overlay visibility is read from the cached home view before the old container lets
            // go of it.
            isInsignVisible = !contentViews.isEmpty() && ((NUICommunityHomeViewBase)contentViews.get(NUICommunityTab.HOME)).getInsignWebView() != null &&
                    ((NUICommunityHomeViewBase)contentViews.get(NUICommunityTab.HOME)).getInsignWebView().isShown();
            // Detaching the adapter and content views frees the cached views so the new container
            // can attach them again.
            communityView.setAdapter(null);
            communityView.removeAllContentViews();
        }

        final NUICommunityView communityView = (NUICommunityView) inflater.inflate(R.layout.nui_community_view_light,
                                                                                   container, false);

        // Without maintenance data the batch notice is set up for the community; otherwise, or
        // when no community info is set, the maintenance view is shown.
        if (communityInfo != null && maintenanceInfo == null) {
            communityView.setBatchNotice(isExistBatchNotice, isBatchNoticeActivated, isInsignVisible, prevTab);
            communityView.loadBatchNoticeUrl(String.valueOf(communityInfo.getCommunityId()));
            communityView.setBatchNoticeViewClient(getActivity(),String.valueOf(communityInfo.getCommunityId()));
        } else {
            communityView.setMaintenanceView(maintenanceInfo, screenOrientation);
        }

        communityView.setOnClickCloseListener(this::dismiss);

        this.communityView = communityView;
        // Maintenance mode ends here: no adapter, tabs or tab listener are set.
        if (maintenanceInfo != null) {
            return communityView;
        }

        // A first build opens HOME; a rebuild reopens the previously selected tab.
        final NUICommunityTab selectedTab = (prevTab == null) ? NUICommunityTab.HOME : prevTab;

        communityView.setAdapter(this);
        communityView.setSelectedTab(selectedTab);
        communityView.setOnTabSelectedListener(new NUITabBar.OnTabSelectedListener() {

            @Override
            @Deprecated
            public void onTabReselected(final NUITabBar.Tab tabView, final NUICommunityTab communityTab, final boolean byUser) {
            }

            @Override
            @Deprecated
            public void onTabUnselected(final NUITabBar.Tab tabView, final NUICommunityTab communityTab, final boolean byUser) {
            }

            // Runs for user and programmatic selections alike up to the batch notice button, which
            // shows only on HOME when a notice exists and no sign-in overlay is visible; the rest
            // applies only to user taps.
            @Override
            public void onTabSelected(final NUITabBar.Tab tabView, final NUICommunityTab communityTab, final boolean byUser) {

                boolean isInsignVisible = false;

                if (!contentViews.isEmpty() && contentViews.get(NUICommunityTab.HOME) != null) {
                    final View insignWebView = ((NUICommunityHomeViewBase) contentViews.get(NUICommunityTab.HOME)).getInsignWebView();
                    isInsignVisible = insignWebView != null && insignWebView.isShown();
                }

                boolean isBatchButtonShow = false;
                if (communityTab == NUICommunityTab.HOME && isExistBatchNotice && !isInsignVisible) {
                    isBatchButtonShow = true;
                }

                if (isBatchButtonShow) {
                    communityView.setBatchNoticeButtonVisible(View.VISIBLE);
                } else {
                    communityView.setBatchNoticeButtonVisible(View.GONE);
                }

                if (!byUser) {
                    return;
                }

                // Opening ALARM clears the badge locally, while returning to HOME fetches the
                // count again.
                if (communityTab == NUICommunityTab.ALARM) {
                    setNewRecordNum(0);
                } else if (communityTab == NUICommunityTab.HOME) {
                    NUICommunity.Companion.getCommunityAlarmInfo(communityInfo.getCommunityId(), (integer, error) -> {
                        setNewRecordNum(error != null ? 0 : integer);
                        return Unit.INSTANCE;
                    });
                }

                // PROFILE and ALARM reload their base page on every user selection, dropping any
                // navigation inside them; BOARD keeps its current page.
                final View contentView = contentViews.get(communityTab);
                if (!(contentView instanceof NUIWebView)) {
                    return;
                }

                final NUIWebView webView = (NUIWebView) contentView;
                if (communityTab == NUICommunityTab.PROFILE) {
                    webView.load(getCommunityUrlRequest(PATH_PROFILE, null));
                } else if (communityTab == NUICommunityTab.ALARM) {
                    webView.load(getCommunityUrlRequest(PATH_ALARM, null));
                }
            }
        });

        resumeHomeView();

        return communityView;
    }

    /**
     * Resume and pause act only when the cached home content is a NUICommunityHomeView, and do
     * nothing before it is created.
     */
    private void resumeHomeView() {
        final View contentView = contentViews.get(NUICommunityTab.HOME);
        if (contentView instanceof NUICommunityHomeView) {
            final NUICommunityHomeView homeView = (NUICommunityHomeView) contentView;
            homeView.resume();
        }
    }

    private void pauseHomeView() {
        final View contentView = contentViews.get(NUICommunityTab.HOME);
        if (contentView instanceof NUICommunityHomeView) {
            final NUICommunityHomeView homeView = (NUICommunityHomeView) contentView;
            homeView.pause();
        }
    }

    /**
     * Both show overloads run showImmersive right after scheduling the dialog.
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        super.show(manager, tag);
        showImmersive(manager);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        final int result = super.show(transaction, tag);
        showImmersive(getFragmentManager());
        return result;
    }

    /**
     * Executing pending transactions first makes the dialog and its window exist, so the flags
     * apply on first show; clearing NOT_FOCUSABLE afterwards lets the window take input.
     */
    private void showImmersive(final FragmentManager manager) {
        manager.executePendingTransactions();

        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Rebuilds the container only when the orientation value actually changed; other configuration
     * changes keep the current views.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int newScreenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == newScreenOrientation) {
            return;
        }

        screenOrientation = newScreenOrientation;

        final Dialog showDialog = getDialog();
        if (showDialog != null) {
            showDialog.setContentView(createView(getSupportLayoutInflater(), null));
        }
    }

    /**
     * Back steps in a fixed order: close an open batch notice, then step back in or close the
     * sign-in overlay on HOME, then go back in the current tab's web view, and only then let the
     * base class handle it.
     */
    @Override
    public void onBackPressed() {
        final NUICommunityTab currentTab = getCurrentTab();
        final View tabContentView = contentViews.get(currentTab);

        if (currentTab == NUICommunityTab.HOME) {
            if (communityView.isBatchNoticeActivate()) {
                communityView.setBatchNoticeVisible(View.GONE);
                communityView.setBatchNoticeButtonVisible(View.VISIBLE);
                return;
            }

            final NUICommunityWebView.NUICommunityInsignWebView insignWebView = ((NUICommunityHomeViewBase) contentViews.get(NUICommunityTab.HOME)).getInsignWebView();
            if (insignWebView != null && insignWebView.isShown()) {
                if (insignWebView.canGoBack()) {
                    insignWebView.goBack();
                    return;
                } else {

                    ((NUICommunityHomeViewBase) contentViews.get(NUICommunityTab.HOME)).removeView(insignWebView);

                    // After the overlay view is removed (its reference stays set, and it no longer
                    // counts as shown), the collapsed batch notice button returns when a notice
                    // exists.
                    if (isExistBatchNotice) {
                        communityView.setBatchNoticeVisible(View.GONE);
                        communityView.setBatchNoticeButtonVisible(View.VISIBLE);

                    }

                    return;
                }
            }
        }

        if (tabContentView instanceof NUIWebView) {
            final NUIWebView webView = (NUIWebView) tabContentView;
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The close log records the current tab index; it is skipped when a META banner caused the
     * dismissal.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!isMetaBannerClicked) {
            final Map<String, String> nxLogTOYCommunityCloseObject = new HashMap<>();
            nxLogTOYCommunityCloseObject.put("communitylogtype", NUICommunityNXLogType.CLOSE.getValue());
            nxLogTOYCommunityCloseObject.put("tab", String.valueOf(NUICommunityTab.indexOf(getCurrentTab())));
            sendCommunityNXLog(nxLogTOYCommunityCloseObject);
        }

        // Clearing the listener after the call keeps a second dismiss from reporting the close
        // again.
        if (closeListener != null) {
            closeListener.invoke(SCREEN_NAME, NXToyRequestTag.ShowCommunity.value);
            closeListener = null;
        }
    }

    /**
     * Null before createView has run.
     */
    private NUICommunityTab getCurrentTab() {
        if (communityView == null) {
            return null;
        }

        return communityView.getSelectedTab();
    }

    /**
     * inappweb links open their "url" query value in the SDK web screen without a title bar; any
     * other link goes to an ACTION_VIEW intent, and a failure such as no matching activity is only
     * logged.
     */
    private void showWebLink(final String url) {
        if (NXPStringUtil.INSTANCE.isNull(url)) {
            return;
        }

        if (url.startsWith(COMMUNITY_SCHEME_INAPPWEB)) {
            final Uri uri = Uri.parse(url);
            final String inappWebUrl = uri.getQueryParameter("url");
            final NUIWebInfo webInfo = new NUIWebInfo(inappWebUrl);
            webInfo.setHasTitleBar(false);
            NUIWeb.INSTANCE.showWeb(getActivity(), webInfo, false, null);
        } else {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                ToyLog.d("Exception while showWebLink :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the META value to the host before dismissing; the caller sets isMetaBannerClicked
     * first because dismiss leads into onDismiss.
     */
    private void dispatchMetaResult(final String metaData) {
        if (bannerClickListener != null) {
            bannerClickListener.invoke(metaData);
        }

        dismiss();
    }

    /**
     * Lists tabs in declaration order, dropping REGION_CHANGE when the community has no region
     * list, so the container shows four or five tabs.
     */
    @Override
    public List<NUICommunityTab> getTabList() {

        final List<NUICommunityTab> list = new ArrayList<>(Arrays.asList(NUICommunityTab.values()));
        final List<NUIRegionChange> regionChangeList = communityInfo.getRegionChangeList();
        if (regionChangeList == null || regionChangeList.isEmpty()) {
            list.remove(NUICommunityTab.REGION_CHANGE);
        }

        return list;
    }

    /**
     * In landscape each item takes a fixed height from community_tab_size; in portrait items get
     * width 0 and weight 1 so they share the bar width equally. Only ALARM shows a count, taken
     * from newRecordNum.
     */
    @Override
    public View getTabView(final NUICommunityTab communityTab) {
        if (communityTab == null) {
            return null;
        }

        final NUICommunityTabItemView tabItemView = (NUICommunityTabItemView) getSupportLayoutInflater()
                .inflate(R.layout.nui_community_tab_item_light, null);

        final LinearLayout.LayoutParams tabItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                            ViewGroup.LayoutParams.MATCH_PARENT);
        if (isLandscape()) {
            tabItemLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.community_tab_size);
        } else {
            tabItemLayoutParams.width = 0;
            tabItemLayoutParams.weight = 1.0f;
        }
        tabItemView.setLayoutParams(tabItemLayoutParams);

        switch (communityTab) {
        case HOME:
            tabItemView.setIconResource(R.drawable.ic_community_home_light);
            break;
        case BOARD:
            tabItemView.setIconResource(R.drawable.ic_community_board_light);
            break;
        case PROFILE:
            tabItemView.setIconResource(R.drawable.ic_community_profile_light);
            break;
        case ALARM:
            tabItemView.setIconResource(R.drawable.ic_community_alarm_light);
            tabItemView.setCount(newRecordNum);
            break;
        case REGION_CHANGE:
            tabItemView.setIconResource(R.drawable.ic_community_region_change_light);
            break;
        }

        return tabItemView;
    }

    /**
     * Returns the cached view or creates one; only newly created non-null views are cached, so a
     * failed creation is retried on the next call. Orientation is pushed on every call so cached
     * views follow rotation.
     */
    @Override
    public View getContentView(final NUICommunityTab communityTab) {
        if (communityTab == null) {
            return null;
        }

        View contentView = contentViews.get(communityTab);

        boolean needCacheContent = false;
        if (contentView == null) {
            switch (communityTab) {
                case HOME:
                    contentView = createHomeView();
                    break;
                case BOARD:
                case PROFILE:
                case ALARM:
                    contentView = createCommunityWebView(communityTab);
                    break;
                case REGION_CHANGE:
                    contentView = createCommunityRegionChangeView();
                    break;
            }

            needCacheContent = true;
        }

        if (contentView != null) {
            if (contentView instanceof NUICommunityContentView) {
                ((NUICommunityContentView) contentView).setScreenOrientation(screenOrientation);
            }

            if (needCacheContent) {
                contentViews.put(communityTab, contentView);
            }
        }

        return contentView;
    }

    @Override
    public int getTabIndex(final NUICommunityTab communityTab) {
        return NUICommunityTab.indexOf(communityTab);
    }

    /**
     * Picks the TYPE4 layout or the default home layout and wires banner and thread clicks to this
     * dialog; only the TYPE4 view also gets this dialog as link handler. Returns null without home
     * data.
     */
    private View createHomeView() {
        if (communityInfo == null || communityInfo.getCommunityHome() == null) {
            return null;
        }

        final int layoutId;
        final boolean isCommunityHomeType4 = communityInfo.getCommunityHome().getCommunityHomeType().equals(NUICommunityHome.Type.TYPE4);
        if (isCommunityHomeType4) {
            layoutId = R.layout.nui_community_home_type4_view_light;
        } else {
            layoutId = R.layout.nui_community_home_view_light;
        }

        final View content = getSupportLayoutInflater().inflate(layoutId, null);
        final NUICommunityHomeViewBase communityContentView = (NUICommunityHomeViewBase) content;
        communityContentView.setCommunityInfo(communityInfo);
        communityContentView.setBannerListener(onClickBanner);
        communityContentView.setThreadListener(onClickThread);
        if (isCommunityHomeType4) {
            ((NUICommunityHomeType4View) content).setLinkHandler(this);
        }

        return content;
    }


    /**
     * Builds a web view for BOARD, PROFILE or ALARM starting at that tab's base page; returns null
     * when the activity is finishing or gone, which leaves the tab uncached.
     */
    private View createCommunityWebView(final NUICommunityTab communityTab) {
        if (isNotRunningActivity()) {
            return null;
        }

        String path = null;
        switch (communityTab) {
            case BOARD:
                path = PATH_BOARD_MAIN;
                break;
            case PROFILE:
                path = PATH_PROFILE;
                break;
            case ALARM:
                path = PATH_ALARM;
                break;
            case HOME:
            case REGION_CHANGE:
            default:
                break;
        }

        final Activity activity = getActivity();
        final NUICommunityWebView webView = new NUICommunityWebView(activity, communityInfo, this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.MATCH_PARENT));

        // The request carries the scheme handlers, so pages in this view can switch tabs, open
        // links and trigger maintenance.
        final NUIWebURLRequest urlRequest = getCommunityUrlRequest(path, null);
        webView.load(urlRequest);

        return webView;
    }

    /**
     * Marks the current community in the region list by matching ids, leaving no mark when none
     * matches; on confirm a popup asks again before passing this dialog and the chosen id to
     * regionChangeListener.
     */
    private View createCommunityRegionChangeView() {
        final NUICommunityRegionChangeView regionChangeView = (NUICommunityRegionChangeView) getSupportLayoutInflater().inflate(R.layout.nui_community_region_change_view_light, null);
        final List<NUIRegionChange> regionChangeList = communityInfo.getRegionChangeList();
        regionChangeView.setRegionChangeList(regionChangeList);
        for (int i = 0; i < regionChangeList.size(); i++) {
            if (communityInfo.getCommunityId() == regionChangeList.get(i).getCommunityId()) {
                regionChangeView.setCurrentCommunityIndex(i);
                break;
            }
        }

        regionChangeView.setConfirmButtonClickListener(communityId -> {
            final NUIAlertDialog alertDialog = new NUIAlertDialog(getActivity(), false, true);
            alertDialog.setMessage(NUILocaleManager.Companion.getString(applicationContext, R.string.npres_community_region_change_popup_message));
            alertDialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm), view -> {
                regionChangeListener.invoke(NUICommunityDialog.this, communityId);
            });
            alertDialog.setNegativeButton(NUILocaleManager.Companion.getString(applicationContext, R.string.npres_cancel), null);
            alertDialog.create();
            alertDialog.show();
        });

        return regionChangeView;
    }

    /**
     * Used for paths from tab schemes: strips one leading slash and prefixes "/sdk/" without
     * getUrl's default parameters, so "/board_view?thread=3" becomes the community URL plus
     * "/sdk/board_view?thread=3".
     */
    private NUIWebURLRequest getCommunityUrlRequest(@NonNull String path) {
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }

        final NUIWebURLRequest request = new NUIWebURLRequest(getCommunityUrl() + "/sdk/" + path);
        setCommunitySchemeActions(request);
        return request;
    }

    /**
     * Builds the full URL through getUrl and attaches the scheme handlers; the log line prints
     * only the base URL and path, not the query.
     */
    private NUIWebURLRequest getCommunityUrlRequest(@NonNull final String path, @Nullable final HashMap<String, Object> param) {
        final String url = getUrl(path, param);
        ToyLog.d("communitySdk url = " + getCommunityUrl() + path);

        final NUIWebURLRequest request = new NUIWebURLRequest(url);
        setCommunitySchemeActions(request);

        return request;
    }

    /**
     * Every community request gets the same set of handlers: link, the five tab schemes and
     * maintenance.
     */
    private void setCommunitySchemeActions(@NonNull final NUIWebURLRequest request) {
        request.setSchemeAction(COMMUNITY_SCHEME_LINK, (scheme, schemeData) -> {
            processLinkScheme(schemeData);
        });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS + "/home",
                                (scheme, schemeData) -> {
                                    processTabScheme(NUICommunityTab.HOME, schemeData);
                                });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS + "/board",
                                (scheme, schemeData) -> {
                                    processTabScheme(NUICommunityTab.BOARD, schemeData);
                                });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS + "/profile",
                                (scheme, schemeData) -> {
                                    processTabScheme(NUICommunityTab.PROFILE, schemeData);
                                });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS + "/alarm",
                                (scheme, schemeData) -> {
                                    processTabScheme(NUICommunityTab.ALARM, schemeData);
                                });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS + "/region_change",
                                (scheme, schemeData) -> {
                                    processTabScheme(NUICommunityTab.REGION_CHANGE, schemeData);
                                });
        // Parses "key=value&..." scheme data, URL-decoding each value, then formats the date and
        // content; a pair without "=" throws, the outer catch keeps whatever was gathered, and
        // processMaintenanceScheme still runs with that map.
        request.setSchemeAction(COMMUNITY_SCHEME_MAINTENANCE, ((scheme, schemeData) -> {
            HashMap<String, String> maintenanceInfo = new HashMap<>();

            try {
                Map<String, String> schemeInfoMap = new HashMap<>();

                final String[] params = schemeData.split("&");
                for (String param : params) {
                    // Splitting on every "=" keeps only the text between the first and second one,
                    // so "content=a=b" stores "a".
                    final String[] values = param.split("=");
                    try {
                        schemeInfoMap.put(values[0], URLDecoder.decode(values[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                final String startDateString = schemeInfoMap.get("startDate");
                final String endDateString = schemeInfoMap.get("endDate");
                final String contentString = schemeInfoMap.get("content");

                String date = NUICommunity.Companion.generateMaintenanceDateString(startDateString, endDateString);
                String content = NUICommunity.Companion.unescapeMaintenanceContentString(contentString);

                maintenanceInfo.put("date", date);
                maintenanceInfo.put("content", content);

            } catch (Exception e) {
                e.printStackTrace();
            }
            processMaintenanceScheme(maintenanceInfo);
        }));
    }

    /**
     * Base URL of the community server from the application configuration.
     */
    private String getCommunityUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);
    }

    /**
     * Merges fixed session and app parameters with the caller's; a caller key matching a fixed
     * one, such as "type", is dropped, and "lang" is added first as a string.
     */
    private String getUrl(@NonNull final String path, @Nullable final HashMap<String, Object> param) {
        final NXToySession session = NXToySessionManager.getInstance().getSession();
        final boolean isMainProviderAccount = NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().getSession().getType());
        final boolean isGuestMode = !isMainProviderAccount;

        final HashMap<String, Object> defaultParams = new HashMap<>();
        defaultParams.put("serviceID", NXPApplicationConfigManager.getInstance().getServiceId());
        defaultParams.put("npsn", NXPStringUtil.INSTANCE.isNullOrEmpty(session.getUserId()) ? "" : session.getUserId());
        defaultParams.put("token", NXPStringUtil.INSTANCE.isNullOrEmpty(session.getNptoken()) ? "" : session.getNptoken());
        defaultParams.put("type", "sdk");
        defaultParams.put("country", NUILocaleManager.Companion.getCountry().getCountryCode());
        defaultParams.put("clientID", NXToyCommonPreferenceController.getInstance().getServiceClientId());
        defaultParams.put("isGuest", isGuestMode ? "true" : "false");
        // moveId is sent only for a positive last-accessed community id.
        final long communityId = NXToyCommonPreferenceController.getInstance().getLastAccessCommunityId();
        if (communityId > 0) {
            defaultParams.put("moveId", communityId);
        }

        if (param != null) {
            if (param.containsKey("lang")) {
                defaultParams.put("lang", String.valueOf(param.get("lang")));
            }

            for (final String key : param.keySet()) {
                if (defaultParams.containsKey(key)) {
                    continue;
                }

                defaultParams.put(key, param.get(key));
            }
        }

        // The path already ends in "?", so the first pair is appended directly and each later pair
        // after "&", e.g. base + "/sdk/alarm?" + "k1=v1&k2=v2"; pair order follows HashMap
        // iteration and is not fixed.
        boolean hasDelimiter = true;
        final StringBuilder url = new StringBuilder(getCommunityUrl() + path);
        for (final String key : defaultParams.keySet()) {
            url.append(hasDelimiter ? "" : "&");
            url.append(key);
            url.append("=");
            url.append(defaultParams.get(key));
            hasDelimiter = false;
        }

        return url.toString();
    }

    /**
     * Drops the first four characters of the scheme data, URL-decodes the rest and opens it with
     * an ACTION_VIEW intent; nothing happens when the activity is not running, the data is empty
     * or decoding fails, and start failures are only logged.
     */
    private void processLinkScheme(final String schemeData) {
        if (isNotRunningActivity()) {
            return;
        }

        if (NXPStringUtil.INSTANCE.isNull(schemeData)) {
            return;
        }

        final String encodedUrlString = schemeData.substring(4);
        String decodedUrlString = null;
        try {
            decodedUrlString = URLDecoder.decode(encodedUrlString, "UTF-8");
        } catch (Exception e) {
            ToyLog.d("failed url decoding(" + encodedUrlString + ") : " + e.getMessage());
            e.printStackTrace();
        }

        if (NXPStringUtil.INSTANCE.isNull(decodedUrlString)) {
            return;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrlString));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("failed to open in external browser:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Selects the requested tab, then, if its content is a web view, loads the decoded text after
     * the first four characters through the single-argument request builder. Data whose parsed Uri
     * has no path is ignored before the tab changes.
     */
    private void processTabScheme(@NonNull final NUICommunityTab communityTab, final String schemeData) {
        if (isNotRunningActivity() || communityView == null) {
            return;
        }

        if (NXPStringUtil.INSTANCE.isNull(schemeData)) {
            return;
        }

        if (Uri.parse(schemeData).getPath() == null) {
            return;
        }

        communityView.setSelectedTab(communityTab);

        final View contentView = contentViews.get(communityTab);
        if (!(contentView instanceof NUIWebView)) {
            return;
        }

        String path = null;
        String decodedUrlString = null;
        final String encodedUrlString = schemeData.substring(4);
        try {
            decodedUrlString = URLDecoder.decode(encodedUrlString, "UTF-8");
        } catch (Exception e) {
            ToyLog.d("failed url decoding(" + encodedUrlString + ") : " + e.getMessage());
            e.printStackTrace();
        }
        if (NXPStringUtil.INSTANCE.isNotNull(decodedUrlString)) {
            path = decodedUrlString;
            final NUIWebView webView = (NUIWebView) contentView;
            webView.load(getCommunityUrlRequest(path));
        }
    }

    /**
     * Switches the dialog into maintenance mode in place; the stored map also makes later rebuilds
     * show the notice and stops loadTabPage from creating tab views.
     */
    private void processMaintenanceScheme(HashMap<String, String> maintenanceInfo) {
        if (isNotRunningActivity() || communityView == null) {
            return;
        }

        this.maintenanceInfo = maintenanceInfo;
        communityView.setMaintenanceView(this.maintenanceInfo, screenOrientation);
    }

    /**
     * Opens the URI in an external app; a failure such as no matching activity is only logged.
     */
    @Override
    public void openBrowser(final Uri uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("Exception occurred while openBrowser :" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void handlePage(@NonNull final String path, @NonNull final HashMap<String, Object> param) {
        // Matches by substring of the constant, not by equality, so "board_list",
        // "/sdk/board_list" and "/sdk/board_list?" all select BOARD_LIST. Branch order decides
        // overlaps: an empty path or "/sdk/" matches the first branch. Each branch loads into
        // that tab's web view, which is created if needed outside maintenance mode.
        if (PATH_BOARD_LIST.contains(path)) {
            loadTabPage(NUICommunityTab.BOARD, PATH_BOARD_LIST, param);
        } else if (PATH_BOARD_VIEW.contains(path)) {
            loadTabPage(NUICommunityTab.BOARD, PATH_BOARD_VIEW, param);
        } else if (PATH_BOARD_WRITE.contains(path)) {
            loadTabPage(NUICommunityTab.BOARD, PATH_BOARD_WRITE, param);
        } else if (PATH_PROFILE.contains(path)) {
            loadTabPage(NUICommunityTab.PROFILE, PATH_PROFILE, param);
        } else if (PATH_ALARM.contains(path)) {
            loadTabPage(NUICommunityTab.ALARM, PATH_ALARM, param);
        } else {
            // A path contained in none of the constants, such as "/sdk/unknown", falls through to
            // the fail page.
            showFailPage(param);
        }
    }

    /**
     * Outside maintenance mode the tab's web view is created if needed; in maintenance mode only
     * an already cached one is used. The tab is selected only after a page was loaded.
     */
    private void loadTabPage(@NonNull final NUICommunityTab communityTab, @NonNull final String path,
                             @NonNull final HashMap<String, Object> param) {
        final View contentView = maintenanceInfo == null ? getContentView(communityTab) : contentViews.get(communityTab);
        if (contentView instanceof NUIWebView) {
            ((NUIWebView) contentView).load(getCommunityUrlRequest(path, param));
            communityView.setSelectedTab(communityTab);
        }
    }

    @Override
    public void showCustomTabs(@NonNull final Activity activity, @NonNull final String url, final Function1<? super NXPResponse, Unit> listener) {
        NUICustomTabs.INSTANCE.showCustomTab(activity, url, listener);
    }

    /**
     * Loads the fail page only into an already cached BOARD web view; without one nothing happens.
     * A missing "lang" is added to the caller's map from the locale code's part before "_", e.g.
     * "ko_KR" gives "ko".
     */
    @Override
    public void showFailPage(@NonNull final HashMap<String, Object> param) {
        final View contentView = contentViews.get(NUICommunityTab.BOARD);
        if (!(contentView instanceof NUIWebView)) {
            return;
        }

        if (!param.containsKey("lang")) {
            param.put("lang", NUILocaleManager.Companion.getLocale().getLocaleCode().split("_")[0]);
        }

        final NUIWebView webView = (NUIWebView) contentView;
        webView.load(getCommunityUrlRequest(PATH_UNKNOWN, param));
        communityView.setSelectedTab(NUICommunityTab.BOARD);
    }

    @Override
    public void changeTab(@NonNull final NUICommunityTab communityTab) {
        communityView.setSelectedTab(communityTab);
    }

    /**
     * Adds the session user id as "npsn", overwriting any given value, and sends the map as JSON.
     */
    private void sendCommunityNXLog(final Map<String, String> logObject) {
        logObject.put("npsn", NXToySessionManager.getInstance().getSession().getUserId());
        NUICommunity.Companion.sendNXLog(KEY_NXLOG_TOY_COMMUNITY_LOG_TYPE, NXPJsonUtil.INSTANCE.toJsonString(logObject));
    }

    /**
     * Returns 0 for null or non-numeric input instead of throwing.
     */
    private long parseLong(final String longString) {
        if (NXPStringUtil.INSTANCE.isNull(longString)) {
            return 0;
        }

        try {
            return Long.parseLong(longString);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Stores the count even without a container so getTabView can use it later, then updates the
     * badge on the ALARM tab item if that item already exists.
     */
    private void setNewRecordNum(int newRecordNum) {
        this.newRecordNum = newRecordNum;

        if (communityView == null) {
            return;
        }

        final NUITabBar.Tab tab = communityView.getTab(NUICommunityTab.ALARM);
        if (tab == null) {
            return;
        }

        final NUICommunityTabItemView tabItemView = (NUICommunityTabItemView) tab.getView();
        if (tabItemView == null) {
            return;
        }

        tabItemView.setCount(this.newRecordNum);
    }

    public void showProgressDialog() {


    }

    public void dismissProgressDialog() {
    }

    /**
     * Opens the tapped thread in the board view of the BOARD tab; a null thread is ignored.
     */
    private final Function1<NUICommunityThread, Unit> onClickThread = communityThread -> {
        if (communityThread == null) {
            return Unit.INSTANCE;
        }

        final HashMap<String, Object> threadParam = new HashMap<>();
        threadParam.put("thread", communityThread.getThreadId());
        handlePage(PATH_BOARD_VIEW, threadParam);

        return Unit.INSTANCE;
    };

    /**
     * Logs each banner click with title, link value and link type, then acts on the link type;
     * null banners are ignored before logging.
     */
    private final Function1<NUICommunityBanner, Unit> onClickBanner = banner -> {
        ToyLog.d("onClickBanner");
        if (banner == null) {
            return Unit.INSTANCE;
        }

        final NUICommunityBanner.LinkType linkType = banner.getLinkType();

        Map<String, String> nxLogTOYCommunityBannerClickObject = new HashMap<>();
        nxLogTOYCommunityBannerClickObject.put("title", banner.getTitle());
        nxLogTOYCommunityBannerClickObject.put("linkvalue", banner.getLinkValue());
        nxLogTOYCommunityBannerClickObject.put("linktype", String.valueOf(linkType.getValue()));
        nxLogTOYCommunityBannerClickObject.put("communitylogtype", NUICommunityNXLogType.BANNERCLICK.getValue());
        sendCommunityNXLog(nxLogTOYCommunityBannerClickObject);

        switch(linkType) {
            case WEB_LINK:
                showWebLink(banner.getLinkValue());
                break;
            // The flag must be set before dispatchMetaResult, since its dismiss call reaches
            // onDismiss.
            case META:
                isMetaBannerClicked = true;
                dispatchMetaResult(banner.getLinkValue());
                break;
            // THREAD and BOARD pass the link value as the id parameter and route through
            // handlePage.
            case THREAD:
                final HashMap<String, Object> threadParam = new HashMap<>();
                threadParam.put("thread", banner.getLinkValue());
                handlePage(PATH_BOARD_VIEW, threadParam);
                break;
            case BOARD:
                final HashMap<String, Object> boardParam = new HashMap<>();
                boardParam.put("board", banner.getLinkValue());
                handlePage(PATH_BOARD_LIST, boardParam);
                break;
            case CUSTOM_VIEW:
                showCustomTabs(getActivity(), banner.getLinkValue(), null);
                break;
            // Treats the link value as a sub-board id: threads are fetched for it and handed to
            // the TYPE4 home view, which is reset to progress 0 first; an empty value stops right
            // after that reset.
            case TAB:
                NUICommunityHomeViewBase BaseView = (NUICommunityHomeViewBase)contentViews.get(NUICommunityTab.HOME);
                if (BaseView instanceof NUICommunityHomeType4View) {
                    ((NUICommunityHomeType4View)BaseView).setProgress(0);
                }
                final String tabLinkValue = banner.getLinkValue();
                if (NXPStringUtil.INSTANCE.isNullOrEmpty(tabLinkValue)) {
                    break;
                }

                final Function1<NXPGetCommunityThreadsResponse, Unit> subBoardTabCallback = response -> {
                    // The response is re-read through its JSON form into the UI model type.
                    NUICommunityThreadsInfo communityThreadsInfo = NXPJsonUtil.INSTANCE.fromObject(response.toJsonString(), NUICommunityThreadsInfo.class);

                    if (BaseView instanceof NUICommunityHomeType4View) {
                        ((NUICommunityHomeType4View)BaseView).setSubBoardThreads(Integer.parseInt(tabLinkValue), communityThreadsInfo);
                    }
                    return Unit.INSTANCE;
                };
                NUICommunity.Companion.fetchThreads(Long.parseLong(tabLinkValue), subBoardTabCallback);
                break;
            // Guests get a not-supported popup; signed-in users get a sign-in web view laid over
            // the home content, with the batch notice button hidden while it is open.
            case INSIGN_AUTH:

                if (!NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().getSession().getType())) {
                    Context context = NUILocaleManager.localizedContext(NUICommunityDialog.this.applicationContext);
                    final NUIAlertDialog alertDialog = new NUIAlertDialog(NUICommunityDialog.this.applicationContext);
                    alertDialog.setMessage(context.getString(R.string.npres_community_guest_not_supported));
                    alertDialog.setPositiveButton(context.getString(R.string.confirm), null);
                    alertDialog.create();
                    alertDialog.show();

                    break;
                }

                final NUICommunityHomeViewBase communityContentView = (NUICommunityHomeViewBase) contentViews.get(NUICommunityTab.HOME);

                communityView.setBatchNoticeButtonVisible(View.GONE);

                if (communityContentView != null) {

                    final NUICommunityWebView.NUICommunityInsignWebView insignWebView = new NUICommunityWebView.NUICommunityInsignWebView(getActivity(), communityInfo,
                            this);
                    // Back from the overlay closes it when its current page equals the banner link
                    // value, steps back in its history otherwise, and closes it when there is no
                    // history left.
                    insignWebView.backButtonClickListener = () -> {

                        if (banner.getLinkValue().equals(insignWebView.currentPageUrl())) {
                            closeInsignWebView(communityContentView);
                        } else if (insignWebView.canGoBack()) {
                            insignWebView.goBack();
                        } else {
                            closeInsignWebView(communityContentView);
                        }

                        return Unit.INSTANCE;
                    };

                    // The SSO URL carries the session token and uses the banner link value as
                    // redirect target; the request gets the same scheme handlers as tab pages.
                    final String url = createInSignSSOUrlString(NXToySessionManager.getInstance().getValidSession().getNptoken(), banner.getLinkValue());
                    final NUIWebURLRequest urlRequest = new NUIWebURLRequest(url);
                    setCommunitySchemeActions(urlRequest);
                    insignWebView.loadInSignSSOUrlOnInApp(urlRequest);
                    communityContentView.setInsignWebView(insignWebView);
                    communityContentView.addView(insignWebView);
                }

                break;
            default:
                break;
        }

        return Unit.INSTANCE;
    };

    /**
     * Asks the server whether a batch notice exists for this community and sets up the container's
     * batch notice with the answer, collapsed and with no overlay; a failure runs the same path
     * with a default-constructed response.
     */
    public void requestExistBatchNotice() {
        final long communityId = communityInfo.getCommunityId();
        NXPBatchNotice.Companion.fetchBatchNotice(communityId, new NXPNetworkCallback<NXPExistBatchNoticeResponse>() {
            @Override
            public void onSuccess(@NonNull NXPExistBatchNoticeResponse response) {
                isExistBatchNotice = response.getResult().isExist();

                communityView.setBatchNotice(isExistBatchNotice, false, false, getCurrentTab());
                communityView.loadBatchNoticeUrl(String.valueOf(communityId));
                communityView.setBatchNoticeViewClient(getActivity(), String.valueOf(communityId));
            }

            @Override
            public void onFailure(@NonNull NXPError error) {
                this.onSuccess(new NXPExistBatchNoticeResponse());
            }
        });
    }

    /**
     * Appends "sso" to the sign-in server URL and adds token and redirect as query parameters,
     * which Uri.Builder encodes, giving base + "/sso?game_token=T&redirect_uri=R".
     */
    private String createInSignSSOUrlString(final String npToken, final String redirectUrlString) {

        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
                .buildUpon()
                .appendPath("sso")
                .appendQueryParameter("game_token", npToken)
                .appendQueryParameter("redirect_uri", redirectUrlString).build().toString();
    }
}
