/*
 * Sends log data over HTTP and fetches log information through one shared single-thread executor.
 * getLogInfo and postNxLog build a request and pass it to getResponse, which submits it to the
 * executor and blocks until the worker returns an NPAResponse. postNxLogToAsync instead queues a
 * task that runs the request on the worker and only logs the outcome. Because the pool has one
 * thread, submitted requests run one at a time in submission order. initialize must be called
 * before any method that touches executorService, since that field stays null until then.
 */
package kr.co.callalin.npaccount.stats.analytics.network;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.co.callalin.npaccount.stats.analytics.network.request.NPARequestGet;
import kr.co.callalin.npaccount.stats.analytics.network.request.NPARequestPost;
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;
import kr.co.callalin.npaccount.stats.analytics.util.NPAStringUtil;

public enum NPANetwork {

    INSTANCE;

    public static NPANetwork getInstance() {
        return INSTANCE;
    }

    /**
     * Thirty seconds in milliseconds (1000 * 30 = 30000); it appears in the failure log here and
     * is the default read and connect timeout of NPARequest.Builder.
     */
    public static final int TIME_OUT = 1000 * 30;

    private ExecutorService executorService;

    /**
     * Keeps initialize to a single pool: later calls see true and keep the first executor, and
     * synchronized stops two threads from both seeing false.
     */
    private boolean initFlag;

    public synchronized void initialize(){
        if(!initFlag){
            executorService = Executors.newFixedThreadPool(1);
            initFlag = true;
        }
    }

    public NPAResponse getLogInfo(final String url) {
        return getLogInfo(url, null, null);
    }

    public NPAResponse getLogInfo(final String url, final String apikey, final String apiValue) {
        return getLogInfo(url, apikey, apiValue, null, null);
    }

    public NPAResponse getLogInfo(final String url, final String apikey, final String apiValue, final String extraKey, final String extraValue) {
        // With a non-null apikey this builds a one-entry map pairing it with apiValue, which may
        // itself be null; with a null apikey, null is passed instead of a map.
        HashMap<String, String> apiKey = apikey != null ? new HashMap<String, String>() {
            {
                put(apikey, apiValue);
            }
        } : null;

        NPAResponse response = null;

        try {
            NPARequest request = new NPARequestGet(url, apiKey, extraKey, extraValue).builder();
            response = getResponse(request);
        } catch (Exception e) {
            // Any failure, such as a malformed URL, an interrupted wait or an exception thrown
            // inside the request, is logged and leaves response null, so callers must handle a
            // null return.
            NPALogger.e(NPAStringUtil.formatWithUSLocale("GetLogInfo(), URL:%s, Failure! %s, timeOut : %d", url, e.getMessage(), TIME_OUT));
        }

        return response;
    }

    /**
     * Returns true only when the server answers 200; empty input, a null response, any other
     * status or an exception all yield false.
     */
    public boolean postNxLog(final String data, final String domain) {

        if(NPAEmptyUtil.isNullOrEmpty(data) || NPAEmptyUtil.isNullOrEmpty(domain)){
            return false;
        }

        NPALogger.i("postNxLog(), Domain : " + domain + " Log Send Data : " + data);

        try {
            NPARequest request = new NPARequestPost(domain, data).builder();
            NPAResponse response = getResponse(request);

            if (response != null) {

                int statusCode = response.getStatusCode();

                if (statusCode == 200) {
                    NPALogger.d("NxLog was sent Successfully!");
                    return true;
                } else {
                    NPALogger.d("Failed to send Log, " + "StatusCode : " + statusCode + "Error : " + response.getBody());
                }
            } else {
                NPALogger.e("postNxLog(), Response value null!");
                return false;
            }

        } catch (NullPointerException e){
            NPALogger.e("postNxLog(), NullPointException : " + e.getMessage());
        } catch (Exception e) {
            NPALogger.e("postNxLog(), Exception : " + e.getMessage());
        }

        return false;
    }

    public void postNxLogToAsync(final String data, final String domain) {

        NPALogger.i("postNxLogToAsync(), Domain : " + domain + ", Log send data : " + data);

        NPARequest asyncRequest = null;

        try {
            asyncRequest = new NPARequestPost(domain, data).builder();
        } catch (MalformedURLException e) {
            NPALogger.e("NPANetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
        }

        final NPARequest request = asyncRequest;

        // The task calls receiveResponse rather than getResponse because it already runs on the
        // pool's only thread; submitting another task there and waiting on it would block that
        // thread forever.
        executorService.submit(new Runnable() {
            @Override
            public void run() {

                NPAResponse response = receiveResponse(request);

                if (response == null) {
                    return;
                }

                int statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    NPALogger.i("postNxLogToAsync(), Log was sent Successfully!");
                } else {
                    NPALogger.e("postNxLogToAsync(), Failed to send Log, " + "StatusCode : " + statusCode + "Error : " + response.getBody());
                }
            }
        });
    }

    /**
     * Blocks the caller until the worker has finished this request and every request queued before
     * it. It must not be called from a task already running on this executor.
     */
    public NPAResponse getResponse(NPARequest request) throws ExecutionException, InterruptedException {

        Future<NPAResponse> response = executorService.submit(request);
        return response.get();
    }

    /**
     * Runs the request on the calling thread, bypassing the executor.
     */
    public NPAResponse receiveResponse(NPARequest request) {
        return request.call();
    }

}
