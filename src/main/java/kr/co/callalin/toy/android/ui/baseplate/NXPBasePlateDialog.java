/*
 * Shows a dialog listing the menu items of one plate and sends a tap on an item to the account,
 * web, board, push or plate screen that its code names. newInstance stores the plate description
 * and extra parameters as JSON strings in the fragment arguments. createView parses them and logs
 * that the plate opened. onItemClick picks a handler by code, and several handlers report an
 * outcome through the optional NXPPlateViewActionListener under a string key before dismissing.
 * Each log entry carries a content session id that is hashed anew only when the plate opens, so
 * later close and click entries share it.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPUIUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.board.NUIOperate;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.NUIPush;
import com.callalin.platform.ui.push.NUIPushMenuOption;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.util.NUIThemeUtils;
import com.callalin.platform.ui.util.NUIToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.services.NXPService;
import com.callalin.platform.stat.NXPNXLog;
import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettingsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBaseplateView;

import org.json.JSONObject;

public class NXPBasePlateDialog extends NPDialogBase implements NXPBaseplateView.BaseplateItemClickListener {
    /**
     * Log type name sent with every entry enqueued by sendBaseplateNXLog.
     */
    private static final String NXLOG_BASEPLATE = "TOY_BasePlateLog";
    /**
     * Argument key for the plate JSON; newInstance writes it and createView reads it back, so the
     * two must match.
     */
    private static final String KEY_PLATE_INFO = "plateInfo";

    private static final String KEY_PARAM_DATA = "params";
    public static final String TAG = "NXPBasePlateDialog";

    /**
     * Extra parameters parsed from the params argument in createView and passed unchanged to the
     * help-center and customer-center screens.
     */
    private Map<String, Object> params;
    private NPAccount account;

    /**
     * Replaced with a fresh inflation each time createView runs, including the rebuild in
     * onConfigurationChanged.
     */
    NXPBaseplateView plateView;
    /**
     * Parsed plate description; createView and sendBaseplateNXLog check it for null before use,
     * while handleToday reads its group directly.
     */
    private NXToyBasePlate plateInfo;
    /**
     * Optional receiver of item outcomes; every call site checks it for null, so handlers still
     * run when it is unset but report nothing.
     */
    private NXPPlateViewActionListener plateListener;

    /**
     * Hash computed when the plate opens and reused by the close and click log entries that
     * follow.
     */
    private String contentSessionId;

    /**
     * Keeps both payloads as raw strings and stores the theme resolved from the activity under
     * "android:theme", which createView later compares with the full-screen style.
     */
    public static NXPBasePlateDialog newInstance(Activity activity, String basePlateInfo, String params) {
        NXPBasePlateDialog dialog = new NXPBasePlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_PLATE_INFO, basePlateInfo);
        args.putString(KEY_PARAM_DATA, params);
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated with attachToRoot false because the returned view becomes the dialog content
        // and is not added to container here.
        plateView = (NXPBaseplateView) inflater.inflate(R.layout.nxp_baseplate_view, container, false);
        account = NPAccount.getInstance(getActivity());

        // Parsing happens on every createView call, so a rebuilt view always reflects the
        // arguments rather than any earlier field values.
        plateInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);

        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        params = NXJsonUtil.fromObject(getArguments().getString(KEY_PARAM_DATA), type);

        if (plateInfo != null) {
            plateView.setTitle(plateInfo.title);
            plateView.setBaseplateInfo(plateInfo);

            // Scrolling stays at the view's default only when the plate has at least this many
            // items; with a resource value of 5 and 3 items, for example, 3 < 5 and scrolling is
            // switched off.
            int scrollableCount = getResources().getInteger(R.integer.baseplate_view_scroll_enable_count);

            ToyLog.d("Create baseplate view. scrollableCount:" + scrollableCount);

            List<NXToyPlateInfo> plateInfoList = plateInfo.items;
            // A missing item list counts as too short and also disables scrolling.
            if (plateInfoList == null || plateInfoList.size() < scrollableCount) {
                plateView.setScrollEnabled(false);
            }
        }

        //기본판 열기 로그
        sendBaseplateNXLog(LogActionType.BASEPLATEOPENED, null);

        plateView.setItemClickListener(this);
        // The close button goes through onBackPressed, so it logs the close and reports a
        // PlateClosed result exactly as a back press does.
        plateView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                onBackPressed();
            }
        });

        Window window = getDialog().getWindow();

        // System UI is hidden only when the dialog was created with the full-screen theme; a
        // missing theme argument reads as 0 and never matches.
        if (window != null && getArguments().getInt("android:theme", 0) == R.style.ToyDialogThemeFullScreen) {
            NXPUIUtil.hideSystemUI(window);
        }

        return plateView;
    }


    /**
     * Rebuilds the content by calling createView again, which re-parses the arguments, reattaches
     * the listeners and logs another open event, so the content session id is regenerated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setContentView(createView(getSupportLayoutInflater(), null));
        }
    }

    @Override
    public void onItemClick(NXToyPlateInfo plateItem) {

        // A detached fragment has no activity to start screens from, so the tap is ignored.
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // The offline check runs before the click log, so taps made without a network only show a
        // toast and are never logged.
        if (!NXDeviceUtil.isAvailableNetwork(activity)) {
            String msg = NUILocaleManager.localizedContext(activity).getString(R.string.npres_check_network);
            NUIToastUtil.INSTANCE.show(activity, msg, Toast.LENGTH_SHORT);
            return;
        }

        //레시피 클릭 로그
        sendBaseplateNXLog(LogActionType.RECIPE, plateItem);

        // Codes are matched case-insensitively and code must be non-null; a code that matches no
        // branch produces only the click log entry.
        String code = plateItem.code;
        if (code.equalsIgnoreCase("notice")) {
            account.showNotice(activity);
        } else if (code.equalsIgnoreCase("faq")) {
            account.showFAQ(activity);
        } else if (code.equalsIgnoreCase("probability")) {
            account.showItemProbability(activity);
        } else if (code.equalsIgnoreCase("terms")) {
            account.showTermsList(activity, plateItem.title);
        } else if (code.equalsIgnoreCase("account")) {
            account.showMyAccount(activity, plateItem.title);
        } else if (code.equalsIgnoreCase("gameinfo")) {
            handleGameInfo(plateItem);
        } else if (code.equalsIgnoreCase("cc")) {
            account.showHelpCenter(activity, params);
        } else if (code.equalsIgnoreCase("cc_ncs")) {
            handleNexonCustomerCenter(plateItem);
        } else if (code.equalsIgnoreCase("url")) {
            handleURL(plateItem);
        } else if (code.equalsIgnoreCase("url_extern")) {
            handleURLExtern(plateItem);
        } else if (code.equalsIgnoreCase("meta_js")) {
            handleMeta(plateItem);
        } else if (code.equalsIgnoreCase("game_data_migration_backup")) {
            handleDataBackup(plateItem);
        } else if (code.equalsIgnoreCase("game_data_migration_restore")) {
            handleDataRestore(plateItem);
        } else if (code.equalsIgnoreCase("push_sms")) {
            handlePushSetting(plateItem);
        } else if (code.equalsIgnoreCase("today")) {
            handleToday(activity);
        } else if (code.equalsIgnoreCase("community")) {
            handleCommunity(plateItem);
        } else if (code.equalsIgnoreCase("account_withdrawal")) {
            handleKRPCAccountDeletion(plateItem.title);
        } else if (code.equalsIgnoreCase("account_withdrawal_global")) {
            handleGlobalAccountDeletion(plateItem);
        } else if (code.equalsIgnoreCase("kakao_account")) {
            handleKakaoAccount(plateItem);
        } else if (code.equalsIgnoreCase("url_bypass_auth")) {
            handleBypassUrl(plateItem);
        } else if (code.equalsIgnoreCase("batch_notice")) {
            handleBatchNotice(plateItem);
        } else if (code.equalsIgnoreCase("additional_user_agreement")) {
            handleUserConsent(plateItem);
        }
    }

    /**
     * Shows the "today" screen for this plate's group; when the user picks an entry, its meta text
     * is reported with the group number as the key (group 3 gives key "3") and the plate closes
     * via onBackPressed, so a PlateClosed result follows.
     */
    private void handleToday(Activity activity) {
        int groupCode = plateInfo.group;
        account.showToday(activity, groupCode, false, new NPTodayListener() {
            @Override
            public void onClick(String meta) {
                NXToyPlateActionPerformedResult resultObject =
                        new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode()
                                , "", "");
                resultObject.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
                resultObject.result = meta;
                if(plateListener != null) {
                    plateListener.onResult(String.valueOf(groupCode), resultObject);
                }
                onBackPressed();
            }
            @Override
            public void onClose(NXToyCloseResult result) {
                // Closing the today screen leaves the plate open and reports nothing.
                return;
            }
        });
    }

    /**
     * Must be set by the owner after construction; it is not part of the arguments, so newInstance
     * alone leaves it null.
     */
    public void setPlateListener(NXPPlateViewActionListener plateListener) {
        this.plateListener = plateListener;
    }


    private void handleNexonCustomerCenter(NXToyPlateInfo plateItem) {
        String title = plateItem.title;
        NXBoardManager.getInstance().showNexonCustomerCenter(getActivity(), params, title, null);
    }

    /**
     * Opens the URL built from the item meta in the in-app web view, titled with the item title;
     * meta without a usable url yields an empty address.
     */
    private void handleURL(NXToyPlateInfo plateItem) {
        Activity activity = getActivity();
        String url = makeWebUrlFromMeta((Map) plateItem.meta);
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setTitle(plateItem.title);
        ToyLog.dd("internal url:" + url);

        account.showWeb(activity, webInfo, null);
    }

    /**
     * Hands the built URL to any activity that accepts ACTION_VIEW, in a new task; failures such
     * as no matching activity are logged and swallowed, leaving the plate open.
     */
    private void handleURLExtern(NXToyPlateInfo plateItem) {
        String url = makeWebUrlFromMeta((Map) plateItem.meta);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("exception :" + e);
        }
    }

    /**
     * Serializes the item meta map to JSON text as the result, or an empty string when meta is
     * null, reports it under "meta_js" with error code 0, then dismisses without the close log
     * that onBackPressed would add.
     */
    private void handleMeta(NXToyPlateInfo plateItem) {
        NXToyPlateActionPerformedResult plateActionResult =
                new NXToyPlateActionPerformedResult(0, "", "");
        plateActionResult.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
        if (plateItem.meta != null) {
            ToyLog.d("meta " + plateItem.meta.toString());
            String metaJson = new JSONObject((Map) plateItem.meta).toString();
            plateActionResult.result = metaJson;
        } else {
            plateActionResult.result = "";
        }

        if (plateListener != null) {
            plateListener.onResult("meta_js", plateActionResult);
        }

        dismiss();
    }

    /**
     * The backup result is forwarded, but the plate stays open whatever the outcome.
     */
    private void handleDataBackup(NXToyPlateInfo plateItem) {
        account.showDataBackup(getActivity(), plateItem.title, result -> {
            if (plateListener != null) {
                plateListener.onResult("game_data_migration_backup", result);
            }
        });
    }

    /**
     * The restore result is always forwarded, but the plate is dismissed only when errorCode is 0.
     */
    private void handleDataRestore(NXToyPlateInfo plateItem) {
        account.showDataRestore(getActivity(), plateItem.title, result -> {
            if (plateListener != null) {
                plateListener.onResult("game_data_migration_restore", result);
            }

            if (result.errorCode == 0) {
                dismiss();
            }
        });
    }

    /**
     * Each label defaults to an empty string when its key is absent from meta; meta itself is read
     * without a null check, so this code relies on it being present.
     */
    private void handlePushSetting(NXToyPlateInfo plateItem) {
        String notiLabelText = "";
        String smsLabelText = "";
        String nightNotiLabelText = "";
        String advLabelText = "";

        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("push_label")) {
            notiLabelText = plateItem.meta.get("push_label").toString();
        }

        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("phone_label")) {
            smsLabelText = plateItem.meta.get("phone_label").toString();
        }

        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("night_push_label")) {
            nightNotiLabelText = plateItem.meta.get("night_push_label").toString();
        }

        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("email_label")) {
            advLabelText = plateItem.meta.get("email_label").toString();
        }

        // Argument order matters here: push, phone, night push and email labels follow the title.
        NUIPushMenuOption menu = new NUIPushMenuOption(
                plateItem.title
                , notiLabelText
                , smsLabelText
                , nightNotiLabelText
                , advLabelText
        );

        // Errors from the push settings dialog are converted into an NXToyResult tagged
        // ShowPushMenu; the lambda returns Unit because the callback is a Kotlin function type.
        NUIPush.Companion.getInstance().showPushSettingDialog(
                getActivity()
                , NXPPolicyManager.getInstance()
                , NXPTermsManager.getInstance()
                , NXPService.getInstance().getAuthenticationEnvironment()
                , menu
                , (NUIError e) -> {
                    if (plateListener != null) {
                        plateListener.onResult("push_sms", new NXToyResult(e.getCode(), e.getMessage(), e.getDetail(), NXToyRequestTag.ShowPushMenu.getValue()));
                    }

                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Acts only when a listener is set: it reports the meta as JSON with the PlateClosed tag and
     * dismisses; with no listener the tap does nothing beyond the click log.
     */
    private void handleCommunity(NXToyPlateInfo plateItem) {
        if (plateListener != null) {
            NXToyPlateActionPerformedResult plateActionResult =
                    new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "",
                            "");
            plateActionResult.requestTag = NXToyRequestTag.PlateClosed.getValue();
            String metaJson = null;

            // When meta is null the result field keeps whatever the result constructor set.
            if (plateItem.meta != null) {
                metaJson = new JSONObject((Map) plateItem.meta).toString();
                plateActionResult.result = metaJson;
            }

            plateListener.onResult("community", plateActionResult);

            dismiss();
        }
    }

    /**
     * The deletion screen's result is forwarded and the plate is dismissed whatever that result
     * is.
     */
    private void handleKRPCAccountDeletion(String title) {
        NXToyPlateManager.getInstance().showNexonUnregister(getActivity(), title, result -> {
            if (plateListener != null) {
                plateListener.onResult("account_withdrawal", result);
            }

            dismiss();
        });
    }

    /**
     * Item taps are blocked while deletion is in flight. On failure they are re-enabled and the
     * plate stays open: silently when the help page was merely closed, otherwise with an alert
     * showing the error text. On success the result is reported and the plate dismissed.
     */
    private void handleGlobalAccountDeletion(NXToyPlateInfo plateItem) {
        plateView.setInteractionEnabled(false);

        NXToyAuthManager.getInstance().deleteAccount(getActivity(), accountDeleteInfo -> {
            if (accountDeleteInfo.errorCode != AuthErrorCode.Success.value) {
                plateView.setInteractionEnabled(true);

                if (accountDeleteInfo.errorCode == AuthErrorCode.ArenaCSPageClosed.value) {
                    return;
                }

                showAlertDialog(getActivity(), accountDeleteInfo.errorText);
                return;
            }

            if (plateListener != null) {
                plateListener.onResult("account_withdrawal_global", accountDeleteInfo);
            }

            dismiss();
        });
    }

    /**
     * Message-only alert whose localized confirm button has no click handler, so tapping it just
     * closes the alert.
     */
    private void showAlertDialog(@NonNull Activity activity, @NonNull String message) {
        NXPStringResourceReader resReader = NXToyLocaleManager.getInstance(activity);

        NUIAlertDialog dialog = new NUIAlertDialog(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(resReader.getString(R.string.confirm), null);
        dialog.show();
    }


    private void handleKakaoAccount(NXToyPlateInfo plateItem) {
        NXToyPlateManager.getInstance().showKakaoAccountSettings(getActivity());
    }

    private void handleGameInfo(NXToyPlateInfo plateItem) {
        NXToyPlateManager.getInstance().showGameInfo(getActivity(), plateItem);
    }

    private void handleBypassUrl(NXToyPlateInfo plateItem) {
        String url = makeWebUrlFromMeta((Map) plateItem.meta);
        NXPUrlCallSettingsManager.getInstance().showCustomTab(getActivity(), url, null);
    }

    /**
     * Fetches the board URI for the "list" page and adapts it to the current color system before
     * opening it in the in-app web view.
     */
    private void handleBatchNotice(NXToyPlateInfo plateItem) {
        Uri url = NXBoardManager.getInstance().getBatchNoticeUri("list", null);
        Uri currentUri = NUIThemeUtils.toCurrentColorSystemUri(url, getActivity());

        NXPWebInfo webInfo = new NXPWebInfo(currentUri.toString());
        webInfo.setTitle(plateItem.title);
        ToyLog.dd("batchNoticeUrl :" + currentUri);


        account.showWeb(getActivity(), webInfo, null);
    }

    /**
     * Passes only the "setList" entry of meta, re-serialized as JSON, to the consent list; empty
     * or missing meta logs an error and opens nothing.
     */
    private void handleUserConsent(NXToyPlateInfo plateItem) {
        if (plateItem.meta == null || plateItem.meta.isEmpty()) {
            ToyLog.e("No user consent data.");
            return;
        }

        String policyListJson = NXJsonUtil.toJsonString(plateItem.meta.get("setList"));
        NUIOperate.Companion.showUserConsentList(getActivity(), plateItem.title, policyListJson);
    }

    /**
     * Returns "" when meta, its url entry or the url text is absent. Otherwise it appends query,
     * inserting "?" only if neither side already supplies one: url "page" with query "x=1" gives
     * "page?x=1", and url "page?" with the same query also gives "page?x=1".
     */
    private String makeWebUrlFromMeta(@Nullable Map meta) {
        StringBuilder builder = new StringBuilder();

        if (meta == null || meta.isEmpty()) {
            return "";
        }

        if (!meta.containsKey("url")) {
            return "";
        }

        String url = meta.get("url").toString();

        if (NXStringUtil.isNull(url)) {
            return "";
        }

        builder.append(url);

        if (!meta.containsKey("query")) {
            return builder.toString();
        }

        String query = meta.get("query").toString();

        if (NXStringUtil.isNull(query)) {
            return builder.toString();
        }

        if (!url.endsWith("?") && !query.startsWith("?")) {
            builder.append("?");
        }

        builder.append(query);

        return builder.toString();
    }

    /**
     * Logs the close, reports a PlateClosed result under an empty key, and only then lets the base
     * class close, so the listener hears of the close before dismissal.
     */
    @Override
    public void onBackPressed() {
        sendBaseplateNXLog(LogActionType.BASEPLATECLOSED, null);
        if (plateListener != null) {
            NXToyResult closeResult = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            closeResult.requestTag = NXToyRequestTag.PlateClosed.getValue();
            plateListener.onResult("", closeResult);
        }
        super.onBackPressed();
    }

    /**
     * Maps each action to the lowercase string stored in the log's action field; every enum
     * constant has a case.
     */
    private String convertLogActonTypeToString(LogActionType actionTyp) {
        String str = null;
        switch (actionTyp) {
            case BASEPLATEOPENED:
                str = "baseplateopened";
                break;
            case BASEPLATECLOSED:
                str = "baseplateclosed";
                break;
            case RECIPE:
                str = "recipe";
                break;
        }

        return str;
    }

    /**
     * The group and title fields are added only when the plate parsed, and the recipe fields only
     * for clicks. The map is sent in its toString form, such as {action=recipe, ...}, whose key
     * order HashMap does not fix.
     */
    private void sendBaseplateNXLog(LogActionType actionTyp, NXToyPlateInfo clickedPlateInfo) {
        HashMap<String, String> data = new HashMap<>();
        data.put("contentsessionid", getContentSessionId(actionTyp));
        if (plateInfo != null) {
            data.put("group", Integer.toString(plateInfo.group));
            data.put("title", plateInfo.title);
        }

        if (clickedPlateInfo != null) {
            data.put("recipe", clickedPlateInfo.code);
            data.put("recipename", clickedPlateInfo.title);
        }

        data.put("action", convertLogActonTypeToString(actionTyp));

        NXPNXLog.INSTANCE.enqueueLog(NXLOG_BASEPLATE, data.toString(), null);
    }

    /**
     * Only the open action makes a new id, by hashing user id plus current millis, or millis alone
     * when there is no user id. Every other action returns the stored id, which is null if no open
     * has been logged in this instance.
     */
    private String getContentSessionId(LogActionType actionTyp) {
        if (actionTyp == LogActionType.BASEPLATEOPENED) {
            String userId = NXToySessionManager.getInstance().getSession().getUserId();
            String currentTimestamp = Long.toString(System.currentTimeMillis());

            // userId + currentMillis 조합으로 SHA512 해시
            byte[] hash = (NXStringUtil.isNullOrEmpty(userId) == false)
                    ? (userId + currentTimestamp).getBytes()
                    : (currentTimestamp).getBytes();
            contentSessionId = NXCrypto.sha512(hash);
        }

        return contentSessionId;
    }

    /**
     * Actions written to the base plate log; each carries a fixed int exposed by getValue.
     */
    public enum LogActionType {
        BASEPLATEOPENED(0),
        BASEPLATECLOSED(1),
        RECIPE(2);

        private int value;

        LogActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Receives outcomes keyed by item code, by group number for the today screen, or by an empty
     * string for a plain close.
     */
    public interface NXPPlateViewActionListener {
        void onResult(String key, NXToyResult result);
    }
}
