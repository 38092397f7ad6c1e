package com.callalin.platform.ui.auth.terms.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Entry points for fetching terms, showing the terms dialogs and recording agreement. All results
 * arrive asynchronously through listeners.
 */
public interface NXPTerms {

    /**
     * Fetches the terms list and delivers the raw result to the listener.
     */
    void getTermsList(final NUILegacyListener listener);

    /**
     * Fetches the terms list, with the answers, of the account the credential names.
     */
    void getTermsListByGameToken(@NonNull NXPAuthRequestCredential credential, final NUILegacyListener listener);

    /**
     * 약관 동의를 요청하기 위한 다이얼로그를 띄웁니다.
     *
     * @param activity         약관동의 다이얼로그를 유지하고 있는 Activity 입니다.
     * @param termsList        동의가 필요한 약관항목 리스트입니다.
     * @param alertWhenCancel  true로 설정된 경우, 약관동의를 완료하기 전에 다이얼로그를 종료하려 할 때
     *                         현재 상태를 유지하시겠는지 여부에 대한 Alert 메시지를 띄웁니다. false인 경우,
     *                         Alert 메시지를 띄우지 않고 다이얼로그를 바로 종료합니다.
     * @param ticket           약관 동의에 사용할 ticket 값입니다.
     * @param listener         약관동의 결과를 받기위한 콜백.
     * @param updateNpTokenCallback Nexon Platform 토큰을 자동으로 갱신한 후에 신규 토큰을 사용해야 하는 경우에 사용할 콜백.
     */
    void show(@NonNull Activity activity, @NonNull List<NXToyTerm> termsList, boolean alertWhenCancel, String ticket, final NUILegacyListener listener, final NXPUpdateNpTokenCallback updateNpTokenCallback);

    /**
     * 약관 리스트의 약관 동의 상태를 갱신합니다.
     *
     * @param termsList 동의 하고자하는 약관 리스트
     * @param ticket    약관 동의에 사용할 ticket 값입니다. 비어 있으면 ticket 없이 요청합니다.
     * @param iivKey Identity Verification 과정에서 반환된 iivKey입니다.
     * @param listener 약관 동의 결과를 받기위한 콜백
     */
    void agree(@NonNull List<NXToyTerm> termsList, @Nullable String ticket, @Nullable String iivKey, NXPAgreeTermsListener listener);

    /**
     * Records agreement to the given terms. On success the implementation updates the session user
     * with the agreed list and the returned npToken before calling the listener.
     */
    void agreeTermsWithoutUpdateToyToken(@NonNull List<NXToyTerm> termsList, @NonNull NUILegacyListener listener);

    /**
     * AD Policy 에 대한 약관 동의를 위한 다이얼로그 입니다.
     *
     * @param activity        약관 동의 다이얼로그를 유지하고 있는 Activity 입니다.
     * @param policyTermsList 개인 정보 위탁 약관 목록입니다.
     * @param signUpTermsList 회원가입 약관 목록입니다.
     * @param listener        약관 동의 결과를 받기위한 콜백.
     */
    void showTermsAgreementDialogForPolicy(@NonNull final Activity activity, @NonNull final List<NXToyTerm> policyTermsList, @NonNull final List<NXToyTerm> signUpTermsList, final NUILegacyListener listener);

    /**
     * 약관 항목 동의 결과를 전달받는 리스너 정의
     */
    interface NXPAgreeTermsListener {
        /**
         * 약관 동의 요청 결과
         *
         * @param result 결과
         */
        void onResult(@NonNull NXToyAgreeTermResult result);
    }

    /**
     * Receives a replacement Nexon Platform token that the caller should use from then on.
     */
    interface NXPUpdateNpTokenCallback {
        /**
         * @param npToken 새로 생성된 Nexon Platform 토큰
         */
        void onUpdate(@NonNull String npToken);
    }
}
