/*
 * Describes one HTTP GET or POST call and performs it when invoked, so it can be submitted to an
 * ExecutorService as a Callable. A Builder collects URL, method, body, timeouts and headers, and
 * build copies them into the request. call opens and configures the connection in initConnection,
 * connects, then reads the result in requestPost or requestGet according to method. It returns an
 * NPAResponse holding the status code and a body, or null when no connection is opened or an I/O
 * error occurs, and it disconnects whenever a connection object exists.
 */
package kr.co.callalin.npaccount.stats.analytics.network;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import kr.co.callalin.npaccount.stats.analytics.util.NPAFileManager;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

public class NPARequest implements Callable<NPAResponse> {

    public interface Type {
        String GET = "GET";
        String POST = "POST";
    }

    //NxLog에 접근하기 위해 서버에서 사용하는 key, value
    private static final String SDK_KEY_1 = "sdkkey1";
    private static final String SDK_KEY_1_VALUE = "YOUR_SDK_KEY_1_VALUE";
    private static final String SDK_KEY_2 = "sdkkey2";
    private static final String SDK_KEY_2_VALUE = "YOUR_SDK_KEY_2_VALUE";

    private URL url;
    private String postData;
    private String method;
    private int readTimeout;
    private int connectionTimeout;
    /**
     * Each entry becomes a request header; the field holds the Builder's map reference, not a
     * copy.
     */
    private Map<String, String> apiKey;

    //키 밸류가 1개씩 추가로 생길경우 사용
    private String extraKey;
    private String extraValue;

    /**
     * Returns null when initConnection yields no connection, when an IOException
     * (ProtocolException included) is thrown, or when method is neither GET nor POST.
     */
    @Override
    public NPAResponse call() {

        NPAResponse response = null;
        HttpURLConnection urlConnection = null;

        try {

            urlConnection = initConnection();
            if (urlConnection == null) {
                return null;
            }

            urlConnection.connect();

            if (this.method.equals(Type.POST)) {
                response = requestPost(urlConnection);
            } else if (this.method.equals(Type.GET)) {
                response = requestGet(urlConnection);
            }

        } catch (ProtocolException e) {
            NPALogger.e("NPARequest.call(), ProtocolException : " + e.getMessage());
        } catch (IOException e) {
            NPALogger.e("NPARequest.call(), IOException : " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Returns null only when openConnection throws; if a later setter throws, the error is logged
     * but the partly configured connection is still returned.
     */
    public HttpURLConnection initConnection() {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            //Request Header에 입력될 key, value를 넣는다.
            urlConnection.setRequestProperty("Content-type", "application/x-ndjson; charset=utf-8");
            urlConnection.setRequestMethod(this.method);
            urlConnection.setReadTimeout(this.readTimeout);
            urlConnection.setConnectTimeout(this.connectionTimeout);
        } catch (IOException e) {
            NPALogger.e("HttpURLConnection IOException : " + e.getMessage());
        }
        if (urlConnection == null) {
            return null;
        }

        // POST needs doOutput so a body can be written; a chunk length of 0 selects the default
        // chunk size, letting the body stream without a known length.
        if (this.method.equals(Type.POST)) {
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
        }

        // These headers are set after Content-type, so an entry of the same name replaces it; the
        // extra header is set last and likewise overrides an apiKey entry with its name.
        Iterator<Map.Entry<String, String>> iterator = this.apiKey.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        if (extraKey != null) {
            urlConnection.setRequestProperty(extraKey, extraValue);
        }
        return urlConnection;
    }

    /**
     * Writing and flushing must come before getResponseCode, because asking for the code completes
     * the request and the body has to be in the stream by then.
     */
    public NPAResponse requestPost(HttpURLConnection urlConnection) throws IOException {

        NPAResponse response = null;
        StringBuilder responseBody = new StringBuilder();

        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

        //로그 데이터 전송
        writer.write(this.postData);
        writer.flush();

        // 결과 코드가 200이 아니면 오류
        int responseCode = urlConnection.getResponseCode();
        InputStream errStream = null;
        BufferedReader br = null;

        // The body is read only for non-200 answers, from the error stream, so a 200 answer gets a
        // null body. Lines are joined without separators: an error body of "bad" and "key" on two
        // lines becomes "badkey", and an empty one becomes null.
        if (responseCode != 200) {
            errStream = urlConnection.getErrorStream();
        }
        if (errStream != null) {
            String line;
            br = new BufferedReader(new InputStreamReader(errStream));
            while ((line = br.readLine()) != null) {
                responseBody.append(line);
            }
        }

        //스트림 종료
        NPAFileManager.close(errStream);
        NPAFileManager.close(br);
        NPAFileManager.close(writer);

        response = new NPAResponse(responseCode, !responseBody.toString().equals("") ? responseBody.toString() : null);
        return response;
    }

    /**
     * Reads only the first line of the body, from the input stream on 200 and from the error
     * stream otherwise; the body is null when that stream is null or empty.
     */
    public NPAResponse requestGet(HttpURLConnection urlConnection) throws IOException {

        NPAResponse response = null;

        InputStream stream = null;
        BufferedReader br = null;
        String responseBody = null;

        int responseCode = urlConnection.getResponseCode();
        if (responseCode == 200) {
            stream = urlConnection.getInputStream();
        } else {
            stream = urlConnection.getErrorStream();
        }

        if (stream != null) {
            br = new BufferedReader(new InputStreamReader(stream));
            responseBody = br.readLine();
        }

        //스트림 종료
        NPAFileManager.close(stream);
        NPAFileManager.close(br);

        response = new NPAResponse(responseCode, responseBody);

        return response;
    }

    private NPARequest(Builder builder) {
        url = builder.url;
        postData = builder.postData;
        method = builder.method;
        readTimeout = builder.readTimeout;
        connectionTimeout = builder.connectionTimeout;
        apiKey = builder.apiKey;

        extraKey = builder.extraKey;
        extraValue = builder.extraValue;
    }

    public static class Builder {
        private URL url;
        private String postData;
        /**
         * Unless changed, a request is a GET with 30000 ms read and connect timeouts carrying the
         * two SDK headers; post switches the method to POST.
         */
        private String method = Type.GET;
        private int readTimeout = NPANetwork.TIME_OUT;
        private int connectionTimeout = NPANetwork.TIME_OUT;


        private String extraKey;
        private String extraValue;

        /**
         * apiKey(map) replaces this whole map, so the two default headers are dropped unless the
         * caller's map contains them.
         */
        private Map<String, String> apiKey = new HashMap<String, String>() {
            {
                put(SDK_KEY_1, SDK_KEY_1_VALUE);
                put(SDK_KEY_2, SDK_KEY_2_VALUE);
            }
        };

        /**
         * A malformed string throws here, while the request is being built, rather than later in
         * call.
         */
        public Builder url(final String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder post(String postData) {
            this.postData = postData;
            this.method = Type.POST;
            return this;
        }

        public Builder apiKey(HashMap<String, String> apiKey) {
            // A null argument keeps the current map, by default the two SDK headers.
            if (apiKey != null)
                this.apiKey = apiKey;
            return this;
        }

        /**
         * 키 밸류가 1개씩 추가로 생길경우 사용
         */
        public Builder extraHeader(String key, String value) {
            // Holds a single extra header: a second call replaces the first, and a null key means
            // no extra header is sent.
            this.extraKey = key;
            this.extraValue = value;
            return this;
        }

        /**
         * The private constructor copies each builder field once, so later builder changes do not
         * reach the built request, except through the apiKey map, which both share.
         */
        public NPARequest build() {
            return new NPARequest(this);
        }
    }
}
