/*
 * Implements the terms interface in two ways: by posting account requests through the shared
 * request postman singleton, or by setting up and showing a dialog that runs the agreement flow
 * itself. Each request result arrives asynchronously and is passed on to the caller's listener.
 * Two agreement paths act on success before the listener hears about it. `agree` sets the current
 * account's phone number flag in common preferences. `agreeTermsWithoutUpdateToyToken` pushes the
 * agreed terms and the returned token into the session manager. The instance holds no state; what
 * is shared lives in the session manager and preference singletons.
 */
package com.callalin.platform.ui.auth.terms.impl;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms;
import com.callalin.platform.ui.auth.terms.view.NXPAdInformationConsignmentDialog;
import com.callalin.platform.ui.auth.terms.view.NXPTermsDialog;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithTicketRequest;
import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetTermsListByGameTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

public class NXPTermsV2 implements NXPTerms {

    @Override
    public void getTermsList(final NUILegacyListener listener) {
        NXToyGetTermsListRequest req = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(req, result -> {
            // The listener is optional: with a null listener the request is still sent but its
            // result is dropped.
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void getTermsListByGameToken(@NonNull NXPAuthRequestCredential credential, final NUILegacyListener listener) {
        // Unlike `getTermsList`, the request is built from the caller's credential rather than
        // from a fixed argument.
        NXPGetTermsListByGameTokenRequest req = new NXPGetTermsListByGameTokenRequest(credential);
        NXToyRequestPostman.getInstance().postRequest(req, result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    /**
     * 약관 동의를 위한 다이얼로그를 띄웁니다.
     *
     * @param activity         약관 동의 다이얼로그를 유지하고 있는 Activity 입니다.
     * @param termsList        동의가 필요한 약관항목 리스트입니다.
     * @param alertWhenCancel  true로 설정된 경우, 약관 동의를 완료하기 전에 다이얼로그를 종료하려 할 때
     *                         현재 상태를 유지하시겠는지 여부에 대한 Alert 메시지를 띄웁니다. false인
     *                         경우, Alert 메시지를 띄우지 않고 바로 다이얼로그를 종료합니다.
     * @param ticket           약관 동의에 사용할 ticket 값입니다. 비어 있으면 설정하지 않습니다.
     * @param listener         약관 동의 결과를 받기위한 콜백.
     * @param updateNpTokenCallback Nexon Platform 토큰을 자동으로 갱신한 후에 신규 토큰을 사용해야 하는 경우에 사용하기 위한 콜백.
     */
    @Override
    public void show(@NonNull Activity activity, @NonNull List<NXToyTerm> termsList, boolean alertWhenCancel, String ticket, final NUILegacyListener listener, final NXPUpdateNpTokenCallback updateNpTokenCallback) {
        NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, alertWhenCancel);
        dialog.setAgreeTermsList(termsList);
        dialog.setResultListener(listener);
        dialog.setUpdateNpTokenCallback(updateNpTokenCallback);
        // A ticket that `isNotEmpty` rejects is never passed to the dialog, so the dialog keeps
        // whatever ticket state it starts with.
        if (NXStringUtil.isNotEmpty(ticket)) {
            dialog.setTicket(ticket);
        }
        // Every setter above runs before the dialog is shown under this tag, so new configuration
        // should also go before this call.
        dialog.showDialog(activity, "NXPTermsDialog");
    }

    @Override
    public void agree(@NonNull final List<NXToyTerm> termsList, @Nullable final String ticket, @Nullable final String iivKey, final NXPAgreeTermsListener listener) {
        // Both request branches share this one listener, so the same success handling applies with
        // or without a ticket.
        NXToyRequestListener requestListener = result -> {
            // The cast assumes both agreement requests deliver an `NXToyAgreeTermResult`; any
            // other result type throws a `ClassCastException` here.
            NXToyAgreeTermResult termResult = (NXToyAgreeTermResult) result;
            // The phone number flag changes only on the SUCCESS code. The listener below still
            // receives failures.
            if (termResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                resetPhoneNumberFlag();
            }
            if (listener != null) {
                listener.onResult(termResult);
            }
        };

        // With a ticket, the request also carries the device UUID from common preferences. Without
        // one, only the terms and `iivKey` are sent.
        if (NXStringUtil.isNotEmpty(ticket)) {
            String UUID = NXToyCommonPreferenceController.getInstance().getUUID();
            NXPAgreeTermsWithTicketRequest req = new NXPAgreeTermsWithTicketRequest(ticket, UUID, iivKey, termsList);
            NXToyRequestPostman.getInstance().postRequest(req, requestListener);

        } else {
            NXToyAgreeTermsRequest req = new NXToyAgreeTermsRequest(termsList, iivKey);
            NXToyRequestPostman.getInstance().postRequest(req, requestListener);
        }
    }

    /**
     * Stores true as the phone number flag under the guid of the session's current auth
     * credential, so the flag is kept per account.
     */
    private void resetPhoneNumberFlag() {
        //1.get current guid
        String guid = NXToySessionManager.getInstance().getAuthRequestCredential().getGuid();
        //2.set phone number input flag
        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(guid, true);
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(@NonNull final List<NXToyTerm> termsList, @NonNull final NUILegacyListener listener) {
        NXPAgreeTermsWithoutUpdateToyTokenRequest req = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList);
        NXToyRequestPostman.getInstance().postRequest(req, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Only on success is the result cast to the token-bearing type and its `npToken`
                // read.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXPAgreeTermsWithoutUpdateToyTokenResult termsWithoutUpdateToyTokenResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;

                    // The updated user carries the terms the caller just agreed, not a list taken
                    // from the response, together with the new token from the response.
                    NXPUpdatedUser user = new NXPUpdatedUser.Builder()
                            .setLoginTermsList(termsList)
                            .setNpToken(termsWithoutUpdateToyTokenResult.result.npToken)
                            .build();
                    NXToySessionManager.getInstance().onUpdateUser(user);

                }

                // `listener` is marked non-null but is still checked. It receives the result on
                // success and on failure, and on success only after the session update.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void showTermsAgreementDialogForPolicy(@NonNull final Activity activity, @NonNull final List<NXToyTerm> termsList, @NonNull final List<NXToyTerm> currentTermsList, final NUILegacyListener listener) {
        NXPAdInformationConsignmentDialog dialog = NXPAdInformationConsignmentDialog.newInstance(activity);
        // The dialog receives `currentTermsList` first and `termsList` second; keep this order
        // when changing either signature.
        dialog.setTermsList(currentTermsList, termsList);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, "NXPAdInformationConsignmentDialog");
    }
}
