package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * What the ID/password dialog's sign-up and search buttons ask of the screen that showed it. A sign-up answers
 * the new ID under "key_nexon_id" (a simple sign-up also its password under "base64EncodedPassword").
 */
public interface NXPNexonComEventDelegate {
    void onSignUpNXCom(Activity activity, NPAuthListener listener);

    void onSimpleSignUp(Activity activity, NPAuthListener listener);

    void onSearchID(Activity activity);

    void onSearchPassword(Activity activity);
}
