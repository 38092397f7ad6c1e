package kr.co.callalin.npaccount.stats.analytics.network.request;

import java.net.MalformedURLException;
import java.util.HashMap;

import kr.co.callalin.npaccount.stats.analytics.network.NPARequest;

/**
 * GET of a log-info URL; a null apiKey keeps the default SDK key headers.
 */
public class NPARequestGet {

    private final String url;
    private final HashMap<String, String> apiKey;
    private final String extraKey;
    private final String extraValue;

    public NPARequestGet(String url, HashMap<String, String> apiKey, String extraKey, String extraValue) {
        this.url = url;
        this.apiKey = apiKey;
        this.extraKey = extraKey;
        this.extraValue = extraValue;
    }

    public NPARequest builder() throws MalformedURLException {
        return new NPARequest.Builder()
                .url(url)
                .apiKey(apiKey)
                .extraHeader(extraKey, extraValue)
                .build();
    }
}
