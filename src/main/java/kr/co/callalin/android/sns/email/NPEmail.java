/*
 * Email login plugin that chains three dialogs. login reads the last email id from the
 * "nxpEmailUserInfo" preferences and shows a check dialog, prefilled when a saved id is present. A
 * successful check opens the login dialog for an existing user or the sign-up dialog otherwise.
 * Either of those dialogs can report CODE_BACK_CLICK to reopen the check dialog with the same id,
 * session and callback. The email id is saved only when the final result is a success. Connection
 * state comes from a separate plugin preference key that logout blanks. getUserInfo asks the
 * server using the session's nptoken, and getFriends and getAccessToken answer fixed results.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NPEmail extends NPAuthPlugin
{
    public static String SERVICE_NAME = "email";

    /**
     * Result code that the login and sign-up dialogs report for back, caught in signUp and signIn
     * instead of being passed on.
     */
    public static final int CODE_BACK_CLICK = 90204;

    private static final String NPSNS_PREF_EMAIL = "email";

    public NPEmail(Context context) {
        super(context);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener callback) {

        String emailId = getLastEmailId(activity);
        // extraData is passed as the session argument that each dialog receives.
        checkEmailId(activity, emailId, this.extraData, callback);
    }

    @Override
    public void logout(Context context, NPAuthListener callback) {
        // Writes an empty string rather than removing the key; commit writes synchronously before
        // code 0 is reported.
        getEditor().putString(NPSNS_PREF_EMAIL, "").commit();

        if(callback != null) {
            callback.onResult(0, null , null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener callback) {

        // Uses the nptoken of the current session; the request runs asynchronously and answers
        // through the lambda.
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();

        NXToyGetEmailUserInfoRequest getEmailUserInfoRequest = new NXToyGetEmailUserInfoRequest(nptoken);
        NXToyRequestPostman
                .getInstance()
                .postRequest(getEmailUserInfoRequest, toyResult -> {

                    // On failure the empty Bundle is still passed, together with the server's
                    // error code and text.
                    Bundle bundle = new Bundle();

                    if(toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                        // On success the result is cast to NXToyEmailUserInfoResult to read the id
                        // and email.
                        NXToyEmailUserInfoResult userInfoResult = (NXToyEmailUserInfoResult)toyResult;

                        bundle.putString("KEY_ID", userInfoResult.extend.id);
                        bundle.putString("KEY_EMAIL", userInfoResult.email);
                    }

                    callback.onResult(toyResult.errorCode, toyResult.errorText, bundle);
                });
    }

    @Override
    public void getFriends(Context context, boolean restart, NPAuthFriendsListener callback) {

        // Always answers 90200 with no friends list, the same code isConnect uses when not
        // connected.
        callback.onResult(90200, null, false , null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener callback) {

        Bundle bundle = new Bundle();
        // Email login has no tokens, so both keys hold empty strings with code 0.
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        callback.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener callback) {

        // An absent key reads as an empty string, the same value logout writes.
        if(NXStringUtil.isNull(getPref().getString(NPSNS_PREF_EMAIL, ""))){
            callback.onResult(90200, null, null);
        }
        else {
            callback.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {

        return  NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_EMAIL, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {

        return NXToyLoginType.LoginTypeEmail.getValue();
    }

    //EmailId 를 입력했던 입력값을 저장하였다가 다음 Email Sns 로그인시 자동으로 보여지도록 처리
    private void checkEmailId(final Activity activity, final String emailId, final String session, final NPAuthListener callback){


        NPEmailLoginCheckDialog npEmailLoginCheckDialog = NPEmailLoginCheckDialog.newInstance(activity, session);
        npEmailLoginCheckDialog

                .setResultListener(
                        (int resultCode, String message, boolean userExist, final String emailId1) -> {

                            final Bundle bundle = new Bundle();
                            if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {

                                // Wraps the caller's callback and saves emailId1, the id the
                                // dialog returns rather than the one it was opened with, only on
                                // success.
                                NPAuthListener callback1 = (errorCode, messaage, bundle1) -> {

                                    if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                                        //성공시에만 입력한 EmailId 를 저장한다.
                                        saveLastEmailId(activity, emailId1);
                                    }

                                    callback.onResult(errorCode, messaage, bundle1);
                                };

                                // Posts the next dialog to the UI thread, whatever thread delivers
                                // the check result.
                                activity.runOnUiThread(() -> {


                                    if (userExist) {
                                        signIn(activity, emailId1, session, callback1);
                                    } else {
                                        signUp(activity, emailId1, session, callback1);
                                    }
                                });
                            } else {

                                // Failures are wrapped as an NXToyResult with the message in both
                                // text fields, serialized to JSON under "toyresult".
                                NXToyResult npAccountResult = new NXToyResult(
                                        resultCode,
                                        message,
                                        message,
                                        NXToyLoginType.LoginTypeEmail.getValue()
                                );

                                bundle.putString("toyresult", NXJsonUtil.toJsonString(npAccountResult));

                                callback.onResult(resultCode, message, bundle);
                            }

                        }
                );

        // The saved id defaults to an empty string, so the field is prefilled only when a real id
        // was stored.
        if(NXStringUtil.isNotNull(emailId))
        {
            npEmailLoginCheckDialog.setEmailId(emailId);
        }
        npEmailLoginCheckDialog.showDialog(activity, "NPEmailLoginCheckDialog");
    }

    private void signUp(final Activity activity, final String emailId, final String session, final NPAuthListener callback) {
        NPEmailSignUpDialog npEmailSignUpDialog = NPEmailSignUpDialog.newInstance(activity, emailId, session);

        npEmailSignUpDialog.setResultListener(
                (resultCode, message, bundle)->{

                    // The callback here is already the saving wrapper; the reopened check wraps it
                    // again, so a later success still saves the id.
                    if(resultCode == CODE_BACK_CLICK) {

                        // back클릭시 emailId를 입력했던 다이얼로그로 이동하기.
                        checkEmailId(activity, emailId, session, callback);

                    }
                    else {
                        if (null != callback) {
                            callback.onResult(resultCode, message, bundle);
                        }
                    }
                }
        );

        npEmailSignUpDialog.showDialog(activity, "NPEmailLoginDialog");
    }

    private void signIn(final Activity activity, final String emailId, final String session, final NPAuthListener callback) {
        NPEmailLoginDialog loginDialog = NPEmailLoginDialog.newInstance(activity, emailId, session);

        loginDialog.setResultListener(
                (resultCode, message, bundle) -> {
                    if(resultCode == CODE_BACK_CLICK) {

                        // back클릭시 emailId를 입력했던 다이얼로그로 이동하기.
                        checkEmailId(activity, emailId, session, callback);

                    }
                    else {
                        if (null != callback) {
                            callback.onResult(resultCode, message, bundle);
                        }
                    }
                }
        );

        loginDialog.showDialog(activity, "NPEmailLoginDialog");
    }


    private void saveLastEmailId(Activity activity, String emailId)
    {
        // Synchronous commit, so the id is on disk before login returns its result.
        activity.getSharedPreferences("nxpEmailUserInfo",Context.MODE_PRIVATE)
                .edit()
                .putString("lastLoginedEmailId", emailId)
                .commit();
    }

    private String getLastEmailId(Activity activity)
    {
        return activity.getSharedPreferences("nxpEmailUserInfo", Context.MODE_PRIVATE)
                .getString("lastLoginedEmailId","");
    }
}
