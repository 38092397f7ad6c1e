package kr.co.callalin.npaccount.listener;

/**
 * Gets the answer of starting push: code 0 when the device has its push token, else the error's code and text.
 */
public interface NPPushListener {
    void onResult(int errorCode, String errorText);
}
