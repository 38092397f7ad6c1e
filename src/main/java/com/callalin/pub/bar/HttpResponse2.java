package com.callalin.pub.bar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the patch servers. A request that could not be sent has status -1 and the failure as its message.
 */
final class HttpResponse2 {
    private final int statusCode;
    private final String message;
    private final String body;

    HttpResponse2(int statusCode, String message, String body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }

    int getStatusCode() {
        return statusCode;
    }

    String getMessage() {
        return message;
    }

    /**
     * The body as a JSON object; null when it is none.
     */
    JSONObject getJson() {
        if (body == null || body.isEmpty()) return null;
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
