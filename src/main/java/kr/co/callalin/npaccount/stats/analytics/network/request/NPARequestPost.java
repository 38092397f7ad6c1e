package kr.co.callalin.npaccount.stats.analytics.network.request;

import java.net.MalformedURLException;

import kr.co.callalin.npaccount.stats.analytics.network.NPARequest;

/**
 * POST of log lines to the log server's collect path. The domain is a host ("logs.example") or a
 * base URL with scheme ("http://127.0.0.1:8080"); a bare host is reached over https.
 */
public class NPARequestPost {

    public static final String PATH = "/client.all.secure";

    private final String domain;
    private final String data;

    public NPARequestPost(String domain, String data) {
        this.domain = domain;
        this.data = data;
    }

    public NPARequest builder() throws MalformedURLException {
        String base = domain.contains("://") ? domain : "https://" + domain;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return new NPARequest.Builder()
                .url(base + PATH)
                .post(data)
                .build();
    }
}
