/*
 * Singleton that serves "eve" placements in two ways. getVisibleEvePlacements requires a valid
 * session login type and a non-empty placement list, then posts a request and forwards either the
 * server result or a rebuilt error result. showEve validates the info and skips a placement
 * disabled for the current UTC day. It then builds a plain or wizard URL from the stored domain,
 * locale and service id, and opens a web dialog. Early exits report an error code to the listener
 * instead of throwing, and showEve does so only when a listener is given.
 */
package kr.co.callalin.npaccount.eve;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.R;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetVisibleEvePlacementsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

@ExcludeFromDocs
public class NXPEveManager {

    /**
     * The lazy holder creates INSTANCE on the first call, and JVM class initialization guarantees
     * one instance even when several threads make that first call at once.
     */
    public static NXPEveManager getInstance() {
        return NXPEveManager.LazyHolder.INSTANCE;
    }

    private NXPEveManager() {
    }

    /**
     * Uses the stored domain, or a built-in default when it is null or blank. For example, domain
     * D and placement "p1" give D/eve/ui/placements/p1/index.html.
     */
    private String requestUrl(String placementID) {
        String eveDomain = NXToyCommonPreferenceController.getInstance().getEveDomain();
        eveDomain = NXStringUtil.isNullOrBlank(eveDomain) ? "https://service.example" : eveDomain;

        return eveDomain + "/eve/ui/placements/" + placementID + "/index.html";
    }

    private String requestWizardUrl(String country, String bundleId, NXPEveInfo info) {
        String eveDomain = NXToyCommonPreferenceController.getInstance().getEveDomain();
        eveDomain = NXStringUtil.isNullOrBlank(eveDomain) ? "https://service.example" : eveDomain;

        // A blank event type falls back to "events".
        String eventType = info.getEventType();
        eventType = NXStringUtil.isNullOrBlank(eventType) ? "events" : eventType;

        // With domain D, country "ko-KR", bundle "com.x" and placement "p1", this gives
        // D/eve-wizard/index.html#/events/ko-KR/com.x/p1. The placement id is not checked here,
        // and showEve reaches this only after confirming the id is non-empty.
        String url = String.format(
                "%s/eve-wizard/index.html#/%s/%s/%s/%s",
                eveDomain,
                eventType,
                country,
                bundleId,
                info.getPlacementID()
        );


        // A non-blank page id is appended as one more segment inside the fragment, for example
        // .../p1/pg.
        String platform = info.getPageID();
        if (NXStringUtil.isNotBlank(platform)) {
            String platformPath = String.format("/%s", platform);
            url += platformPath;
        }

        return url;
    }


    public void getVisibleEvePlacements(@NonNull List<String> placements, @NonNull NXPGetVisibleEvePlacementsListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // Without a valid login type on the current session, an auth error is reported and no
        // request is sent.
        if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
            NXPGetVisibleEvePlacementsResult result = new NXPGetVisibleEvePlacementsResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    localeManager.getString(R.string.npres_get_userinfo_fail));
            listener.onResult(result);
            return;
        }

        // An empty list is rejected before any network call.
        if (placements.isEmpty()) {
            NXPGetVisibleEvePlacementsResult result = new NXPGetVisibleEvePlacementsResult(
                    NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(),
                    localeManager.getString(R.string.npres_request_failed));
            listener.onResult(result);
            return;
        }

        NXPGetVisibleEvePlacementsRequest request = new NXPGetVisibleEvePlacementsRequest(placements);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // A failure is rebuilt as a new result from its code, text and detail, so the listener
            // gets the expected type without a cast. Only success results are cast directly.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXPGetVisibleEvePlacementsResult(result.errorCode, result.errorText, result.errorDetail));
            } else {
                listener.onResult((NXPGetVisibleEvePlacementsResult) result);
            }
        });
    }

    public void showEve(@NonNull Activity activity, @NonNull NXPEveInfo eveInfo, boolean isWizard, NXPEveListener listener) {
        Context appContext = activity.getApplicationContext();

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(appContext);
        // Checks for null even though the parameter is annotated non-null. Both the placement id
        // and the character id must be non-empty.
        if (eveInfo == null ||
                NXStringUtil.isNullOrEmpty(eveInfo.getPlacementID()) ||
                NXStringUtil.isNullOrEmpty(eveInfo.getCharacterID())) {
            if (listener != null) {
                NXPEveResult eveResult = new NXPEveResult(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), localeManager.getString(R.string.npres_request_failed));
                listener.onResult(eveResult);
            }
            return;
        }

        // Today is formatted as yyyyMMdd in UTC and compared, ignoring case, with the disabled
        // date stored for this placement, so a "do not show today" choice lasts until the next UTC
        // midnight.
        String today = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC");
        String todayDisabledDate = NXPEvePrefCtl.getInstance(appContext).getEveTodayDisabledDate(eveInfo.getPlacementID());

        if (today.equalsIgnoreCase(todayDisabledDate)) {
            if (listener != null) {
                NXPEveResult eveResult = new NXPEveResult(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), "");
                listener.onResult(eveResult);
            }
            return;
        }
        String requestUrl;
        if (isWizard) {
            // Converts the locale code to hyphen form, for example "ko_KR" to "ko-KR", for the
            // wizard URL path.
            String region = localeManager.getLocale().getLocaleCode().replace('_', '-');
            String bundleId = NXPApplicationConfigManager.getInstance().getServiceId();
            requestUrl = requestWizardUrl(region, bundleId, eveInfo);
        } else {
            requestUrl = requestUrl(eveInfo.getPlacementID());
        }

        NXPWebInfo webInfo = new NXPWebInfo(requestUrl);
        // The listener and the info are attached before the dialog is shown, so the dialog has
        // them as soon as it is displayed.
        NXPEveDialog dialog = NXPEveDialog.newInstance(activity, webInfo);
        dialog.setEveListener(listener);
        dialog.setEveInfo(eveInfo);
        dialog.showDialog(activity, "NXPEveDialog");
    }


    private static class LazyHolder {
        private static final NXPEveManager INSTANCE = new NXPEveManager();
    }
}
