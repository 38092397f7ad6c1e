/*
 * Builds requests for the Bolt server. The constructor takes its base URL from the Bolt entry of
 * the application config and then builds the message headers. These headers carry device and app
 * identifiers read from preferences. They also carry an npparams bag serialized to JSON, encrypted
 * with encryptType keyed by the credential's npsn, and hex-encoded. setMessageBody encrypts
 * request bodies the same way. updateNpToken swaps in a new credential and rebuilds every header
 * so the token inside npparams follows it; decryptType is only stored and returned for callers.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

import com.callalin.core.NXToyVersion;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPDevice;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.games.Games;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";

    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";

    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String MARKET_TYPE_HEADER_FIELD_NAME = "mk";

    /**
     * Not final because updateNpToken replaces it with a new credential carrying the fresh token.
     */
    @NonNull
    private NXPAuthRequestCredential authRequestCredential;

    private final NXToyCryptoType encryptType;
    private final NXToyCryptoType decryptType;


    private static final String DEVICE_COUNTRY_HEADER_FIELD_NAME = "deviceCountry";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String INITIAL_COUNTRY_HEADER_FIELD_NAME = "initialCountry";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String X_TOY_SERVICE_ID_HEADER_FIELD_NAME = "x-toy-service-id";
    private static final String GAME_SERVER_CODE = "x-game-server-code";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    private static final String APP_SET_ID_SCOPE_HEADER_FIELD_NAME = "appset-scope";
    private static final String APP_SET_ID_HEADER_FIELD_NAME = "appset-id";

    /**
     * HMAC-SHA256 key used to hash the advertising id before it is sent in the gaid header.
     */
    private static final String GAID_ENCODING_KEY = "GAID_ENCODING_KEY_PLACEHOLDER";

    public NXToyBoltRequest(@NonNull NXPAuthRequestCredential authRequestCredential, NXToyCryptoType encryptType, NXToyCryptoType decryptType) {
        this.authRequestCredential = authRequestCredential;
        this.encryptType = encryptType;
        this.decryptType = decryptType;

        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));
        setRequestHeader();
    }

    /**
     * Builds a fresh map on each call and hands it to putMessageHeader. That is how updateNpToken
     * refreshes both the npToken in npparams and the other values read from preferences.
     */
    private void setRequestHeader() {
        Map<String, String> headers = new HashMap<>();

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        // Values are Objects, so each keeps the type its getter returns when serialized to JSON.
        // The raw advertising id travels here, inside the encrypted bag, while the gaid header
        // carries only its hash.
        Map<String, Object> npparams = new HashMap<>();
        npparams.put(SDK_VERSION_HEADER_FIELD_NAME, NXToyVersion.VERSION);
        npparams.put(OS_TYPE_HEADER_FIELD_NAME, preferenceController.getOs());
        npparams.put(SERVICE_ID_HEADER_FIELD_NAME, serviceId);
        npparams.put(NPTOKEN_HEADER_FIELD_NAME, authRequestCredential.getNpToken());
        npparams.put(APP_VERSION_CODE_HEADER_FILED_NAME, preferenceController.getAppVersionCode());
        npparams.put(APP_ID_HEADER_FIELD_NAME, preferenceController.getAppId());
        npparams.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npparams.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, preferenceController.getAdvertisingId());
        npparams.put(MNC_HEADER_FIELD_NAME, preferenceController.getMNC());
        npparams.put(MCC_HEADER_FIELD_NAME, preferenceController.getMCC());
        npparams.put(MODEL_HEADER_FIELD_NAME, preferenceController.getDeviceModel());
        npparams.put(CARRIER_NAME_HEADER_FIELD_NAME, preferenceController.getCarrierName());
        npparams.put(MARKET_TYPE_HEADER_FIELD_NAME, NXPApplicationConfigManager.getInstance().getStoreType());

        String npparamsJsonString = NXJsonUtil.toJsonString(npparams);

        try {
            NXCrypto encryption = new NXCrypto();
            // The key is the npsn, the same value getCryptoKey returns for body encryption.
            byte[] encryptedNpParams = encryption.encrypt(npparamsJsonString.getBytes(), encryptType, authRequestCredential.getNpsn());
            headers.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(encryptedNpParams));

        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        // Sent as plain decimal beside the params encrypted with it, e.g. npsn 12345 becomes the
        // header value "12345".
        headers.put(NPSN_HEADER_FIELD_NAME, Long.toString(authRequestCredential.getNpsn()));

        headers.put(X_TOY_SERVICE_ID_HEADER_FIELD_NAME, serviceId);
        headers.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, preferenceController.getLocale());
        headers.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, preferenceController.getCountry());
        headers.put(INITIAL_COUNTRY_HEADER_FIELD_NAME, preferenceController.getInitialCountry());
        // Comes from the JVM default locale, separate from the preference-based country headers
        // above.
        headers.put(DEVICE_COUNTRY_HEADER_FIELD_NAME, Locale.getDefault().getCountry());
        headers.put(UUID_HEADER_FIELD_NAME, preferenceController.getUUID());
        headers.put(UUID2_HEADER_FIELD_NAME, preferenceController.getUUID2());
        headers.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
        headers.put(GAME_SERVER_CODE, Games.getInstance().getGameServerCode());

        // An empty advertising id skips hashing and is sent as an empty gaid header. If hashing
        // throws, the error is logged and encodedAdId keeps the value read from preferences.
        String encodedAdId = preferenceController.getAdvertisingId();
        if (!encodedAdId.isEmpty()) {
            try {
                encodedAdId = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, encodedAdId);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        headers.put(GAID_HEADER_FIELD_NAME, encodedAdId);

        // The int scope is sent as its decimal string.
        headers.put(APP_SET_ID_SCOPE_HEADER_FIELD_NAME, Integer.toString(NXPDevice.getInstance().getAppSetIdScope()));
        headers.put(APP_SET_ID_HEADER_FIELD_NAME, NXPDevice.getInstance().getAppSetId());

        super.putMessageHeader(headers);
    }

    @NonNull
    public NXPAuthRequestCredential getAuthRequestCredential() {
        return authRequestCredential;
    }

    /**
     * The npsn doubles as the encryption key for both the npparams header and the message body.
     */
    public long getCryptoKey() {
        return authRequestCredential.getNpsn();
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public NXToyCryptoType getEncryptType() {
        return encryptType;
    }

    /**
     * Maps a null token to an empty string so callers never receive null.
     */
    public String getNpToken() {
        String npToken = authRequestCredential.getNpToken();
        return (npToken == null) ? "" : npToken;
    }

    /**
     * The map is logged in plain form, serialized to JSON, and encrypted with encryptType and the
     * npsn. Unlike in setRequestHeader there is no catch, so any exception from encrypt reaches
     * the caller.
     */
    protected void setMessageBody(Map<String, Object> plainMessageBody) {
        ToyLog.dd(getClass().getSimpleName() + " request plainMessageBody:" + plainMessageBody);
        String wsRequestMapStr = NXJsonUtil.toJsonString(plainMessageBody);

        NXCrypto encrypted = new NXCrypto();
        byte[] encryptedBody = encrypted.encrypt(wsRequestMapStr.getBytes(), this.encryptType, getCryptoKey());
        super.setMessageBody(encryptedBody);
    }

    /**
     * Keeps the existing guid and pairs it with the new token.
     */
    public void updateNpToken(@NonNull String npToken) {
        authRequestCredential = new NXPAuthRequestCredential(authRequestCredential.getGuid(), npToken);
        setRequestHeader(); // 변경된 토큰으로 헤더 갱신
    }
}
