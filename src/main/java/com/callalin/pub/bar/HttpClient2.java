package com.callalin.pub.bar;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The patch servers' HTTP client. Every request runs in turn on the library's one worker thread, and its callback
 * is called there. A URL is reached as itself or, with the app's meta-data "pub.bar.host" set, as
 * "<host>/<its host><its path>".
 */
final class HttpClient2 {
    enum HttpMethod2 { GET, POST }

    interface HttpCallback {
        void onResponse(HttpResponse2 response);
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pub.bar");
        thread.setDaemon(true);
        return thread;
    });

    private HttpClient2() {
    }

    static void execute(Context context, PatchRequest<?> request) {
        WORKER.execute(() -> request.getCallback().onResponse(
                send(context, request.getMethod(), request.getUrl(), request.getBody(context), null)));
    }

    static void request(Context context, HttpMethod2 method, String url, JSONObject body, HttpCallback callback) {
        WORKER.execute(() -> callback.onResponse(send(context, method, url, body, null)));
    }

    /**
     * Runs work of the library on its worker thread, after the requests before it.
     */
    static void run(Runnable work) {
        WORKER.execute(work);
    }

    /**
     * Sends the request and waits for the answer. With a file to fill, the answer's body goes into it, from where it
     * ends (a download that was cut off goes on); otherwise the body is the answer's text.
     */
    static HttpResponse2 send(Context context, HttpMethod2 method, String url, JSONObject body, File fill) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reached(context, url)).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            long have = fill != null && fill.isFile() ? fill.length() : 0;
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (status >= 400) return new HttpResponse2(status, message, null);
            try (InputStream in = connection.getInputStream()) {
                if (fill == null) return new HttpResponse2(status, message, new String(readAll(in), StandardCharsets.UTF_8));
                fill.getParentFile().mkdirs();
                // 206: the rest of the file follows; 200: the whole file, in place of what was there
                try (OutputStream out = new FileOutputStream(fill, status == HttpURLConnection.HTTP_PARTIAL)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                return new HttpResponse2(status, message, null);
            }
        } catch (IOException e) {
            return new HttpResponse2(-1, String.valueOf(e), null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String reached(Context context, String url) {
        Bundle metaData = context.getApplicationInfo().metaData;
        String host = metaData == null ? null : metaData.getString("pub.bar.host");
        int hostStart = url.indexOf("://");
        return host == null || host.isEmpty() || hostStart < 0 ? url : host + "/" + url.substring(hostStart + 3);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) all.write(buffer, 0, n);
        return all.toByteArray();
    }
}
