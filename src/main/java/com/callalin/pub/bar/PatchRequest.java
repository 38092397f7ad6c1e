/*
 * Describes one HTTP call to the patch service: the URL is derived from the endpoint at
 * construction, and HttpClient2.execute reads the method, URL, body and callback from this object.
 * Bodies are JSON built from device and config values, with VersionBody adding the installed build
 * and patch data. Body building is refused on the main thread.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

class PatchRequest<T extends PatchRequest.BaseBody> {
    private HttpClient2.HttpCallback callback;
    private String url;
    private HttpClient2.HttpMethod2 method;
    private T body;

    /**
     * The URL is fixed here, so config or build values read by buildUrl are captured at
     * construction.
     */
    PatchRequest(Context context, ServiceName serviceName, UrlPart endPoint, HttpClient2.HttpMethod2 method, T body, HttpClient2.HttpCallback callback) {
        this.url = buildUrl(context, serviceName, endPoint);
        this.method = method;
        this.body = body;
        this.callback = callback;
    }

    private String buildUrl(Context context, ServiceName serviceName, UrlPart endPoint) {
        String url;

        if (Endpoint.STATIC_VERSION_CEHCK == endPoint) {
            url = String.format("%s://%s/%s/%s/%s", "https", "static.patch.example", NXPatcher.getConfig().getAppId(), DeviceInfo.getBuildNumber(context), endPoint);
        }
        else if (Endpoint.GROUP == endPoint) {
            url = String.format("%s://%s/%s/%s", "https", "static.patch.example", NXPatcher.getConfig().getAppId(), endPoint);
        }
        else if (Endpoint.SDK_CONFIG == endPoint) {
            url = String.format("%s://%s/%s/%s", "https", "static.patch.example", NXPatcher.getConfig().getAppId(), endPoint);
        }
        else {
            url = String.format("%s://%s/%s/%s/%s", "https", "api.patch.example", serviceName.getPath(), "v1.1", endPoint);
        }

        return url;
    }

    HttpClient2.HttpCallback getCallback() {
        return callback;
    }

    /**
     * Hands this request to HttpClient2, which invokes the stored callback with the response.
     */
    void send(Context context) {
        HttpClient2.execute(context, this);
    }

    HttpClient2.HttpMethod2 getMethod() {
        return method;
    }

    /**
     * Returns null on the main thread or when no body was given; otherwise builds a fresh JSON
     * object on each call.
     */
    JSONObject getBody(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log2.warn("Request to get body must not be called from main thread");
            return null;
        }

        if (body == null) {
            return null;
        }

        return body.buildBody(context);
    }

    String getUrl() {
        return url;
    }

    /**
     * Sends only the common fields.
     */
    static class DefaultBody extends BaseBody { }

    static class VersionBody extends BaseBody {
        @Override
        JSONObject buildBody(Context context) {
            JSONObject body = super.buildBody(context);
            if (body != null) {
                try {
                    body.put("curr_build_version", DeviceInfo.getBuildVersion(context));
                    body.put("curr_build_number", DeviceInfo.getBuildNumber(context));
                    // Reports the installed patch version of the "default" group only.
                    body.put("curr_patch_version", DeviceInfo.getPatchVersion(context, "default"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return body;
        }
    }

    /**
     * Builds the common fields; a JSONException is logged and the partly filled object is still
     * returned.
     */
    abstract static class BaseBody {
        protected BaseBody() { }

        JSONObject buildBody(Context context) {
            JSONObject body = new JSONObject();

            try {
                String gameId = NXPatcher.getConfig().getAppId();
                // Falls back to the package name when the config has no app id.
                body.put("market_game_id", gameId == null ? DeviceInfo.getPackageName(context) : gameId);
                body.put("language", DeviceInfo.getLanguage());
                body.put("advertising_id", DeviceInfo.getAdvertisingId(context));
                body.put("market_code", DeviceInfo.getMarketCode(context));
                body.put("country", DeviceInfo.getCountry());
                body.put("sdk_version", DeviceInfo.getSdkVersion());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }
    }
}
