/*
 * Bridges the verification web page to native code. The page calls successInsignService or
 * failInsignService with base64-encoded JSON, and the bridge decodes it, answers the page's
 * callback function and forwards the result to interfaceCallback. The expected payload is an
 * object whose parameter field holds callback, featureType and result. Each helper re-serializes
 * or re-parses parameter to reach one field, and returns an empty string when a level is not a
 * JSON object. Replies to the page are built by makeJavaScript as a base64 argument to the named
 * callback and run through the dialog.
 */
package com.callalin.platform.ui.auth.iiv;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;
import com.callalin.platform.ui.web.NUIWebDialog;

import java.util.HashMap;
import java.util.Map;

public class NXPInsignIdentityVerificationInterface implements NUIWebJavascriptInterface {
    /**
     * Name that getName reports for this bridge.
     */
    private static final String NAME = "ToyNative";

    private static final String FEATURE_TYPE = "featureType";
    private static final String PARAMETER = "parameter"; // 파라메터
    private static final String RESULT = "result"; // 결과값
    private static final String CALLBACK = "callback"; // 콜백

    /**
     * Dialog used to run replies in the same page that called the bridge.
     */
    private final NUIWebDialog webDialog;                      // IIV페이지 WebDialog
    private final Context localizedContext;
    public InsignIdentityVerificationInterfaceCallback interfaceCallback; // IIV결과 콜백

    public NXPInsignIdentityVerificationInterface(@NonNull Activity activity,
                                                  @NonNull NUIWebDialog dialog,
                                                  @NonNull InsignIdentityVerificationInterfaceCallback callback) {
        this.webDialog = dialog;
        this.interfaceCallback = callback;
        this.localizedContext = NUILocaleManager.localizedContext(activity.getApplicationContext());
    }

    /**
     * Builds the reply sent to the page; both entry points send code 0 with empty texts, giving
     * errorCode 0, errorText "" and errorDetail "" before JSON encoding.
     */
    @NonNull
    private Map<String, Object> createResponse(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        final Map<String, Object> response = new HashMap<>();

        response.put("errorCode", errorCode);
        response.put("errorText", errorText);
        response.put("errorDetail", errorDetail);

        return response;
    }

    @NonNull
    private String makeJavaScript(final String callback,
                                  final String value) {
        // No script can be built without a callback name; both callers already skip the call when
        // the name is empty.
        if (NXStringUtil.isNullOrEmpty(callback)) {
            return "";
        }

        // Example: callback onDone with a JSON value gives javascript:onDone('<base64 of the
        // JSON>'). NO_WRAP keeps the encoding on one line, and base64 uses only letters, digits,
        // +, / and =, so it fits in the single-quoted literal without escaping.
        return new StringBuilder()
                .append("javascript:")
                .append(callback)
                .append("('")
                .append(NXStringUtil.base64EncodeStr(value, Base64.NO_WRAP))
                .append("');")
                .toString();
    }

    /**
     * 웹에서 전달한 json에서 parameter 필드 Json 스트링 추출
     *
     * @param jsonStr 웹에서 전달한 base64 인코딩된 json 스트링
     * @return parameter 필드
     */
    private String getParameterString(final String jsonStr) {
        // The incoming data is base64 text, and the decoded JSON is logged in full before it is
        // parsed.
        final String decodedData = NXStringUtil.base64DecodeStr(jsonStr, Base64.NO_WRAP);
        ToyLog.dd("[IIV] parseJavaScriptData. decodedData: " + decodedData);

        final JsonObject rootObject = NXJsonUtil.fromJsonString(decodedData);
        // Data that does not parse as a JSON object gives an empty string instead of a parameter
        // string.
        if (rootObject == null) {
            return "";
        }

        final JsonElement parameterElement = rootObject.get(PARAMETER);

        // The parameter element is re-serialized so that each field helper can parse it on its
        // own.
        return NXJsonUtil.toDefaultJsonString(parameterElement);
    }

    /**
     * parameter Json 스트링에서 result 필드 Json 스트링 추출
     *
     * @param parameterString parameter Json 스트링
     * @return result 필드의 Json string
     */
    private String getResultString(final String parameterString) {
        // Reads result from the already extracted parameter string, not from the raw page data.
        final JsonObject rootObject = NXJsonUtil.fromJsonString(parameterString);
        if (rootObject == null) {
            return "";
        }

        final JsonElement element = rootObject.get(RESULT);

        return NXJsonUtil.toDefaultJsonString(element);
    }

    /**
     * 웹에서 전달한 json에서 featuretype 필드 값.
     *
     * @param jsonStr 웹에서 전달한 json 스트링
     * @return featureType 필드 값
     */
    private String getFeatureType(final String jsonStr) {
        // Unlike the other field helpers, this one takes the raw base64 data and extracts
        // parameter itself.
        final String parameterString = getParameterString(jsonStr);
        final JsonObject parameterObject = NXJsonUtil.fromJsonString(parameterString);
        if (parameterObject == null) {
            return "";
        }

        return NXJsonUtil.getStringFromJsonObject(parameterObject, FEATURE_TYPE);
    }

    /**
     * parameter에서 callback 필드 추출
     *
     * @param parameterString parameter Json 스트링
     * @return callback 필드 값
     */
    private String getCallbackString(final String parameterString) {
        final JsonObject parameterObject = NXJsonUtil.fromJsonString(parameterString);
        if (parameterObject == null) {
            return "";
        }
        return NXJsonUtil.getStringFromJsonObject(parameterObject, CALLBACK);
    }

    /**
     * IIV 성공 시 웹에서 호출. 웹 콜백에 응답하고 iivKey를 전달한다.
     *
     * @param jsData 웹에서 네이티브에 전달한 Json
     */
    @JavascriptInterface
    public void successInsignService(String jsData) {
        ToyLog.dd("[IIV] onComplete");
        // The page's callback is answered first, and only then is the native result forwarded.
        final String parameterString = getParameterString(jsData);
        final String callbackString = getCallbackString(parameterString);
        if (NXStringUtil.isNotEmpty(callbackString)) {
            Map<String, Object> resultMap = createResponse(0, "", "");

            String scriptString = makeJavaScript(callbackString, NXJsonUtil.toJsonString(resultMap));
            webDialog.evaluateJavascript(scriptString);
        }

        // If result is not a JSON object, interfaceCallback is not called, so the outer flow gets
        // no success from this call.
        final JsonObject resultObject = NXJsonUtil.fromJsonString(getResultString(parameterString));
        if (resultObject != null) {
            // Only iivKey is taken from result; any other result fields are ignored.
            final String token = NXJsonUtil.getStringFromJsonObject(resultObject, "iivKey");
            interfaceCallback.onSuccess(token);
        }
    }

    @JavascriptInterface
    public void failInsignService(String jsData) {
        ToyLog.d("[IIV] Fail");
        final String parameterString = getParameterString(jsData);
        final String callbackString = getCallbackString(parameterString);
        if (NXStringUtil.isNotEmpty(callbackString)) {
            // The failure path also answers the page with code 0; the page's own error goes only
            // to native code.
            Map<String, Object> resultMap = createResponse(0, "", "");

            String scriptString = makeJavaScript(callbackString, NXJsonUtil.toJsonString(resultMap));
            webDialog.evaluateJavascript(scriptString);
        }

        final JsonObject resultObject = NXJsonUtil.fromJsonString(getResultString(parameterString));
        if (resultObject != null) {
            // The code, name and message from result become the native failure, which the outer
            // class turns into an NXToyResult.
            final int errCode = NXJsonUtil.getIntFromJsonObject(resultObject, "code");
            final String errName = NXJsonUtil.getStringFromJsonObject(resultObject, "name");
            final String errMessage = NXJsonUtil.getStringFromJsonObject(resultObject, "message");
            interfaceCallback.onFail(errCode, errName, errMessage);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The verification class implements this by sending both methods into its dispatch methods,
     * which clear its callbacks and dismiss the dialog.
     */
    public interface InsignIdentityVerificationInterfaceCallback {
        void onSuccess(String iivKey);
        void onFail(int errorCode, String errorName, String errorTextFormat);
    }
}
