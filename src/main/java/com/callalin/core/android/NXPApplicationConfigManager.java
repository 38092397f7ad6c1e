package com.callalin.core.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the SDK's settings from the host app's manifest meta-data ("npaccount.<name>", server URLs
 * as "npaccount.server.<ServerType>"). A server that is not set gets a placeholder address for the
 * configured environment.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    private static final String KEY_PREFIX = "npaccount.";
    private static final String SERVER_KEY_PREFIX = "npaccount.server.";

    private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();

    @Nullable
    private volatile Bundle metaData;

    private NXPApplicationConfigManager() {
    }

    /**
     * Loads the settings from the application context on first use, when that is known.
     */
    public static NXPApplicationConfigManager getInstance() {
        if (instance.metaData == null) {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            if (context != null) {
                instance.load(context);
            }
        }
        return instance;
    }

    /**
     * @param throwIfNotInitialized when true, throws IllegalStateException while the settings
     *                              could not be loaded yet
     */
    public static NXPApplicationConfigManager getInstance(boolean throwIfNotInitialized) {
        NXPApplicationConfigManager manager = getInstance();
        if (throwIfNotInitialized && manager.metaData == null) {
            throw new IllegalStateException("NXPApplicationConfigManager is not initialized.");
        }
        return manager;
    }

    /**
     * (Re)loads the settings from the application manager's context.
     */
    public void initialize(@NonNull NXPApplicationManager applicationManager) {
        Context context = applicationManager.getApplicationContext();
        if (context != null) {
            load(context);
        }
    }

    private void load(@NonNull Context context) {
        Bundle loaded = context.getApplicationInfo().metaData;
        if (loaded == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                loaded = info.metaData;
            } catch (Exception ignored) {
            }
        }
        metaData = loaded != null ? loaded : new Bundle();
    }

    @NonNull
    private String getString(@NonNull String name, @NonNull String defaultValue) {
        Bundle data = metaData;
        if (data == null) {
            return defaultValue;
        }
        Object value = data.get(KEY_PREFIX + name);
        return value == null ? defaultValue : String.valueOf(value);
    }

    private boolean getBoolean(@NonNull String name, boolean defaultValue) {
        Bundle data = metaData;
        if (data == null) {
            return defaultValue;
        }
        Object value = data.get(KEY_PREFIX + name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A comma-separated value as an array; null when not set.
     */
    @Nullable
    private String[] getStringArray(@NonNull String name) {
        String value = getString(name, "");
        if (value.isEmpty()) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (String item : value.split(",")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                items.add(trimmed);
            }
        }
        return items.toArray(new String[0]);
    }

    @Override
    public String getServiceId() {
        return getString("serviceId", "");
    }

    @Override
    public String getClientId() {
        return getString("clientId", "");
    }

    @Override
    public String getStoreType() {
        return getString("storeType", "");
    }

    /**
     * @return the configured environment, Live when not set or unknown
     */
    @Override
    public ServerEnvironment getServerEnvironment() {
        String value = getString("serverEnvironment", "");
        for (ServerEnvironment environment : ServerEnvironment.values()) {
            if (environment.name().equalsIgnoreCase(value)) {
                return environment;
            }
        }
        return ServerEnvironment.Live;
    }

    /**
     * @return the URL set as "npaccount.server.<type>", else "https://<type>.<environment>.example"
     */
    @Override
    public String getServerURL(ServerType serverType) {
        Bundle data = metaData;
        Object value = data == null ? null : data.get(SERVER_KEY_PREFIX + serverType.name());
        if (value != null && !String.valueOf(value).isEmpty()) {
            return String.valueOf(value);
        }
        return "https://" + serverType.name().toLowerCase(Locale.ROOT) + "."
                + getServerEnvironment().name().toLowerCase(Locale.ROOT) + ".example";
    }

    public String getAnalyticsServiceID() {
        return getString("analyticsServiceID", "");
    }

    public String getAnalyticsRegionHost() {
        return getString("analyticsRegionHost", "");
    }

    public String getAnalyticsCustomConfig() {
        return getString("analyticsCustomConfig", "");
    }

    @Nullable
    public String[] getNxLogFieldFilterTypeExclude() {
        return getStringArray("nxLogFieldFilterTypeExclude");
    }

    @Nullable
    public String[] getNxLogFieldFilterTypeHashing() {
        return getStringArray("nxLogFieldFilterTypeHashing");
    }

    @Nullable
    public String[] getNxLogFieldFilterTypeMasking() {
        return getStringArray("nxLogFieldFilterTypeMasking");
    }

    public String getBoaraSenderIdPrefix() {
        return getString("boaraSenderIdPrefix", "");
    }

    public String getBoaraApiKey() {
        return getString("boaraApiKey", "");
    }

    public String getBeanfunClientId() {
        return getString("beanfunClientId", "");
    }

    public String getBeanfunGameName() {
        return getString("beanfunGameName", "");
    }

    public String getNaverOAuthClientId() {
        return getString("naverOAuthClientId", "");
    }

    public String getNaverOAuthClientSecret() {
        return getString("naverOAuthClientSecret", "");
    }

    /**
     * The base URL the OAuth providers' own hosts are reached under ("<oauthHost>/<provider host>/<path>"), for
     * an identity server standing in for them; "" (not set): the providers' own hosts.
     */
    public String getOAuthHost() {
        return getString("oauthHost", "");
    }

    public String getNaverOAuthClientName() {
        return getString("naverOAuthClientName", "");
    }

    public String getLineLoginChannelId() {
        return getString("lineLoginChannelId", "");
    }

    public String getGoogleClientId() {
        return getString("googleClientId", "");
    }

    public String getGoogleRedirectUrl() {
        return getString("googleRedirectUrl", "");
    }

    public String getGoogleGameAppId() {
        return getString("googleGameAppId", "");
    }

    @Nullable
    public String getNotificationGroupSummary() {
        String summary = getString("notificationGroupSummary", "");
        return summary.isEmpty() ? null : summary;
    }

    /**
     * @return the configured company name, else defaultValue
     */
    public String getCompanyName(String defaultValue) {
        String name = getString("companyName", "");
        return name.isEmpty() ? defaultValue : name;
    }

    public boolean getLoginHistoryButtonRightAlignEnabled() {
        return getBoolean("loginHistoryButtonRightAlignEnabled", false);
    }

    public boolean getWebViewTimerEnabled() {
        return getBoolean("webViewTimerEnabled", false);
    }

    public boolean getDeleteUserOnInitialize() {
        return getBoolean("deleteUserOnInitialize", false);
    }

    public boolean getNexonAccountWithdrawalEnabled() {
        return getBoolean("nexonAccountWithdrawalEnabled", false);
    }

    public boolean getNexonEventKeysDebugMode() {
        return getBoolean("nexonEventKeysDebugMode", false);
    }
}
