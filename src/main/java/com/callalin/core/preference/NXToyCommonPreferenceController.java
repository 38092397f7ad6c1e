package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's common settings and device values, kept in the app's SharedPreferences. Before the
 * application context is known, getPreference() is null, reads give their defaults and writes are
 * dropped.
 */
public class NXToyCommonPreferenceController {

    private static final String PREFERENCE_NAME = "NXToyCommonPreference";

    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_INITIAL_COUNTRY = "initialCountry";
    private static final String KEY_INIT_COUNTRY_FLAG = "initCountryFlag";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_MNC = "mnc";
    private static final String KEY_MCC = "mcc";
    private static final String KEY_USER_AGENT = "userAgent";
    private static final String KEY_TERMS_API_VER = "termsApiVer";
    private static final String KEY_POLICY_API_VER = "policyApiVer";
    private static final String KEY_INSTALLED_SDK_API_VERSION = "installedSdkApiVersion";
    private static final String KEY_OCCURRED_KEYSTORE_EXCEPTION = "occurredKeyStoreException";
    private static final String KEY_LAST_ACCESS_COMMUNITY_ID = "lastAccessCommunityId";
    private static final String KEY_REGION_CHANGE_ALERT_SHOWN = "regionChangeAlertShown";
    private static final String KEY_PUSH_REGISTRATION_CONDITIONAL_VALUES = "pushRegistrationConditionalValues";
    private static final String KEY_REQUESTED_PERMISSION_PREFIX = "requestedPermission_";
    private static final String KEY_UI_STYLE_CHANGED_BY_API = "userInterfaceStyleChangedByAPI";
    private static final String KEY_UI_STYLE = "userInterfaceStyle";
    private static final String KEY_SERVICE_CLIENT_ID = "serviceClientId";
    private static final String KEY_SERVICE_TITLE = "serviceTitle";
    private static final String KEY_LOGIN_UI_TYPE = "loginUIType";
    private static final String KEY_NXK_ATL = "nxkATL";
    private static final String KEY_USE_MEMBERSHIPS = "useMemberships";
    private static final String KEY_USE_TPA = "useTPA";
    private static final String KEY_USE_GB_NPSN = "useGbNpsn";
    private static final String KEY_USE_GB_KRPC = "useGbKrpc";
    private static final String KEY_USE_GB_ARENA = "useGbArena";
    private static final String KEY_USE_GB_JPPC = "useGbJppc";
    private static final String KEY_USE_MIMETOR = "useMimetor";
    private static final String KEY_USE_BAN_DIALOG = "useBanDialog";
    private static final String KEY_USE_ARENA_CS_BY_REGION = "useArenaCSByRegion";
    private static final String KEY_USE_PLAY_NOW = "usePlayNow";
    private static final String KEY_NK_MEMBER_ACCESS_CODE = "nkMemberAccessCode";
    private static final String KEY_ENDING_BANNER = "endingBanner";
    private static final String KEY_NOT_SHOW_DATE_FOR_BANNER_PREFIX = "notShowDateForBanner_";
    private static final String KEY_EVE_DOMAIN = "eveDomain";
    private static final String KEY_EVE_GAPI = "eveGApi";
    private static final String KEY_USER_ARENA_REGION = "userArenaRegion";
    private static final String KEY_CACHE_ENTER_TOY_RESULT = "cacheEnterToyResultJsonString";
    private static final String KEY_EXACT_ALARM_CHECKED = "exactAlarmChecked";
    private static final String KEY_IS_INITIALIZED_HAS_PHONE_NUMBER_FLAG = "isInitializedHasPhoneNumberFlag";
    private static final String KEY_PHONE_NUMBER_FLAG_PREFIX = "phoneNumberFlag_";
    private static final String KEY_KAKAO_OPTIONS = "kakaoOptions";
    private static final String KEY_PURCHASE_HISTORIES_PREFIX = "purchaseHistories_";

    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    private final Gson gson = new Gson();

    private NXToyCommonPreferenceController() {
    }

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    @Nullable
    private Context getContext() {
        return NXPApplicationManager.getInstance().getApplicationContext();
    }

    /**
     * @return the preferences file, null while the application context is not known
     */
    @Nullable
    public SharedPreferences getPreference() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // region storage helpers

    @NonNull
    private String getString(@NonNull String key, @NonNull String defaultValue) {
        SharedPreferences preference = getPreference();
        String value = preference == null ? null : preference.getString(key, null);
        return value == null ? defaultValue : value;
    }

    private void putString(@NonNull String key, @Nullable String value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putString(key, value).apply();
        }
    }

    private int getInt(@NonNull String key, int defaultValue) {
        SharedPreferences preference = getPreference();
        return preference == null ? defaultValue : preference.getInt(key, defaultValue);
    }

    private void putInt(@NonNull String key, int value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putInt(key, value).apply();
        }
    }

    private long getLong(@NonNull String key, long defaultValue) {
        SharedPreferences preference = getPreference();
        return preference == null ? defaultValue : preference.getLong(key, defaultValue);
    }

    private void putLong(@NonNull String key, long value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putLong(key, value).apply();
        }
    }

    private boolean getBoolean(@NonNull String key, boolean defaultValue) {
        SharedPreferences preference = getPreference();
        return preference == null ? defaultValue : preference.getBoolean(key, defaultValue);
    }

    private void putBoolean(@NonNull String key, boolean value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putBoolean(key, value).apply();
        }
    }

    private void remove(@NonNull String key) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().remove(key).apply();
        }
    }

    /**
     * A stored id, created (random UUID) and stored on first read.
     */
    @NonNull
    private synchronized String getOrCreateId(@NonNull String key) {
        String value = getString(key, "");
        if (value.isEmpty()) {
            value = UUID.randomUUID().toString();
            putString(key, value);
        }
        return value;
    }

    // endregion

    // region locale and country

    public String getLocale() {
        return getString(KEY_LOCALE, "");
    }

    public void setLocale(String locale) {
        putString(KEY_LOCALE, locale);
    }

    public String getCountry() {
        return getString(KEY_COUNTRY, "");
    }

    public void setCountry(String country) {
        putString(KEY_COUNTRY, country);
    }

    /**
     * The first country the server reported for this install.
     */
    public String getInitialCountry() {
        return getString(KEY_INITIAL_COUNTRY, "");
    }

    public void setInitialCountry(String country) {
        putString(KEY_INITIAL_COUNTRY, country);
    }

    /**
     * The country the server reported last.
     */
    public String getInitCountryFlag() {
        return getString(KEY_INIT_COUNTRY_FLAG, "");
    }

    public void setInitCountryFlag(String country) {
        putString(KEY_INIT_COUNTRY_FLAG, country);
    }

    // endregion

    // region device and app

    public String getUUID() {
        return getOrCreateId(KEY_UUID);
    }

    /**
     * Forgets the stored id; the next getUUID() makes a new one.
     */
    public void deleteUUID() {
        remove(KEY_UUID);
    }

    public String getUUID2() {
        return getOrCreateId(KEY_UUID2);
    }

    /**
     * The same as getUUID2(), for Kotlin's property uuid2.
     */
    public String getUuid2() {
        return getUUID2();
    }

    public String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, "");
    }

    public void setAdvertisingId(String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
    }

    /**
     * @return the stored app id, else the app's package name
     */
    public String getAppId() {
        Context context = getContext();
        return getString(KEY_APP_ID, context == null ? "" : context.getPackageName());
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public String getOs() {
        return "android";
    }

    /**
     * @return the host app's version code, "" when unknown
     */
    public String getAppVersionCode() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public String getCarrierName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the stored mobile network code, "0" when none was stored
     */
    public String getMNC() {
        return getString(KEY_MNC, "0");
    }

    public void setMNC(String mnc) {
        putString(KEY_MNC, mnc);
    }

    /**
     * @return the stored mobile country code, "0" when none was stored
     */
    public String getMCC() {
        return getString(KEY_MCC, "0");
    }

    public void setMCC(String mcc) {
        putString(KEY_MCC, mcc);
    }

    public String getUserAgent() {
        return getString(KEY_USER_AGENT, "");
    }

    public void setUserAgent(String userAgent) {
        putString(KEY_USER_AGENT, userAgent);
    }

    /**
     * @return the Android API level the SDK first ran on in this install
     */
    public int getInstalledSdkApiVersion() {
        int stored = getInt(KEY_INSTALLED_SDK_API_VERSION, 0);
        if (stored == 0) {
            stored = Build.VERSION.SDK_INT;
            putInt(KEY_INSTALLED_SDK_API_VERSION, stored);
        }
        return stored;
    }

    public boolean didOccurredKeyStoreException() {
        return getBoolean(KEY_OCCURRED_KEYSTORE_EXCEPTION, false);
    }

    public void setOccurredKeyStoreException(boolean occurred) {
        putBoolean(KEY_OCCURRED_KEYSTORE_EXCEPTION, occurred);
    }

    // endregion

    // region service info from enterToy

    public int getTermsApiVer() {
        return getInt(KEY_TERMS_API_VER, 0);
    }

    public void setTermsApiVer(int termsApiVer) {
        putInt(KEY_TERMS_API_VER, termsApiVer);
    }

    public int getPolicyApiVer() {
        return getInt(KEY_POLICY_API_VER, 0);
    }

    public void setPolicyApiVer(int policyApiVer) {
        putInt(KEY_POLICY_API_VER, policyApiVer);
    }

    public String getServiceClientId() {
        return getString(KEY_SERVICE_CLIENT_ID, "");
    }

    public void setServiceClientId(String clientId) {
        putString(KEY_SERVICE_CLIENT_ID, clientId);
    }

    public void setServiceTitle(String title) {
        putString(KEY_SERVICE_TITLE, title);
    }

    public void setLoginUIType(int loginUIType) {
        putInt(KEY_LOGIN_UI_TYPE, loginUIType);
    }

    public void setNxkATL(int nxkATL) {
        putInt(KEY_NXK_ATL, nxkATL);
    }

    /**
     * @param useMemberships the login types the service offers, as a JSON array of ints
     */
    public void setUseMemberships(String useMemberships) {
        putString(KEY_USE_MEMBERSHIPS, useMemberships);
    }

    /**
     * @return the login types the service offers (stored by setUseMemberships)
     */
    @NonNull
    public List<Integer> getDefaultLoginTypeList() {
        String json = getString(KEY_USE_MEMBERSHIPS, "");
        if (!json.isEmpty()) {
            try {
                List<Integer> list = gson.fromJson(json, new TypeToken<List<Integer>>() {}.getType());
                if (list != null) {
                    return list;
                }
            } catch (Exception ignored) {
            }
        }
        return new ArrayList<>();
    }

    public void setUseTPA(boolean use) {
        putBoolean(KEY_USE_TPA, use);
    }

    public void setUseGbNpsn(boolean use) {
        putBoolean(KEY_USE_GB_NPSN, use);
    }

    public void setUseGbKrpc(boolean use) {
        putBoolean(KEY_USE_GB_KRPC, use);
    }

    public void setUseGbArena(boolean use) {
        putBoolean(KEY_USE_GB_ARENA, use);
    }

    public void setUseGbJppc(boolean use) {
        putBoolean(KEY_USE_GB_JPPC, use);
    }

    public void setUseMimetor(boolean use) {
        putBoolean(KEY_USE_MIMETOR, use);
    }

    public boolean useBanDialog() {
        return getBoolean(KEY_USE_BAN_DIALOG, false);
    }

    public void setUseBanDialog(boolean use) {
        putBoolean(KEY_USE_BAN_DIALOG, use);
    }

    public boolean getUseArenaCSByRegion() {
        return getBoolean(KEY_USE_ARENA_CS_BY_REGION, false);
    }

    public void setUseArenaCSByRegion(boolean use) {
        putBoolean(KEY_USE_ARENA_CS_BY_REGION, use);
    }

    public void setUsePlayNow(boolean use) {
        putBoolean(KEY_USE_PLAY_NOW, use);
    }

    public String getNkMemberAccessCode() {
        return getString(KEY_NK_MEMBER_ACCESS_CODE, "");
    }

    public void setNkMemberAccessCode(String nkMemberAccessCode) {
        putString(KEY_NK_MEMBER_ACCESS_CODE, nkMemberAccessCode);
    }

    public void setUserArenaRegion(String userArenaRegion) {
        putString(KEY_USER_ARENA_REGION, userArenaRegion);
    }

    public String getEveDomain() {
        return getString(KEY_EVE_DOMAIN, "");
    }

    public void setEveDomain(String eveDomain) {
        putString(KEY_EVE_DOMAIN, eveDomain);
    }

    public String getEveGApi() {
        return getString(KEY_EVE_GAPI, "");
    }

    public void setEveGApi(String eveGApi) {
        putString(KEY_EVE_GAPI, eveGApi);
    }

    public String getCacheEnterToyResultJsonString() {
        return getString(KEY_CACHE_ENTER_TOY_RESULT, "");
    }

    public void setCacheEnterToyResultJsonString(String json) {
        putString(KEY_CACHE_ENTER_TOY_RESULT, json);
    }

    public void removeCacheEnterToyResultJsonString() {
        remove(KEY_CACHE_ENTER_TOY_RESULT);
    }

    // endregion

    // region banners

    /**
     * @return the ending banner as JSON, "" when none
     */
    public String getEndingBanner() {
        return getString(KEY_ENDING_BANNER, "");
    }

    public void setEndingBanner(String endingBannerJson) {
        putString(KEY_ENDING_BANNER, endingBannerJson);
    }

    /**
     * @return the yyyyMMdd date the banner is not to be shown on, "" when none
     */
    public String getNotShowDateForBanner(int sn) {
        return getString(KEY_NOT_SHOW_DATE_FOR_BANNER_PREFIX + sn, "");
    }

    public void setNotShowDateForBanner(int sn, String date) {
        putString(KEY_NOT_SHOW_DATE_FOR_BANNER_PREFIX + sn, date);
    }

    // endregion

    // region community

    public long getLastAccessCommunityId() {
        return getLong(KEY_LAST_ACCESS_COMMUNITY_ID, 0L);
    }

    public void setLastAccessCommunityId(long communityId) {
        putLong(KEY_LAST_ACCESS_COMMUNITY_ID, communityId);
    }

    public void removeLastAccessCommunityId() {
        remove(KEY_LAST_ACCESS_COMMUNITY_ID);
    }

    public boolean isRegionChangeAlertShown() {
        return getBoolean(KEY_REGION_CHANGE_ALERT_SHOWN, false);
    }

    public void setRegionChangeAlertShown() {
        putBoolean(KEY_REGION_CHANGE_ALERT_SHOWN, true);
    }

    public void removeRegionChangeAlertShown() {
        remove(KEY_REGION_CHANGE_ALERT_SHOWN);
    }

    // endregion

    // region push and permissions

    /**
     * @return the values the last push registration was made with, empty when none
     */
    @NonNull
    public HashMap<String, String> getPushRegistrationConditionalValues() {
        String json = getString(KEY_PUSH_REGISTRATION_CONDITIONAL_VALUES, "");
        if (!json.isEmpty()) {
            try {
                HashMap<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
                if (map != null) {
                    return map;
                }
            } catch (Exception ignored) {
            }
        }
        return new HashMap<>();
    }

    public void setPushRegistrationConditionalValues(Map<String, String> values) {
        putString(KEY_PUSH_REGISTRATION_CONDITIONAL_VALUES, gson.toJson(values));
    }

    public void removePushRegistrationConditionalValues() {
        remove(KEY_PUSH_REGISTRATION_CONDITIONAL_VALUES);
    }

    /**
     * Records that these permissions were asked for.
     */
    public void saveRequestedPermissions(String[] permissions) {
        SharedPreferences preference = getPreference();
        if (preference == null || permissions == null) {
            return;
        }
        SharedPreferences.Editor editor = preference.edit();
        for (String permission : permissions) {
            editor.putBoolean(KEY_REQUESTED_PERMISSION_PREFIX + permission, true);
        }
        editor.apply();
    }

    /**
     * @return true while the permission was never asked for (saveRequestedPermissions)
     */
    public boolean isFirstTimeAskingPermission(String permission) {
        return !getBoolean(KEY_REQUESTED_PERMISSION_PREFIX + permission, false);
    }

    public boolean getExactAlarmChecked() {
        return getBoolean(KEY_EXACT_ALARM_CHECKED, false);
    }

    public void setExactAlarmChecked(boolean checked) {
        putBoolean(KEY_EXACT_ALARM_CHECKED, checked);
    }

    // endregion

    // region theme

    public boolean isUserInterfaceStyleChangedByAPI() {
        return getBoolean(KEY_UI_STYLE_CHANGED_BY_API, false);
    }

    public void setUserInterfaceStyleChangedByAPI(boolean changed) {
        putBoolean(KEY_UI_STYLE_CHANGED_BY_API, changed);
    }

    /**
     * @return 0 system, 1 light, 2 dark; -1 when never set
     */
    public int getUserInterfaceStyle() {
        return getInt(KEY_UI_STYLE, -1);
    }

    public void setUserInterfaceStyle(int style) {
        putInt(KEY_UI_STYLE, style);
    }

    // endregion

    // region user flags

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return getBoolean(KEY_IS_INITIALIZED_HAS_PHONE_NUMBER_FLAG, false);
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        putBoolean(KEY_IS_INITIALIZED_HAS_PHONE_NUMBER_FLAG, true);
    }

    /**
     * Records whether the user (guid or device id) has entered a phone number.
     */
    public void setPhoneNumberFlag(String userId, boolean hasPhoneNumber) {
        putBoolean(KEY_PHONE_NUMBER_FLAG_PREFIX + userId, hasPhoneNumber);
    }

    public boolean hasPhoneNumberFlag(String userId) {
        return getBoolean(KEY_PHONE_NUMBER_FLAG_PREFIX + userId, false);
    }

    /**
     * Removes the phone-number flags of all users.
     */
    public void removePhoneNumberFlag() {
        SharedPreferences preference = getPreference();
        if (preference == null) {
            return;
        }
        SharedPreferences.Editor editor = preference.edit();
        for (String key : preference.getAll().keySet()) {
            if (key.startsWith(KEY_PHONE_NUMBER_FLAG_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * @return the Kakao options as JSON, "" when none
     */
    public String getKakaoOptions() {
        return getString(KEY_KAKAO_OPTIONS, "");
    }

    public void setKakaoOptions(String optionsJson) {
        putString(KEY_KAKAO_OPTIONS, optionsJson);
    }

    /**
     * @return how many purchases the user made, as last counted (0 when never counted)
     */
    public int getPurchaseHistories(String userId) {
        return getInt(KEY_PURCHASE_HISTORIES_PREFIX + userId, 0);
    }

    public void setPurchaseHistories(String userId, int count) {
        putInt(KEY_PURCHASE_HISTORIES_PREFIX + userId, count);
    }

    // endregion
}
