package kr.co.callalin.npaccount.services.internal;

/**
 * An enterToy response kept during maintenance or server overload, so that launches within the
 * expiry time reuse it instead of calling the server again.
 */
public class EnterToyResultCache {
    private static final long EXPIRE_MILLISECONDS = 60 * 1000L;

    private final long   cachedTime;
    private final String enterToyResultJsonString;

    public EnterToyResultCache(long cachedTime, String enterToyResultJsonString) {
        this.cachedTime = cachedTime;
        this.enterToyResultJsonString = enterToyResultJsonString;
    }

    /**
     * Time (epoch milliseconds) from which enterToy is sent to the server again.
     */
    public long getNextSendingTime() {
        return cachedTime + EXPIRE_MILLISECONDS;
    }

    public String getEnterToyResultJsonString() {
        return enterToyResultJsonString;
    }
}
