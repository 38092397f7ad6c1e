package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * Answer of an e-mail dialog: the code (0 on success), its text, and a bundle that carries the result
 * as JSON under "toyresult" (null for a plain back press).
 */
public interface NPEmailListener {
    void onComplete(int errorCode, String errorText, Bundle bundle);
}
