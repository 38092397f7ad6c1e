package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.ui.board.NUIOperate;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * Opens the board pages of the page server (notice, FAQ, item probability, help center, today) and
 * any other page in the SDK's web dialog. A page is &lt;Page&gt;/&lt;path&gt;?gid=&lt;serviceId&gt;&amp;locale=&lt;locale&gt;.
 */
public class NXBoardManager {
    public static final String PATH_NOTICE = "board/notice";
    public static final String PATH_FAQ = "board/faq";
    public static final String PATH_ITEM_PROBABILITY = "board/probability";
    public static final String PATH_HELP_CENTER = "helpcenter";
    public static final String PATH_CUSTOMER_CENTER = "customercenter";
    public static final String PATH_TODAY = "today";

    /**
     * The today page asks for this URL, with the picked item's meta as query parameter "meta".
     */
    public static final String TODAY_CLICK_SCHEME = "toy://today/click";

    private static final NXBoardManager instance = new NXBoardManager();

    public static NXBoardManager getInstance() {
        return instance;
    }

    public void showWeb(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        showWeb(activity, webInfo, false, closeListener);
    }

    public void showWeb(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, boolean isLegacyUi,
                        @Nullable NPCloseListener closeListener) {
        ToyLog.d("showWeb url:" + webInfo.getUrl());
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo, isLegacyUi);
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, NXPWebDialog.TAG);
    }

    /**
     * Closes the web dialog that showWeb opened, if one is showing.
     */
    public void closeWeb(@NonNull Activity activity) {
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(NXPWebDialog.TAG);
        if (fragment instanceof NXPWebDialog) {
            ((NXPWebDialog) fragment).dismiss();
        }
    }

    public void showSurvey(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        NXPSurveyDialog dialog = NXPSurveyDialog.newInstance(activity, webInfo);
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, NXPSurveyDialog.TAG);
    }

    public void showNotice(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showWeb(activity, new NXPWebInfo(getPageUri(PATH_NOTICE, null).toString()), true, closeListener);
    }

    public void showFAQ(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showWeb(activity, new NXPWebInfo(getPageUri(PATH_FAQ, null).toString()), true, closeListener);
    }

    public void showItemProbability(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showWeb(activity, new NXPWebInfo(getPageUri(PATH_ITEM_PROBABILITY, null).toString()), true, closeListener);
    }

    /**
     * The help center, with the game's params (e.g. the character) as query parameters.
     */
    public void showHelpCenter(@NonNull Activity activity, @Nullable Map<String, Object> params,
                               @Nullable NPCloseListener closeListener) {
        showWeb(activity, new NXPWebInfo(getPageUri(PATH_HELP_CENTER, params).toString()), true, closeListener);
    }

    public void showNexonCustomerCenter(@NonNull Activity activity, @Nullable Map<String, Object> params,
                                        @Nullable String title, @Nullable NPCloseListener closeListener) {
        NXPWebInfo webInfo = new NXPWebInfo(getPageUri(PATH_CUSTOMER_CENTER, params).toString());
        webInfo.setTitle(title);
        showWeb(activity, webInfo, true, closeListener);
    }

    /**
     * The today page of a group; the page's click on an item calls TODAY_CLICK_SCHEME, which closes
     * the page and hands the item's meta to the listener.
     */
    public void showToday(@NonNull Activity activity, int groupCode, boolean hasTitleBar, @Nullable NPTodayListener listener) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("groupCode", groupCode);
        NXPWebInfo webInfo = new NXPWebInfo(getPageUri(PATH_TODAY, params).toString());
        webInfo.setTitleBar(hasTitleBar);
        webInfo.setEventWeb(true);
        webInfo.addSchemeAction(TODAY_CLICK_SCHEME, (scheme, data) -> {
            String meta = Uri.parse(scheme + "?" + data).getQueryParameter("meta");
            if (listener != null) {
                listener.onClick(meta);
            }
            closeWeb(activity);
        });
        showWeb(activity, webInfo, true, listener);
    }

    /**
     * &lt;Page&gt;/&lt;path&gt;?gid=&lt;serviceId&gt;&amp;locale=&lt;locale&gt;, then each param (null values left out).
     */
    public Uri getPageUri(@NonNull String path, @Nullable Map<String, Object> params) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        Uri.Builder builder = Uri.parse(config.getServerURL(NXPApplicationConfigInterface.ServerType.Page)).buildUpon()
                .appendEncodedPath(path)
                .appendQueryParameter("gid", config.getServiceId())
                .appendQueryParameter("locale", NXToyLocaleManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext()).getLocale().getLocaleCode());
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    /**
     * The batch notice page (&lt;BatchNotice&gt;/batch-notice/&lt;urlPath&gt;), with the community's id when given.
     */
    public Uri getBatchNoticeUri(@Nullable String urlPath, @Nullable String communityId) {
        return NUIOperate.Companion.getBatchNoticeUri(urlPath, communityId);
    }
}
