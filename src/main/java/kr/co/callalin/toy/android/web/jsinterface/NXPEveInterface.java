package kr.co.callalin.toy.android.web.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.NXPEvePrefCtl;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

/**
 * The "Eve" object an event page calls: it reads what it shows (getEveInfo), follows a link
 * (openLink with an NXPEveLinkInfo as JSON), hides its placement for the rest of the day
 * (doNotShowToday), shows a message (showAlert) and closes (close). The page calls on the web view's
 * thread; each action runs on the main thread.
 */
public class NXPEveInterface {
    private final NXPEveDialog dialog;
    private final NXPEveInfo eveInfo;

    public NXPEveInterface(NXPEveDialog dialog, NXPEveInfo eveInfo) {
        this.dialog = dialog;
        this.eveInfo = eveInfo;
    }

    /**
     * The placement and character, the user's locale and the screen's cut-out insets (dp), as JSON.
     */
    @JavascriptInterface
    public String getEveInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("placementID", eveInfo == null ? null : eveInfo.getPlacementID());
        info.put("characterID", eveInfo == null ? null : eveInfo.getCharacterID());
        info.put("eventType", eveInfo == null ? null : eveInfo.getEventType());
        info.put("pageID", eveInfo == null ? null : eveInfo.getPageID());
        info.put("locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode());
        info.put("displayCutOut", dialog.getDisplayCutOut());
        return NXJsonUtil.toJsonString(info);
    }

    @JavascriptInterface
    public void openLink(String linkInfoJson) {
        NXPEveLinkInfo linkInfo;
        try {
            linkInfo = NXJsonUtil.fromObject(linkInfoJson, NXPEveLinkInfo.class);
        } catch (Exception e) {
            ToyLog.e("Eve openLink: not a link: " + linkInfoJson);
            return;
        }
        if (linkInfo == null) {
            return;
        }
        runOnMain(() -> dialog.openLink(NXPEveLinkInfo.NXPEveLinkType.valueOf(linkInfo.linkType), linkInfo));
    }

    /**
     * The placement is not shown again until the next day (UTC), as NXPEveManager.showEve checks it.
     */
    @JavascriptInterface
    public void doNotShowToday() {
        if (eveInfo == null) {
            return;
        }
        Activity activity = dialog.getActivity();
        if (activity == null) {
            return;
        }
        NXPEvePrefCtl.getInstance(activity).setEveTodayDisabledDate(eveInfo.getPlacementID(),
                NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC"));
    }

    /**
     * A message over the page; with closeEve the page closes first. Confirming tells the game the
     * page closed.
     */
    @JavascriptInterface
    public void showAlert(String message, boolean closeEve) {
        NXPEveResult result = new NXPEveResult(NXToyErrorCode.SUCCESS.getCode(), "");
        result.result.linkType = NXPEveLinkInfo.NXPEveLinkType.NONE.getValue();
        runOnMain(() -> dialog.showAlertDialog(message, result, closeEve));
    }

    @JavascriptInterface
    public void close() {
        runOnMain(() -> {
            dialog.dismiss();
            dialog.invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        });
    }

    private void runOnMain(Runnable action) {
        Activity activity = dialog.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
