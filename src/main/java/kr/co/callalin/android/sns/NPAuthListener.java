package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a sign-in provider call: code (0 on success), message, and the provider's data.
 */
public interface NPAuthListener {
    void onResult(int code, String message, Bundle extraData);
}
