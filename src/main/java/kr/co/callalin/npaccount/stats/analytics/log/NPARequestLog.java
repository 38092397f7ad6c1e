package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.Map;

/**
 * Not sent itself: carries a key/value or request data to the message thread.
 */
public class NPARequestLog extends NPALog {

    private String key;
    private String value;
    private Map<String, Object> requestData;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Map<String, Object> getRequestData() { return requestData; }
    public void setRequestData(Map<String, Object> requestData) { this.requestData = requestData; }
}
