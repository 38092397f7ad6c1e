/*
 * Fetches, filters and shows full-screen banners, reacts to banner and closing-banner clicks, and
 * reports click counts to the backend. A single instance keeps the listener and group code from
 * the most recent showBanner or showEndingBanner call, and the later click and dismiss handlers
 * read them. showBanner requests the banner list, removes banners the user hid for today, and
 * opens NPFullBannerDialog. The dialogs then call clickBanner, dismissBannerDialog or
 * clickClosingBanner. Each click first posts a fire-and-forget count request, then acts on the
 * banner's land type: it opens a URL, a web page, a survey or the community, or passes landInfo to
 * the listener.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.ui.community.NUICommunity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.community.NPCommunity;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 배너 관련 Manager Class. 싱글톤 패턴입니다
 */
public class NXBannerManager {
    /**
     * Set by showEndingBanner and read by the closing-banner click handlers; a later call replaces
     * the earlier listener.
     */
    private NPEndingBannerListener endingBannerListener;
    /**
     * Set by showBanner and used by clickBanner and dismissBannerDialog, so only the most recent
     * caller is notified.
     */
    private NPBannerListener bannerListener;


    /**
     * Group code from the latest showBanner call; clickBanner sends it with each click count.
     */
    private int bannerGroupCode;

    private NXBannerManager() {

    }

    /**
     * The nested holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates INSTANCE exactly once.
     */
    private static class LazyHolder {
        private static final NXBannerManager INSTANCE = new NXBannerManager();
    }

    public static NXBannerManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns the shared singleton state to its initial values: group code 0 and both listeners
     * null.
     */
    private static NXPFinalizer finalizer = () -> {
        NXBannerManager.LazyHolder.INSTANCE.bannerGroupCode = 0;
        NXBannerManager.LazyHolder.INSTANCE.bannerListener = null;
        NXBannerManager.LazyHolder.INSTANCE.endingBannerListener = null;
    };

    /**
     * Full-banner click types, forwarded as btnType in the click-count request.
     */
    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = 1;

    /**
     * Position codes that the closing-banner dialog passes to clickClosingBanner; only IMG and BTN
     * are counted as clicks.
     */
    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = 2;
    public static final int REQ_ENDINGBANNER_DISMISS = 3;

    /**
     * Group code reported in click counts for closing-banner clicks instead of bannerGroupCode.
     */
    public static final int BANNER_GROUPCODE_ENDING_BANNER = 0;

    /**
     * Full Screen 배너 엔드포인트를 호출하여 보여지는 배너다.
     *
     * @param act
     * @param groupCode          배너 groupCode
     * @param nxpBannerListener  배너 리스너
     */
    public void showBanner(final Activity act, final int groupCode, final NPBannerListener nxpBannerListener) {
        // Stored before the request is sent, so dismiss and click callbacks from the dialog reach
        // this listener and this group.
        bannerListener = nxpBannerListener;
        bannerGroupCode = groupCode;
        NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(groupCode);
        NXToyRequestPostman.getInstance().postRequest(request, (result) -> {
            // Any non-success response goes to onFailed unchanged.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                nxpBannerListener.onFailed(result);
            } else {
                NXToyBannerListResult bannerListResult = (NXToyBannerListResult) result;
                // The list is copied so that the empty check and the filtering below work on a
                // separate list from the server result.
                ArrayList<NXToyBanner> originBannerList = new ArrayList<>(bannerListResult.result.bannerList);
                if (originBannerList.size() == 0) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(act.getApplicationContext());
                    // An empty server list becomes a NOT_REGISTERED_BANNER failure with a
                    // localized message, tagged GetBannerList so the listener can tell which
                    // request failed.
                    result = new NXToyBannerListResult(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                    result.requestTag = NXToyRequestTag.GetBannerList.getValue();
                    nxpBannerListener.onFailed(result);
                    return;
                }

                ArrayList<NXToyBanner> filteredBannerList = new ArrayList<>();
                // Banners whose stored not-show date equals today's yyyyMMdd string are skipped.
                // For example, with banners sn 5 and 7 where 5 was hidden today, only 7 remains.
                String today = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                for (NXToyBanner banner : originBannerList) {
                    if (NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(banner.sn).equalsIgnoreCase(today)) {
                        continue;
                    } else {
                        filteredBannerList.add(banner);
                    }
                }

                // If every banner was hidden for today, the failure uses HAVENT_SHOW_BANNER, which
                // tells this case apart from an empty server list even though the message text is
                // the same.
                if (filteredBannerList.size() == 0) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(act.getApplicationContext());
                    result = new NXToyBannerListResult(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                    result.requestTag = NXToyRequestTag.GetBannerList.getValue();
                    nxpBannerListener.onFailed(result);
                    return;
                }

                NXToyBannerListResult.ResultSet resultSet = bannerListResult.result;
                // Replaces the result's list with the filtered one, so the dialog receives only
                // banners that may be shown today.
                resultSet.bannerList = filteredBannerList;

                // The dialog is built on act's UI thread, whatever thread delivers the request
                // callback.
                act.runOnUiThread(() -> {
                    NPFullBannerDialog npFullBannerDialog = NPFullBannerDialog.newInstance(act);
                    npFullBannerDialog.setBannerInfoList(resultSet.bannerList);
                    npFullBannerDialog.setGroupCode(groupCode);
                    npFullBannerDialog.showDialog(act, "NPFullBannerDialog");
                });
            }
        });
    }

    /**
     * Stores a date string for banner sn that showBanner compares with today's date; storing
     * today's value hides that banner until the date changes.
     */
    public void setNotShowDateForBanner(int sn, String date){
        NXToyCommonPreferenceController.getInstance().setNotShowDateForBanner(sn, date);
    }

    /**
     * Closes the given dialog and then notifies the listener from the latest showBanner, if one
     * was set.
     */
    public void dismissBannerDialog(Dialog bannerDialog) {
        bannerDialog.dismiss();
        if (bannerListener != null) {
            bannerListener.onDismissBanner();
        }
    }

    /**
     * 배너를 클릭한 횟수를 백엔드에 전송한다.
     *
     * @param groupCode 배너 그룹 코드
     * @param sn        배너 sn
     * @param btnType   클릭 타입
     */
    private void incrBannerClickCount(int groupCode, int sn, int btnType) {
        // Passing a null callback means the response, including any failure, is ignored.
        NXToyIncrBannerClickCountRequest request = new NXToyIncrBannerClickCountRequest(groupCode, sn, btnType);
        NXToyRequestPostman.getInstance().postRequest(request, null);
    }

    /**
     * 클릭된 배너의 landType을 분석 후 적절한 액션을 수행한다.
     *
     * @param activity   현재 액티비티
     * @param banner     배너 정보
     * @param landButton 클릭 타입
     */
    public void clickBanner(final Activity activity, final NPFullBannerDialog bannerDialog, NXToyBanner banner, int landButton) {
        // The click is counted before the land action runs. It is attributed to the group from the
        // most recent showBanner call.
        incrBannerClickCount(bannerGroupCode, banner.sn, landButton);

        NXToyBanner.NXToyBannerLandType landType = NXToyBanner.NXToyBannerLandType.valueOf(banner.landType);

        switch (landType) {
            // Opens landURL in an external activity and leaves the banner dialog open; parse or
            // start failures are only logged.
            case OPEN_URL:
                try {
                    Uri uri = parseUriFromUrlString(banner.landURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the view intent start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("FullBanner uri moving failed. exception:" + e.toString());
                }

                break;
            // Closes the full banner first, then hands the opaque landInfo string to the listener.
            case META:
                bannerDialog.closeBanner();
                if (bannerListener != null) {
                    bannerListener.onBannerClick(activity, banner.landInfo);
                }

                break;
            // WEB_VIEW and NOTICE both open landURL as an event web page without a title bar over
            // the banner dialog; NOTICE uses the showWeb overload with an extra true argument.
            case WEB_VIEW:
                NXPWebInfo webInfo = new NXPWebInfo(banner.landURL);
                webInfo.setTitleBar(false);
                webInfo.setEventWeb(true);
                NXBoardManager.getInstance().showWeb(activity, webInfo, null);

                break;
            case NOTICE:
                NXPWebInfo noticeInfo = new NXPWebInfo(banner.landURL);
                noticeInfo.setTitleBar(false);
                noticeInfo.setEventWeb(true);
                NXBoardManager.getInstance().showWeb(activity, noticeInfo, true, null);

                break;
            case COMMUNITY:
                // Nothing happens if the activity is no longer running.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    return;
                }

                Map<String, String> data = new HashMap<>();
                // threadId is added only when the banner has community data; otherwise the
                // community opens with an empty map.
                if (banner.community != null) {
                    data.put("threadId", String.valueOf(banner.community.threadId));
                }

                // On the first callback the banner closes and the listener receives the click and
                // then the dismiss. The second callback is ignored. The third handles errors: a
                // restricted country shows nothing, an invalid parameter shows a coming-soon
                // popup, and any other error shows the unavailable popup.
                NPCommunity.Companion.showCommunity(activity, data, r -> {
                    bannerDialog.closeBanner();
                    if (bannerListener != null) {
                        bannerListener.onBannerClick(activity, r);
                        bannerListener.onDismissBanner();
                    }
                }, r -> {}, r -> {
                    if (NXActivityUtil.isNotRunningActivity(activity)) {
                        return;
                    }

                    if (r.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                        return;
                    }

                    if (r.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()) {
                        NUICommunity.Companion.showComingSoonPopup(activity, null);
                        return;
                    }

                    NUICommunity.Companion.showUnavailablePopup(activity, null);
                });

                break;
            // Opens landURL as a survey and leaves the banner dialog open.
            case SURVEY:
                NXPWebInfo surveyInfo = new NXPWebInfo(banner.landURL);
                NXBoardManager.getInstance().showSurvey(activity, surveyInfo, null);

                break;
            default:
                break;
        }
    }

    /**
     * Returns the raw banner-list result without the empty check or today's filtering; the result
     * is dropped when listener is null.
     */
    public void getBanners(int groupCode, final NPListener listener) {
        NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(groupCode);
        NXToyRequestPostman.getInstance().postRequest(request, (result) -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    /**
     * IMG and BTN positions are counted and then routed by land type. END calls onExit and DISMISS
     * calls onDismissBanner. Any other position does nothing.
     */
    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog endingBannerDialog, NXToyBanner banner, int position) {
        if (position == REQ_ENDINGBANNER_CLICK_IMG || position == REQ_ENDINGBANNER_CLICK_BTN) {
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, banner.sn, position);
            handleClosingBannerClick(activity,endingBannerDialog, banner, position);
        } else if(position == REQ_ENDINGBANNER_CLICK_END) {
            if(endingBannerListener != null){
                endingBannerListener.onExit(activity);
            }

        } else if(position == REQ_ENDINGBANNER_DISMISS) {
            if(endingBannerListener != null){
                endingBannerListener.onDismissBanner();
            }
        }
    }

    /**
     * Works like the COMMUNITY case in clickBanner, except that on success it dismisses the
     * closing-banner dialog and notifies endingBannerListener.
     */
    private void handleEndingBannerToCommunity(Activity activity,NXPClosingBannerDialog endingBannerDialog, NXToyBanner.NXToyBannerCommunity community) {
        if(NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        Map<String, String> data = new HashMap<>();
        if (community != null) {
            data.put("threadId", String.valueOf(community.threadId));
        }

        NPCommunity.Companion.showCommunity(activity, data, r -> {
            endingBannerDialog.dismiss();
            if (endingBannerListener != null) {
                endingBannerListener.onBannerClick(activity, r);
                endingBannerListener.onDismissBanner();
            }
        }, r -> {}, r -> {
            if(NXActivityUtil.isNotRunningActivity(activity)) {
                return;
            }

            if (r.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                return;
            }

            if (r.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()) {
                NUICommunity.Companion.showComingSoonPopup(activity, null);
                return;
            }

            NUICommunity.Companion.showUnavailablePopup(activity, null);
        });
    }

    private void handleClosingBannerClick(Activity activity,NXPClosingBannerDialog endingBannerDialog, NXToyBanner banner, int position){
        int landType;
        String landURL;
        String landInfo;
        NXToyBanner.NXToyBannerCommunity community;
        String errorMessage;

        // Position IMG uses the banner's image landing fields. Any other position, which is BTN
        // from clickClosingBanner, uses the button landing fields.
        if(position == REQ_ENDINGBANNER_CLICK_IMG) {
            landType = banner.imgLandType;
            landURL = banner.imgLandURL;
            landInfo = banner.imgLandInfo;
            community = banner.imgCommunity;

            errorMessage = "endingBanner image uri moving failed. exception:";
        } else {
            landType = banner.landType;
            landURL = banner.landURL;
            landInfo = banner.landInfo;
            community = banner.community;

            errorMessage = "endingBanner button uri moving failed. exception:";
        }


        NXToyBanner.NXToyBannerLandType bannerLandType = NXToyBanner.NXToyBannerLandType.valueOf(landType);

        switch (bannerLandType) {
            case OPEN_URL:
                // A URL that NXStringUtil.isNotNull rejects is skipped without any action; the
                // dialog stays open in both cases.
                if (NXStringUtil.isNotNull(landURL)) {
                    try {
                        Uri uri = parseUriFromUrlString(landURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d(errorMessage + e.toString());
                    }
                }

                break;
            case COMMUNITY:
                handleEndingBannerToCommunity(activity, endingBannerDialog,community);
                break;
            // NONE returns without dismissing the dialog or notifying the listener.
            case NONE:
                return;
            default:
                // Every land type not handled above dismisses the dialog and passes the selected
                // landInfo to the listener.
                endingBannerDialog.dismiss();
                if (endingBannerListener != null) {
                    endingBannerListener.onBannerClick(activity, landInfo);
                }

                break;
        }
    }

    /**
     * Makes no network request. The dialog is built from the ending banner read from common
     * preferences, and the listener is stored first so the click handlers can use it.
     */
    public void showEndingBanner(final Activity activity, NPEndingBannerListener listener) {
        endingBannerListener = listener;
        NXPClosingBannerDialog endingBannerDlg = NXPClosingBannerDialog.newInstance(activity, NXToyCommonPreferenceController.getInstance().getEndingBanner());
        endingBannerDlg.showDialog(activity, "NXPClosingBannerDialog");
    }

    public Uri parseUriFromUrlString(String urlString) {
        // Returns null for null or empty input. Otherwise the string is trimmed before Uri.parse,
        // so surrounding whitespace does not end up in the Uri.
        if(NXStringUtil.isNullOrEmpty(urlString)){
            ToyLog.d("In parseUriFromUrlString, url is empty string:[" + urlString + "]");
            return null;
        }

        urlString = urlString.trim();
        Uri uri = Uri.parse(urlString);

        return uri;
    }
}
