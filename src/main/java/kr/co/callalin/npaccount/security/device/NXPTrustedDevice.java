/*
 * Keeps one shared record of the signed-in account's trusted-device status and opens the web page
 * where devices are registered or removed. fetchStatus asks the server and caches the status type
 * together with the session token it was read under, and a session observer drops that cache when
 * the session ends or its token changes. requestStatus never reads the cache and goes to the
 * server on each call that passes its login checks. showSettings uses the cache when present and
 * otherwise fetches, then shows either an alert or the web dialog. Scheme URLs loaded by the page
 * update the cache, and closing the dialog reports the cached status to the one pending settings
 * listener.
 */
package kr.co.callalin.npaccount.security.device;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.security.NXPSecurityErrorCode;
import com.callalin.core_ktx.security.NXPTrustedDeviceKt;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.ui.common.NUIAlertDialog;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceError;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatus;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatusType;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;

/**
 * 안전한 등록기기 기능을 제공합니다.
 */
public class NXPTrustedDevice {
    /**
     * URLs the settings web page navigates to when it finishes a step;
     * showTrustedDeviceSettingsDialog registers a scheme action for each, so they are handled in
     * the app instead of being loaded.
     */
    private static final String DEVICE_REGISTRATION_SCHEME = "safetydevice://registration";
    private static final String DEVICE_DELETION_SCHEME = "safetydevice://delete";
    private static final String DIALOG_CLOSE_SCHEME = "safetydevice://close";

    /**
     * Runs on every session change or update so a cached status can never be read under a session
     * other than the one that fetched it.
     */
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession session) {
            clearCacheIfNeeded(session);
        }

        @Override
        public void onUpdate(@NonNull NXToySession session) {
            clearCacheIfNeeded(session);
        }

        private void clearCacheIfNeeded(@Nullable NXToySession session) {
            // Nothing is cached, so there is nothing to invalidate.
            if (deviceStatus == null) return;

            // A missing session means logout, and the cached status no longer belongs to anyone.
            if (null == session) {
                deviceStatus = null;
                return;
            }

            // Same token keeps the cache; any other token, for example after signing in to another
            // account, discards it so the next showSettings fetches again.
            if (!session.getNptoken().equals(deviceStatus.getNpToken())) {
                deviceStatus = null;
            }
        }
    };

    /**
     * Pairs the status type with the token it was read under. It is written by fetchStatus on
     * success and by updateDeviceStatusType, and it is cleared by the observer, by a console-off
     * error and by the finalizer.
     */
    @Nullable private TrustedDeviceStatus deviceStatus; // nPToken 이 변경되면 null 로 할당
    /**
     * Only set by a successful fetch and 0 until then; the deletion scheme action compares the
     * remaining count against it.
     */
    private int maxDeviceCount;

    /**
     * Non-null while a settings flow is pending; showSettings ignores new calls while it is set,
     * and dispatchSettingsResult clears it before calling it.
     */
    @Nullable private NXPTrustedDeviceSettingsListener settingListener;
    /**
     * The open settings web dialog; set when it is created and cleared by onCloseSettingsDialog
     * and the finalizer.
     */
    private NXPWebDialog settingsDialog;
    private NXPStringResourceReader stringResourceReader;

    private NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback;

    /**
     * Created once and reused, so the same callback object is added by the finalizer and later
     * removed by itself.
     */
    private NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks getApplicationLifecycleCallback() {
        if (applicationLifecycleCallback == null) {
            applicationLifecycleCallback = application -> {
                ToyLog.dd("NXPTrustedDevice.onCreateApplication()");
                // Re-registers the session observer and reloads the string reader that the
                // finalizer released.
                init();
                // Removes itself so init runs only once for each registration made by the
                // finalizer.
                NXPApplicationLifeCycleManager.getInstance().removeApplicationLifeCycleCallbacks(applicationLifecycleCallback);
            };
        }
        return applicationLifecycleCallback;
    }

    /**
     * Resets the singleton's cached state, listener and dialog, then arranges for init to run
     * again when the application is next created; maxDeviceCount is left as it is.
     */
    private static final NXPFinalizer finalizer = () -> {
        // Reading LazyHolder.INSTANCE creates the instance, constructor and init included, if it
        // does not exist yet.
        NXPTrustedDevice instance = LazyHolder.INSTANCE;
        instance.deviceStatus = null;
        instance.settingListener = null;
        instance.stringResourceReader = null;

        NPDialogBase dialog = instance.settingsDialog;
        // The field is cleared before dismiss, so any close handling started by the dismissal
        // finds no dialog, and with settingListener already null it dispatches nothing.
        instance.settingsDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }

        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(instance.getApplicationLifecycleCallback());
    };

    /**
     * Only LazyHolder calls this, so init runs once at creation and afterwards only through the
     * lifecycle callback.
     */
    private NXPTrustedDevice() {
        init();
    }

    private void init() {
        stringResourceReader = NXToyLocaleManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext());
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);
    }

    /**
     * 안전한 등록기기 상태에 대한 server api 를 호출하고 그 결과를 콜백으로 보낸다.
     * 내부적으로 api 를 호출한 결과를 cache 에 저장한다.
     */
    public void requestStatus(@NonNull NXPTrustedDeviceStatusListener listener) {
        // Both early exits report UNKNOWN with a client error code and message and make no server
        // call.
        final NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            TrustedDeviceError error = TrustedDeviceError.NEED_TO_LOGIN;
            NXPTrustedDeviceStatusResult statusResult = new NXPTrustedDeviceStatusResult(error.getCode(), error.getMessage(stringResourceReader));
            statusResult.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(statusResult);
            return;
        } else if (!NXToyLoginType.isMainProviderType(session.getType())) {
            // 게스트로그인인 경우 안전한 등록기기를 사용할 수 없다.
            TrustedDeviceError error = TrustedDeviceError.GUEST_UNSUPPORTED;
            NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(error.getCode(), error.getMessage(stringResourceReader));
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(result);
            return;
        }

        // The fetch also refreshes the cache that showSettings reads.
        fetchStatus(new TrustedDeviceStatusCallback() {
            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus deviceStatus) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult();
                // The public status is looked up from the internal type's value, so both enums
                // must share the same values.
                result.result.status = NXPTrustedDeviceStatus.valueOf(deviceStatus.getType().getValue());
                ToyLog.dd("return Status original:" + deviceStatus.getType().getValue() + " result:" + result.result.status);
                listener.onResult(result);
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(errorCode, errorText, errorDetail);
                result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
                listener.onResult(result);
            }
        });
    }

    /**
     * 현재 로그인한 계정의 등록기기 상태를 가져온다.
     * server api 호출이 성공한 경우 그 결과를 캐시에 저장한다.
     */
    private void fetchStatus(@NonNull TrustedDeviceStatusCallback callback) {
        // For each response, exactly one of onSuccess or onFailure is called; every branch returns
        // null to end the Kotlin callback.
        NXPTrustedDeviceKt.INSTANCE.validateTrustedDevice((response, nxpError) -> {
            if (nxpError != null) {
                // When the feature is switched off on the console, the old cache is dropped so no
                // later showSettings opens the page from a stale status; other errors keep the
                // cache.
                if(nxpError.getErrorCode() == NXPSecurityErrorCode.TRUSTED_DEVICE_CONSOLE_OFF.getCode()) {
                    deviceStatus = null;
                }
                callback.onFailure(nxpError.getErrorCode(), nxpError.getErrorText(), nxpError.getErrorDetail());
                return null;
            }

            if (response == null) {
                ToyLog.e("TrustedDevice fetchStatus success, response is null");
                TrustedDeviceError error = TrustedDeviceError.INTERNAL_ERROR;

                callback.onFailure(error.getCode(), error.getMessage(stringResourceReader), "");
                return null;
            }

            // Raw server code; a value with no matching TrustedDeviceStatusType is reported as
            // INTERNAL_ERROR rather than cached.
            int deviceStatus = response.getResult().getStatus();
            TrustedDeviceStatusType type = TrustedDeviceStatusType.Companion.from(deviceStatus);
            if (type == null) {
                ToyLog.e("Undefined deviceStatus:" + deviceStatus);
                TrustedDeviceError error = TrustedDeviceError.INTERNAL_ERROR;
                callback.onFailure(error.getCode(), error.getMessage(stringResourceReader), "");
                return null;
            }

            // Checked again because the session may have ended while the request was in flight;
            // the cache takes the token current at response time.
            NXToySession session = NXToySessionManager.getInstance().getValidSession();
            if (session == null) {
                TrustedDeviceError error = TrustedDeviceError.NEED_TO_LOGIN;
                callback.onFailure(error.getCode(), error.getMessage(stringResourceReader), "");
                return null;
            }
            // Cached before the callback runs, so the callbacks and the "can not register anymore"
            // alert can read it.
            NXPTrustedDevice.this.deviceStatus = new TrustedDeviceStatus(type, session.getNptoken());
            NXPTrustedDevice.this.maxDeviceCount = response.getResult().getMaxDeviceCount();

            callback.onSuccess(NXPTrustedDevice.this.deviceStatus);
            return null;
        });
    }

    /**
     * Must be called on the main thread because it can show dialogs directly from the cached path.
     */
    @MainThread
    public void showSettings(@NonNull Activity activity, @Nullable NXPTrustedDeviceSettingsListener listener) {
        if (settingListener != null) {
            // 이미 설정화면이 열린 경우 showSettings 호출은 무시
            return;
        }

        // Stored before the login checks so their error alerts can still report to this listener.
        settingListener = listener;

        // Each early return below shows an alert, and the listener gets its result when that alert
        // is confirmed or cancelled.
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            handleSettingsClientError(activity, TrustedDeviceError.NEED_TO_LOGIN);
            return;
        }

        if (!NXToyLoginType.isMainProviderType(session.getType())) {
            // 게스트로그인이면 시작할수 없다.
            handleSettingsClientError(activity, TrustedDeviceError.GUEST_UNSUPPORTED);
            return;
        }

        // 먼저 캐시데이터를 확인한다.
        if (deviceStatus != null) {
            // A full device list cannot open the registration page; the alert's confirm button
            // opens the settings page instead so a device can be deleted.
            if (deviceStatus.getType() == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                return;
            }

            // Opening from the cache needs no server call; the cached token is the one used for
            // the sign-in URL.
            showTrustedDeviceSettingsDialog(activity, deviceStatus.getType(), deviceStatus.getNpToken());
            return;
        }

        // 캐시된 status 가 없으므로 서버에서 가져와서 status를 해석하고 리스너를 호출한다.
        fetchStatus(new TrustedDeviceStatusCallback() {
            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus deviceStatus) {
                // The same branching as the cached path, applied to the status just fetched and
                // cached.
                if (deviceStatus.getType() == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                    handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                    return;
                }

                showTrustedDeviceSettingsDialog(activity, deviceStatus.getType(), deviceStatus.getNpToken());
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
                // Server failures, including a logout found during the fetch, show the message
                // with its code and report UNKNOWN.
                handleSettingsServerError(activity, errorCode, errorText, errorDetail);
            }
        });
    }

    private void showTrustedDeviceSettingsDialog(@NonNull Activity activity, TrustedDeviceStatusType type, @NonNull String npToken) {
        // The device page URL depends on the status type and is wrapped into a sign-in URL that
        // carries the token.
        String urlString = NXPInSign.createInSignSSOUrlString(npToken, getTrustedDeviceUrlString(activity, type));
        ToyLog.dd("inSignSSOUrl:" + urlString);
        NXPWebInfo info = new NXPWebInfo(urlString);
        info.setTitleBar(false);
        // Registration finished on the page; the cache becomes REGISTERED without a new server
        // call.
        info.addSchemeAction(DEVICE_REGISTRATION_SCHEME, (url, query) -> {
            ToyLog.dd("completed to device registration.");
            updateDeviceStatusType(TrustedDeviceStatusType.REGISTERED);
        });
        // The query carries the deleted device's id as key and the remaining count as remain; if
        // either is missing, the cache is left as it is.
        info.addSchemeAction(DEVICE_DELETION_SCHEME, (url, queryString) -> {
            ToyLog.dd("completed to device deletion. queryString:" + queryString);
            Map<String, String> result = NXStringUtil.parseQueryString(queryString);
            String key = result.get("key"); // uuid 가 넘어온다.
            String remain = result.get("remain");
            if (NXStringUtil.isNullOrEmpty(key) || NXStringUtil.isNullOrEmpty(remain)) {
                ToyLog.e("invalid queryString. uuid:" + key + " remain:" + remain);
                return;
            }

            int remainingCount = Integer.parseInt(remain);
            // Branches are tried in order. With maxDeviceCount 3 and a cached
            // CAN_NOT_REGISTER_ANYMORE, remain 2 means one slot was freed, giving
            // NOT_REGISTERED_DEVICE; this wins even when maxDeviceCount is 1 and remain is 0.
            if ((deviceStatus != null && deviceStatus.getType() == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE)
                    && remainingCount == maxDeviceCount -1) {
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
            } else if (remainingCount == 0) {
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_ANY_DEVICE);
            } else {
                final String currentUUID = NXToyCommonPreferenceController.getInstance().getUUID();
                // Deleting another device while some remain leaves the cached type unchanged.
                if (key.equals(currentUUID)) {
                    // 현재기기를 삭제한 경우
                    updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
                }
            }
        });
        // Dismissing here leads to the close listener, which reports the result.
        info.addSchemeAction(DIALOG_CLOSE_SCHEME, (url, queryString) -> {
            ToyLog.dd("close webView");
            if (settingsDialog != null) {
                settingsDialog.dismiss();
            }
        });

        settingsDialog = NXPWebDialog.newInstance(activity, info, true);
        settingsDialog.hideBackButton();
        // Every close of the dialog ends the flow through onCloseSettingsDialog.
        settingsDialog.setCloseListener(result -> onCloseSettingsDialog());
        // Session cookies are removed first, and the dialog is shown only once that removal
        // completes.
        NXPCookieUtil.removeSessionCookies(() -> {
            settingsDialog.showDialog(activity, "NXPWebDialog");
        });
    }

    /**
     * Only the type changes; the token of the existing cache is kept. If the cache was cleared
     * while the page was open, the current session's token is used.
     */
    private void updateDeviceStatusType(TrustedDeviceStatusType type) {
        String npToken;
        if (deviceStatus != null) {
            npToken = deviceStatus.getNpToken();
        } else {
            ToyLog.i("trustedDeviceStatus is null. restore from default value");
            NXToySession session = NXToySessionManager.getInstance().getSession();
            npToken = session.getNptoken();
        }
        deviceStatus = new TrustedDeviceStatus(type, npToken);
    }

    @NonNull
    private String getTrustedDeviceUrlString(@NonNull Context context,  TrustedDeviceStatusType type) {
        final NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        final String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        final String trustedDeviceUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.TrustedDevice);
        final String uuid = preferenceController.getUUID();

        Uri.Builder builder = null;

        // Types other than REGISTERED and CAN_NOT_REGISTER_ANYMORE go to the registration page,
        // which sends the raw device id, app name, model and OS; the other two go to the settings
        // page, which sends only a SHA-256 hex of the id, or an empty string if hashing returns
        // null.
        if((type != TrustedDeviceStatusType.REGISTERED) && (type != TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE)) {
            builder = Uri.parse(trustedDeviceUrl).buildUpon();
            builder = addPathForRegistration(builder);
            builder.appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("gamename", NXApplicationUtil.getApplicationName(context))
                    .appendQueryParameter("mid", uuid)
                    .appendQueryParameter("model", preferenceController.getDeviceModel())
                    .appendQueryParameter("os", "Android")
                    .appendQueryParameter("locale", NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode());

        } else{
            builder = Uri.parse(trustedDeviceUrl).buildUpon();
            builder = addPathForSettings(builder);
            builder.appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("mid", NXStringUtil.getOrEmpty(NXCrypto.sha256HexString(uuid)))
                    .appendQueryParameter("locale", NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode());

        }

        return builder.build().toString();
    }

    /**
     * First use creates the singleton through LazyHolder.
     */
    public static NXPTrustedDevice getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void onCloseSettingsDialog() {
        // Closing the page counts as success with code 0; the status comes from whatever the
        // scheme actions left in the cache.
        NXPTrustedDeviceSettingsResult settingsResult = new NXPTrustedDeviceSettingsResult(0, "", "");
        NXPTrustedDeviceStatus status;
        if (deviceStatus == null) {
            ToyLog.e("deviceStatus unknown. cached status is null.");
            // Reached when the cache was cleared while the dialog was open, for example by a
            // session change.
            status = NXPTrustedDeviceStatus.UNKNOWN;
        } else{
            status = NXPTrustedDeviceStatus.valueOf(deviceStatus.getType().getValue());
        }

        settingsResult.result.status = status;
        // Cleared before dispatch so that the close scheme no longer reaches this dialog, and a
        // dialog opened from the listener is kept.
        settingsDialog = null;
        dispatchSettingsResult(settingsResult);
    }

    /**
     * Take-and-clear: the first dispatch of a flow reaches the listener, later dispatches find
     * null and do nothing, and the listener may start a new flow.
     */
    private void dispatchSettingsResult(@NonNull NXPTrustedDeviceSettingsResult result) {
        NXPTrustedDeviceSettingsListener listener = settingListener;
        settingListener = null;

        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void handleSettingsClientError(@NonNull Activity activity, @NonNull TrustedDeviceError error) {
        final int errorCode = error.getCode();
        final String errorText = error.getMessage(stringResourceReader);

        Runnable cancelHandler = () -> {
            // Client errors reuse the message as the detail text.
            NXPTrustedDeviceSettingsResult settingsResult = new NXPTrustedDeviceSettingsResult(errorCode, errorText, errorText);
            // Only the "can not register anymore" error reports a known status; every other client
            // error reports UNKNOWN.
            NXPTrustedDeviceStatus status = (errorCode == TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE.getCode()) ? NXPTrustedDeviceStatus.CAN_NOT_REGISTER_ANYMORE : NXPTrustedDeviceStatus.UNKNOWN;
            settingsResult.result.status = status;
            dispatchSettingsResult(settingsResult);
        };

        // For the "can not register anymore" error, confirm opens the settings page so a device
        // can be deleted. This reads the cached `deviceStatus`, which both paths that raise this
        // error have set. Any other error, or a cache cleared since, treats confirm as cancel.
        Runnable settingHandler = () -> {
            if (errorCode == TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE.getCode() && deviceStatus != null) {
                showTrustedDeviceSettingsDialog(activity, deviceStatus.getType(), deviceStatus.getNpToken());
            } else {
                cancelHandler.run();
            }
        };

        showAlertDialog(activity, errorText, settingHandler, cancelHandler);
    }

    /**
     * Confirm and cancel both report the same UNKNOWN result, since a server error has nothing to
     * continue with.
     */
    private void handleSettingsServerError(@NonNull Activity activity,int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        Runnable cancelHandler = () -> {
            NXPTrustedDeviceSettingsResult settingsResult = new NXPTrustedDeviceSettingsResult(errorCode, errorText, errorDetail);
            settingsResult.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            dispatchSettingsResult(settingsResult);
        };

        // The code follows the message on its own line, for example code 5001 shows the text and
        // then "(5001)".
        showAlertDialog(activity, errorText + "\n(" + errorCode + ")", cancelHandler, cancelHandler);
    }

    /**
     * The dialog has only a confirm button; confirm runs the positive handler and cancelling runs
     * the other, so either way exactly one path reports a result.
     */
    private void showAlertDialog(@NonNull Activity activity, @NonNull String message, @NonNull Runnable positiveHandler, @NonNull Runnable negativeAndCancelHandler) {
        String confirm = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.confirm);

        NUIAlertDialog dialog = new NUIAlertDialog(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(confirm, v -> { positiveHandler.run(); });
        dialog.setOnCancelListener(dialog1 -> {
            negativeAndCancelHandler.run();
        });
        dialog.show();
    }

    /**
     * Internal result path of fetchStatus; errorDetail is an empty string for errors raised in
     * this class.
     */
    interface TrustedDeviceStatusCallback {
        void onSuccess(@NonNull TrustedDeviceStatus deviceStatus);
        void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail);
    }

    /**
     * The JVM initializes this holder on first access, so the instance is built lazily and only
     * once.
     */
    private static class LazyHolder {
        private static final NXPTrustedDevice INSTANCE = new NXPTrustedDevice();
    }

    /**
     * JPPC and ARENA add "global/japan" and "global/arena"; other environments add no prefix. For
     * JPPC the path ends in global/japan/mobile/devices/registration.
     */
    private Uri.Builder addPathForRegistration(Uri.Builder builder) {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.getInstance().getAuthenticationEnvironment();

        switch (authenticationEnvironment) {
            case JPPC:
                builder.appendPath("global")
                       .appendPath("japan");
                break;

            case ARENA:
                builder.appendPath("global")
                       .appendPath("arena");
                break;
        }

        builder.appendPath("mobile")
               .appendPath("devices")
               .appendPath("registration");

        return builder;
    }

    /**
     * Same environment prefix as the registration path, but the path stops at mobile/devices, the
     * settings page.
     */
    private Uri.Builder addPathForSettings(Uri.Builder builder) {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.getInstance().getAuthenticationEnvironment();

        switch (authenticationEnvironment) {
            case JPPC:
                builder.appendPath("global")
                        .appendPath("japan");
                break;

            case ARENA:
                builder.appendPath("global")
                        .appendPath("arena");
                break;
        }

        builder.appendPath("mobile")
                .appendPath("devices");

        return builder;
    }
}
