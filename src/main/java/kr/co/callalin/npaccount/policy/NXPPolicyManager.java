/*
 * Manages a signed-in user's consent-linked policies: push (ad and night), email collection,
 * phone-number/SMS collection, ad text messages and funds settlement. Most flows start with
 * getPolicyListV2, which posts a policy-list request keyed by the device's MCC/MNC. They then
 * compare each policy's terms with the user's sign-up, displayed or login terms through
 * getPolicyStatus to decide whether to put or delete a server-side policy. Phone-number flows
 * chain a rationale dialog, a runtime permission request and a telephony read before sending the
 * number. The PolicyManagerDelegate overrides at the end wrap the NPListener results in NUIError
 * for Kotlin callers.
 */
package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;
import com.callalin.platform.ui.push.NUIPush;
import com.callalin.platform.ui.push.NUIPushErrorCode;
import com.callalin.platform.ui.push.NUIPushPolicies;
import com.callalin.platform.ui.push.PolicyManagerDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener;
import kr.co.callalin.npaccount.policy.impl.NXPEmailPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NPPushPolicies;
import kr.co.callalin.npaccount.push.NPPushPolicy;
import kr.co.callalin.npaccount.services.NXPService;
import com.callalin.platform.stat.NXPNXLog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Private constructor plus getInstance make this a process-wide singleton; the instance holds no
 * fields, so every caller shares only behaviour, not state.
 */
public class NXPPolicyManager implements PolicyManagerDelegate {
    private NXPPolicyManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static NXPPolicyManager getInstance() {
        if (instance == null) {
            synchronized (NXPPolicyManager.class) {
                if (instance == null) {
                    instance = new NXPPolicyManager();
                }
            }
        }

        return instance;
    }

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to threads that skip the synchronized block.
     */
    private static volatile NXPPolicyManager instance = null;

    /**
     * Reads the SIM operator codes, turns them into integers and posts a policy-list request; the
     * server response reaches the listener as an NXToyGetPolicyListResult on success.
     */
    public void getPolicyListV2(@NonNull Context context, @NonNull NPListener listener) {
        // Both codes default to 0, which is what the request carries when the telephony layer
        // returns null for either value.
        int nMCC = 0;
        int nMNC = 0;

        String mcc = NXTelephonyUtil.getMcc(context);
        String mnc = NXTelephonyUtil.getMnc(context);
        // Example: mcc "123" and mnc "04" become 123 and 4. If parsing mnc throws, its assignment
        // never happens, so nMNC stays 0 and the catch resets nMCC, giving 0/0.
        try {
            if (null != mcc)
                nMCC = Integer.parseInt(mcc);

            if (null != mnc)
                nMNC = Integer.parseInt(mnc);
        } catch (Exception ignore) {
            // 하나라도 파싱에 실패하면 MCC, MNC 모두 0으로 요청한다.
            nMCC = 0;
        }

        // The request object carries only the numeric MCC/MNC pair; the listener is handed
        // straight to the postman through a method reference, so no result transformation happens
        // here.
        NXToyGetPolicyListRequest toyRequest = new NXToyGetPolicyListRequest(nMCC, nMNC);
        NXToyRequestPostman.getInstance().postRequest(toyRequest, listener::onResult);
    }

    /**
     * Opens the shared push settings UI with this object as its PolicyManagerDelegate, so the UI
     * calls back into the Function-based overrides below for policy list, push and phone/email
     * updates.
     */
    public void showPolicySettings(@NonNull Activity activity, @Nullable NPListener listener){
        // The fifth argument is passed as null; the final lambda runs when the UI reports
        // completion or failure.
        NUIPush.Companion.getInstance().showPushSettingDialog(activity, this, NXPTermsManager.getInstance(), NXPService.getInstance().getAuthenticationEnvironment(), null, (NUIError error) -> {
            if(listener != null){
                // The NUIError is converted into an NXToyResult tagged ShowPushMenu so NPListener
                // callers can tell which request produced it.
                NXToyResult result = new NXToyResult(error.getCode(), error.getMessage(), error.getDetail(), NXToyRequestTag.ShowPushMenu.getValue());
                listener.onResult(result);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * 가입 약관 동의 상태에 따라 푸시, 이메일, 전화번호(SMS) 정책을 설정합니다.
     * */
    public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> signUpTermsList, final List<NXToyTerm> displayedTermsList, final NPListener listener) {
        // Every later step depends on the server policy list, so the whole setup runs inside this
        // callback; a failed list request is forwarded to the listener unchanged.
        getPolicyListV2(activity, (NXToyResult result) -> {
            ToyLog.d("setAllEnabledPolicy : "+ result);

            // The cast happens before the error check; on success the result is expected to be an
            // NXToyGetPolicyListResult.
            NXToyGetPolicyListResult toyResult = (NXToyGetPolicyListResult) result;
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(result);
                }
                return;
            }

            // Each slot holds the last policy of its type in the list; a type that appears twice
            // keeps its later entry, and types outside 1, 2, 4 and 5 are ignored.
            NXPPolicy adPushPolicy = null, nightPushPolicy = null;
            NXPPolicy emailPolicy = null, phoneNumberPolicy = null;

            // 정책 타입: 1 전화번호(SMS), 2 이메일, 4 광고 푸시, 5 야간 푸시
            for (NXPPolicy policy : toyResult.result.policyList) {
                if (1 == policy.getType()) {
                    phoneNumberPolicy = policy;
                } else if(2 == policy.getType()) {
                    emailPolicy = policy;
                } else if(4 == policy.getType()) {
                    adPushPolicy = policy;
                } else if (5 == policy.getType()) {
                    nightPushPolicy = policy;
                }
            }

            // Push setup runs even when both push policies are null, because the not-registered
            // branch inside it still writes default ad and night flags. Its outcome is only
            // logged, never passed to the listener.
            processSetupPolicyWithPushReceiveAgreement(activity, signUpTermsList, displayedTermsList, adPushPolicy, nightPushPolicy);

            // Email setup is fire-and-forget as well; only the phone-number step below reports
            // back to the listener.
            if (null != emailPolicy) {
                processSetupPolicyWithEmailCollection(signUpTermsList, displayedTermsList, emailPolicy);
            }

            // The phone-number step is the only one whose result reaches the listener, so a
            // missing phone policy must still produce a success callback, given in the else
            // branch.
            if (null != phoneNumberPolicy) {
                processSetupPolicyWithPhoneNumberCollection(activity, signUpTermsList, displayedTermsList, phoneNumberPolicy, listener);
            } else {
                if (listener != null) {
                    listener.onResult(new NXToyResult(0, "", ""));
                }
            }
        });
    }

    /**
     * Returns true when the policy is null (status stays 0) or when getPolicyStatus yields 1
     * (agree); statuses 0 and 2 computed from a present policy both become 2 and return false.
     */
    private boolean isEnabledPushPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy) {
        boolean result = false;
        int pushPolicyStatus = 0;
        if (null != pushPolicy) {
            pushPolicyStatus = this.getPolicyStatus(agreeTermsList, pushPolicy);
            ToyLog.d("GetPolicyStatus from agreeTermsList and pushPolicy :"+pushPolicyStatus);
            // Collapses the three-way status into agree/disagree: a policy whose terms are not all
            // in the list (status 0) is treated the same as one with a refused term.
            if (1 == pushPolicyStatus) {
                pushPolicyStatus = 1;
            } else {
                pushPolicyStatus = 2;
            }
            ToyLog.d("is Enable PushPolicy. pushPolicyStatus : "+ pushPolicyStatus);
        }

        // Example: a null policy leaves pushPolicyStatus at 0, so 2 != 0 gives true; a present
        // policy with a refused term gives 2 and returns false.
        result = 2 != pushPolicyStatus;
        return result;
    }

    /**
     * Reads the user's current push settings, adjusts the ad and night flags from the agreed
     * terms, and writes them back with setPushPolicy. Nothing is reported to a caller; the final
     * result is only logged.
     */
    private void processSetupPolicyWithPushReceiveAgreement(final Activity activity, final List<NXToyTerm> agreeTermsList, final List<NXToyTerm> displayedTerms, final NXPPolicy adPushPolicy, final NXPPolicy nightPushPolicy) {
        // Defined before the getPolicy call below, which converts the NUIPush response into an
        // NXToyResult and feeds it here.
        final NPListener getPolicyListener = (NXToyResult result) -> {
            ToyLog.d("in Get push policy Listener. agreeTermsList:"+agreeTermsList+", adPushPolicy:"+adPushPolicy+", nightPushPolicy:"+nightPushPolicy);

            // Both flags are computed up front from the agreed terms and then used differently in
            // the success and not-registered branches below.
            boolean enableAdPolicy = isEnabledPushPolicy(agreeTermsList, adPushPolicy);
            boolean enableNightPolicy = isEnabledPushPolicy(agreeTermsList, nightPushPolicy);

            NPPushPolicies pushPolicies = null;
            // On success only flags whose policy terms were shown on screen are overwritten; other
            // server-side settings are sent back as they were read.
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                NXToyGetPushPolicyResult toyResult = (NXToyGetPushPolicyResult) result;
                pushPolicies = toyResult.result.policies;
                // A policy whose terms were not displayed leaves the user's existing flag
                // untouched, since the user made no choice about it in this screen.
                if (null != adPushPolicy) {
                    if (isAddedTermsOfPolicy(displayedTerms, adPushPolicy.getTermsList())) {
                        pushPolicies.setEnableAdPolicy(enableAdPolicy);
                    }
                }

                if (null != nightPushPolicy) {
                    if (isAddedTermsOfPolicy(displayedTerms, nightPushPolicy.getTermsList())) {
                        pushPolicies.setEnableNightPolicy(enableNightPolicy);
                    }
                }
            } else if (result.errorCode == NUIPushErrorCode.NotRegisteredNpsn.getValue()) {
                // When the device has no push registration yet, fresh policies are built so that
                // both flags get explicit values instead of server defaults.
                pushPolicies = new NPPushPolicies();

                // 한국에서는 광고 푸시 정책이 없으면 모두, 야간 푸시 정책만 없으면 야간 정책을 비활성화한다.
                if(null != adPushPolicy) {
                    if(null == nightPushPolicy) {
                        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
                            enableNightPolicy = false;
                        }
                    }
                } else {
                    if(NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
                        enableAdPolicy = false;
                        enableNightPolicy = false;
                    }
                }

                // Night push can only be on if ad push is on. Example: Korea, ad policy agreed, no
                // night policy gives ad true and night false; outside Korea with neither policy,
                // both become true.
                pushPolicies.setEnableAdPolicy(enableAdPolicy);
                pushPolicies.setEnableNightPolicy(enableNightPolicy && enableAdPolicy);

            } else {
                // Any other error from reading push policies abandons the update, so no
                // setPushPolicy call is made.
                return;
            }
            ToyLog.d("Set push policy. pushPolicies : "+ pushPolicies.toString());
            // The write result is only logged; failures here do not propagate to
            // setAllEnabledPolicy's listener.
            setPushPolicy(activity, pushPolicies, (NXToyResult setPolicyResult) -> {
                ToyLog.d("setPushPolicy result :  "+ setPolicyResult.toString());
            });
        };

        // A non-null error is wrapped as a failed NXToyResult; otherwise the NUIPush policies are
        // re-parsed through their string form into NPPushPolicies and tagged GetPushPolicy.
        NUIPush.Companion.getInstance().getPolicy(activity, (error, policies) -> {
            if (error != null) {
                getPolicyListener.onResult(new NXToyResult(error.getCode(), error.getMessage(), error.getDetail()));
                return Unit.INSTANCE;
            }

            NXToyGetPushPolicyResult result = new NXToyGetPushPolicyResult();
            result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
            result.result.policies = NPPushPolicies.from(policies.toString());
            getPolicyListener.onResult(result);

            return Unit.INSTANCE;
        });
    }

    /**
     * Counts the terms linked to the policy that appear in the given list with isAgree equal to 1;
     * policy terms absent from the list are not counted.
     */
    public int getAgreeTermsCountLinkedToPolicy(List<NXToyTerm> agreeTermsList, final NXPPolicy policy) {
        int matchCount = 0;
        // The matched terms come from the list, not from the policy, so the isAgree values read
        // below are the user's choices.
        List<NXToyTerm> displayTermsLinkedToPolicy = getPolicyTermsListFromLoginTermsList(agreeTermsList, policy);

        for (NXToyTerm term : displayTermsLinkedToPolicy) {
            if (1 == term.isAgree) {
                matchCount++;
                ToyLog.d("Get agree terms. AgreeTermsId :"+term.termID+", matchCount:"+matchCount);
            }
        }
        return matchCount;
    }

    // 정책에 등록된 약관중 전체 약관목록 중에 일치하는 약관정보 리스트를 반환합니다.
    @Override
    public List<NXToyTerm> getPolicyTermsListFromLoginTermsList(List<NXToyTerm> loginTermsList, final NXPPolicy policy){
        // Walks the policy's terms in order and keeps the matching entry from the login list.
        // Example: policy terms 7 and 9 against a list holding only 9 return a one-item list with
        // the list's term 9.
        List<NXToyTerm> policyMatchedTerms = new ArrayList<>();
        // The map is keyed by term ID, so lookup per policy term is constant time; duplicate IDs
        // in the login list collapse to whichever entry the terms manager keeps.
        HashMap<Integer, NXToyTerm> loginTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(loginTermsList);
        List<NXToyTerm> policyTermsList = policy.getTermsList();
        for (NXToyTerm policyTerm : policyTermsList) {
            // The login list's object is returned, not the policy's, so callers see the user's
            // agree state rather than the policy definition.
            NXToyTerm loginTerm = loginTermsMap.get(Integer.valueOf(policyTerm.termID));
            if (loginTerm == null) {
                ToyLog.d("Not exist in signUpTerm.  policyTermsId:"+policyTerm.termID);
                continue;
            }

            policyMatchedTerms.add(loginTerm);
        }

        return policyMatchedTerms;
    }

    // 등록된 전체 약관이 동의된 상태인지 확인.
    private boolean isAlreadyAgreeAllTermsLinkedToPolicy(List<NXToyTerm> agreeTermsList, final NXPPolicy policy) {
        // Example: a policy with three terms where only two appear in the list, both agreed, gives
        // a count of 2, which differs from size 3, so the method returns false.
        int alreadyAgreeTermsCountLinkedToPolicy = getAgreeTermsCountLinkedToPolicy(agreeTermsList, policy);
        ToyLog.d("alreadyAgreeTermsCountLinkedToPolicy:"+alreadyAgreeTermsCountLinkedToPolicy+", termsListLinkedToPolicy.size:"+policy.getTermsList().size());

        // Comparing with the policy's full term count means a term missing from the list counts as
        // not agreed.
        return alreadyAgreeTermsCountLinkedToPolicy == policy.getTermsList().size();
    }

    /**
     * Decides whether to register or remove email collection consent for the session's email from
     * the email policy and the user's agreed and displayed terms. Results are only logged.
     */
    private void processSetupPolicyWithEmailCollection(List<NXToyTerm> agreeTermsList, List<NXToyTerm> displayedTermsList, final NXPPolicy emailPolicy) {
        ToyLog.d("Setup policy() statusCode:{0:None, 1:Agree, 2:Disagree}. emailPolicyStatus:"+emailPolicy.getStatus()+", signUpTermsList.size:"+agreeTermsList.size()+", displayTermsList.size:"+displayedTermsList.size());

        // Without a session or an email address there is nothing to register, so the method
        // returns without any server call.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if(session == null) {
            ToyLog.d("Email collection status : session is null");
            return;
        }

        String emailId = session.getEmailId();
        if(NXStringUtil.isNull(emailId)) {
            ToyLog.d("Email collection status : email is null or empty emailId :[" + NXStringUtil.getMaskedEmail(emailId) + "]");
            return;
        }

        List<NXToyTerm> emailPolicyTerms = emailPolicy.getTermsList();
        // 정책 상태가 None이고 연결된 약관이 없거나 모두 동의한 경우 email 수집 동의 처리
        if (0 == emailPolicy.getStatus() &&
                (emailPolicyTerms.isEmpty() ||
                        isAlreadyAgreeAllTermsLinkedToPolicy(agreeTermsList, emailPolicy))) {
            // Status 0 means the server has no choice stored yet; with no linked terms or all
            // linked terms agreed, consent is registered by default.
            putEmailPolicy(emailId, result -> {
                ToyLog.d("Email policy result :  "+ result);
            });
        } else {
            // 화면에 보인 약관 중 정책에 연결된 약관이 있는 경우에만 처리
            if(!isAddedTermsOfPolicy(displayedTermsList, emailPolicyTerms)) {
                ToyLog.d("Not exist added terms list in email policy");
                return;
            }

            // Only agreement (1) keeps consent; both 0 (terms not all in the list) and 2 (a term
            // refused) delete the email policy.
            if (1 != this.getPolicyStatus(agreeTermsList, emailPolicy)) {
                // 동의 상태가 아니면 email 수집 동의를 해제한다.
                ToyLog.d("Email collection status : delete emailID : "+ NXStringUtil.getMaskedEmail(emailId));
                // The delete callback is empty, so its outcome is neither logged nor reported.
                deleteEmailPolicy(emailId, (NXToyResult result) -> {
                });
            } else {
                putEmailPolicy(emailId, result -> {
                    ToyLog.d("Email policy result :  "+ result);
                });
            }
        }
    }

    /**
     * Same decision tree as the email setup, but its outcome is always delivered to the listener,
     * which ends setAllEnabledPolicy's flow.
     */
    private void processSetupPolicyWithPhoneNumberCollection(final Activity activity, List<NXToyTerm> agreeTermsList, List<NXToyTerm> displayedTermsList, final NXPPolicy phoneNumberPolicy, final NPListener listener) {
        // phonenumber 수집 개인정보 동의의 경우
        List<NXToyTerm> phoneNumberPolicyTerms = phoneNumberPolicy.getTermsList();
        // Default consent case: no choice stored on the server and no linked terms, or all linked
        // terms agreed, so the number is collected when the platform and permissions allow.
        if(0 == phoneNumberPolicy.getStatus() &&
                (phoneNumberPolicyTerms.isEmpty() ||
                isAlreadyAgreeAllTermsLinkedToPolicy(agreeTermsList, phoneNumberPolicy)) ) {
            collectionPhoneNumberIfAvailable(activity, (NXToyResult phoneResult) -> {
                ToyLog.d("Phone number policy result : " + phoneResult);
                listener.onResult(phoneResult);
            });
        } else {
            // A plain success result reused for every early exit in this branch where nothing is
            // sent to the server.
            NXToyResult result = new NXToyResult(0, "", "");
            // If none of the phone policy's terms were displayed, the user made no phone-related
            // choice here, so the call ends successfully without changes.
            if (!isAddedTermsOfPolicy(displayedTermsList, phoneNumberPolicyTerms) ) {
                ToyLog.d("Not exist added terms list in phone number policy");
                listener.onResult(result);
                return;
            }
            // Withdrawal needs the device's own number to delete, so the matching phone permission
            // must already be granted; without it the call ends with success and no deletion.
            if (1 != this.getPolicyStatus(agreeTermsList, phoneNumberPolicy)) {
                // Android 10 (Q) and below read the number under READ_PHONE_STATE; later versions
                // use READ_PHONE_NUMBERS. The same split recurs in every phone check in this
                // class.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if(!NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                        ToyLog.d("Phone number collection status : not used permission");
                        listener.onResult(result);
                        return;
                    }
                } else {
                    if(!NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS)) {
                        ToyLog.d("Phone number collection status : not used permission");
                        listener.onResult(result);
                        return;
                    }
                }

                // The current device number is read directly here because the permission was just
                // confirmed as granted.
                deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), (NXToyResult phoneResult) -> {
                    ToyLog.d("deletePhoneNumber");
                    listener.onResult(phoneResult);
                });
            } else {
                // Agreement (status 1) leads to the same collection path as the default-consent
                // case.
                collectionPhoneNumberIfAvailable(activity, (NXToyResult phoneResult) -> {
                    ToyLog.dd("Phone number policy result : " + phoneResult);
                    listener.onResult(phoneResult);
                });
            }
        }
    }

    // 팝업에 보이는 약관 목록이 정책에 등록된 약관을 하나라도 포함하고 있는지를 검증한다.
    private boolean isAddedTermsOfPolicy(List<NXToyTerm> displayedTermsList, List<NXToyTerm> policyTermsList) {
        // An empty policy term list or an empty displayed list both count as nothing displayed for
        // this policy.
        if(policyTermsList.isEmpty()) {
            ToyLog.d("policyTermsList is empty");
            return false;
        }

        if(displayedTermsList.isEmpty()) {
            ToyLog.d("Policy DisplayTermsList is empty.");
            return false;
        }

        // Returns as soon as one policy term ID is found among the displayed terms; a single
        // overlap is enough.
        final HashMap<Integer, NXToyTerm> termsMap = NXPTermsManager.getInstance().termsListToTermsMap(displayedTermsList);
        for(NXToyTerm term : policyTermsList) {
            if(termsMap.containsKey(term.termID))
                return true;
        }
        return false;
    }

    // signup 약관 목록이 정책에 등록된 약관 목록을 모두 포함하고 있는지검증한다.
    private boolean isAllIncludedTermsFromPolicy(@NonNull HashMap<Integer, NXToyTerm> signUpTermsMap, @NonNull List<NXToyTerm> policyTermsList) {
        // Either collection being empty yields false, which makes getPolicyStatus report 0 for a
        // non-empty policy checked against an empty sign-up list.
        if(signUpTermsMap.isEmpty() || policyTermsList.isEmpty()) {
            return false;
        }

        // Every policy term ID must be a key of the sign-up map; the first missing one ends the
        // check.
        for(NXToyTerm policyTerm : policyTermsList) {
            if(!signUpTermsMap.containsKey(policyTerm.termID))
                return false;
        }
        return true;
    }

    // 정책 항목에 약관이 없으면 동의(1)
    // 가입 약관 목록이 정책 약관을 모두 포함하지 않으면 None(0)
    // 정책 약관 중 하나라도 미동의한 약관이 있으면 미동의(2), 그 외에는 동의(1)
    @Override
    public int getPolicyStatus(List<NXToyTerm> signUpTermsList, @NonNull final NXPPolicy policy) {
        // Example: policy terms 3 and 5; sign-up list with 3 agreed and 5 not agreed gives 2; with
        // both agreed gives 1; with 5 missing gives 0.
        List<NXToyTerm> policyTermsList = policy.getTermsList();
        if(policyTermsList.isEmpty()) {
            return 1;
        }

        // The map lets each policy term be matched by ID regardless of list order.
        HashMap<Integer, NXToyTerm> signUpTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);

        // This check runs before the agree loop, so a missing term yields 0 even if another listed
        // term was refused.
        if(!isAllIncludedTermsFromPolicy(signUpTermsMap, policyTermsList)) {
            return 0;
        }

        for(NXToyTerm policyTerm : policyTermsList) {
            NXToyTerm loginTerm = signUpTermsMap.get(Integer.valueOf(policyTerm.termID));
            // The null check cannot skip a term here in practice, since the inclusion check above
            // already guaranteed every key is present; any isAgree other than 1 counts as refusal.
            if(loginTerm != null && 1 != loginTerm.isAgree) {
                return 2;
            }
        }

        return 1;
    }

    /**
     * Shows an explanation dialog before a phone permission request and reports the user's choice;
     * the listener gets a success result for agree or when no explanation is needed, and
     * PERMISSION_DENIED otherwise.
     */
    public void showPermissionNoticeDialog(@NonNull final Activity activity, final NPListener listener) {

        // Dialog creation and inflation must happen on the main thread, so the whole body is
        // posted there and the listener is called from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String runtimePermission;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    runtimePermission = Manifest.permission.READ_PHONE_STATE;
                } else {
                    runtimePermission = Manifest.permission.READ_PHONE_NUMBERS;
                }

                // If the system says no rationale is needed, the dialog is skipped and success is
                // reported immediately; the permission request that follows decides the real
                // outcome.
                boolean shouldShowRequestPermission = NUIRuntimePermission.INSTANCE.shouldShowRequestPermissionRationale(activity, new String[] {runtimePermission});

                if (!shouldShowRequestPermission) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(0, "", ""));
                    }
                    return;
                }

                NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(activity);

                String topMsg = nxToyLocaleManager.getString(R.string.npres_phone_number_collection_policy_msg_top);
                String msg = nxToyLocaleManager.getString(R.string.npres_phone_number_collection_policy_msg);
                String bottomMsg = nxToyLocaleManager.getString(R.string.npres_phone_number_collection_policy_msg_bottom);

                // The layout is inflated without a parent because AlertDialog attaches it through
                // setView.
                final View view = activity.getLayoutInflater().inflate(R.layout.nui_alert_dialog_permission_confirm, null);

                final Button agreeBtn = view.findViewById(R.id.permissionAgreeButton);
                final Button disagreeBtn = view.findViewById(R.id.permissionDisagreeButton);
                final TextView topTextView = view.findViewById(R.id.permissionConfirmMessageTop);
                final TextView msgTextView = view.findViewById(R.id.permissionConfirmMessage);
                final TextView bottomTextView = view.findViewById(R.id.permissionConfirmMessageBottom);

                topTextView.setText(topMsg);
                msgTextView.setText(msg);
                msgTextView.setTypeface(msgTextView.getTypeface(), Typeface.BOLD);
                bottomTextView.setText(bottomMsg);

                agreeBtn.setText(nxToyLocaleManager.getString(R.string.npterms_agree_btn));
                disagreeBtn.setText(nxToyLocaleManager.getString(R.string.npterms_disagree_btn));

                // One declined result is built up front and shared by the disagree button and the
                // cancel listener, so both report the same code and message.
                final NXToyResult decliedResult = new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(),
                        nxToyLocaleManager.getString(R.string.npres_runtime_permission_denied_msg),
                        nxToyLocaleManager.getString(R.string.npres_runtime_permission_denied_msg));

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view).create();

                // show() builds and displays the dialog from the builder; the returned instance is
                // the one dismissed by the button handlers.
                final AlertDialog alertDialog = builder.show();
                // Touches outside the dialog do nothing, so it closes only through the buttons or
                // a cancel such as the back key, which reports the declined result.
                alertDialog.setCanceledOnTouchOutside(false);

                // Each button reports first and then dismisses, so the listener runs before the
                // dialog closes.
                agreeBtn.setOnClickListener(new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(@NonNull View view) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(0, "", ""));
                        }

                        alertDialog.dismiss();
                    }
                });

                disagreeBtn.setOnClickListener(new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(@NonNull View view) {
                        if(listener != null) {
                            listener.onResult(decliedResult);
                        }

                        alertDialog.dismiss();
                    }
                });

                // Cancel also calls dismiss; the dialog is already closing at this point.
                alertDialog.setOnCancelListener((dialogInterface) -> {
                    if (listener != null) {
                        listener.onResult(decliedResult);
                    }
                    alertDialog.dismiss();
                });
            }
        });
    }

    /**
     * Each phone-number policy operation builds a new policy implementation and delegates to it
     * with the same listener.
     */
    public void getPhoneNumberPolicy(Activity activity, String phoneNumber, final NPListener listener) {
        createPhoneNumberPolicy().getPolicy(activity, phoneNumber, listener);
    }

    public void putPhoneNumberPolicy(String phoneNumber, final NPListener listener) {
        createPhoneNumberPolicy().putPolicy(phoneNumber, listener);
    }

    public void deletePhoneNumberPolicy(String phoneNumber, final NPListener listener) {
        createPhoneNumberPolicy().deletePolicy(phoneNumber, listener);
    }

    /**
     * Collects the device's phone number and registers it as the phone-number policy, or reports
     * FAILED_GET_PHONE_NUMBER or PERMISSION_DENIED when that cannot happen. Checks run in order:
     * platform, manifest permission, stored flag and number, rationale dialog, permission request,
     * number read.
     */
    private void collectionPhoneNumberIfAvailable(final Activity activity, final NPListener listener) {
        // GPG(HPE) 플랫폼에서는 전화번호 수집을 지원하지 않는다.
        if (NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
            ToyLog.dd("Not supported permission with GPG platform.(CollectionPhoneNumber)");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }
            return;
        }

        // Manifest에 권한이 선언되지 않은 경우
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // A permission not declared in the app manifest can never be granted at run time, so
            // collection fails immediately instead of prompting.
            if(!NUIRuntimePermission.INSTANCE.isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_STATE)) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                }
                return;
            }
        } else {
            if(!NUIRuntimePermission.INSTANCE.isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_NUMBERS)) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                }
                return;
            }
        }

        // The session user ID keys the per-user phone number flag in common preferences.
        final String udid = NXToySessionManager.getInstance().getSession().getUserId();
        // Final step for both the dialog and the permission request: denial clears the stored flag
        // and deletes the server policy, an empty number clears the flag, and a found number is
        // put as the user's policy.
        NPListener phoneNumberListener = (NXToyResult result) -> {
            ToyLog.d("collectPhoneNumber Result : " + result.toString());
            // On denial the server policy is deleted with an empty number, and the listener then
            // gets PERMISSION_DENIED no matter how the delete turned out.
            if (result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) {
                ToyLog.d("Read phone state permission denied. errorText : " + result.errorText);
                NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(udid, false);
                deletePhoneNumberPolicy("", new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
                        }
                    }
                });

                return;
            } else {
                // Any non-denied result reaching here is read as an NXToyPhoneNumberResult;
                // FAILED_GET_PHONE_NUMBER results from getPhoneNumberAfterGrantPermission are also
                // of that type and carry a null number.
                NXToyPhoneNumberResult phoneResult = (NXToyPhoneNumberResult) result;
                String phoneNumber = phoneResult.result.phoneNumber;
                if (NXStringUtil.isNull(phoneNumber)) {
                    ToyLog.d("Not found phone number. errorText : " + result.errorText);
                    NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(udid, false);
                    if (listener != null) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                    }
                    return;
                }

                // The put result goes straight to the caller's listener, so a successful put ends
                // this flow with the server's phone policy response.
                putPhoneNumberPolicy(phoneNumber, listener);
            }
        };

        // Checks whether the permission is already granted, only to decide whether the number can
        // be read for the early exit below.
        boolean permissionResult = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionResult = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
        } else {
            permissionResult = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
        }

        // The flag lets a user who previously went through collection be prompted again even when
        // the number cannot be read right now.
        boolean phoneFlag = NXToyCommonPreferenceController.getInstance().hasPhoneNumberFlag(udid);
        String phoneNumber = permissionResult ? NXTelephonyUtil.getPhoneNumber(activity) : "";
        // With no stored flag and no readable number, collection stops without showing any dialog.
        if (!phoneFlag && NXStringUtil.isNull(phoneNumber)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }
            return;
        }

        // The notice dialog comes first; declining it is passed to phoneNumberListener as a denial
        // so the server record is deleted and the flag cleared.
        showPermissionNoticeDialog(activity, (NXToyResult dialogResult) -> {
            // Compares against SUCCESS.value here, while other checks in this class use getCode()
            // for the same constant.
            if (dialogResult.errorCode != NXToyErrorCode.SUCCESS.value) {
                phoneNumberListener.onResult(dialogResult);
                return;
            }

            // Approval leads to the system permission request, whose result also ends in
            // phoneNumberListener.
            getPhoneNumberAfterGrantPermission(activity, phoneNumberListener);
        });
    }

    /**
     * Requests the version-specific phone permission without an explanation and then reads the
     * number. The listener gets PERMISSION_DENIED, FAILED_GET_PHONE_NUMBER or a success
     * NXToyPhoneNumberResult holding the number.
     */
    public void getPhoneNumberAfterGrantPermission(final Activity activity, final NPListener listener) {
        String[] phonePermission;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            phonePermission = new String[] { Manifest.permission.READ_PHONE_STATE };
        } else {
            phonePermission = new String[] { Manifest.permission.READ_PHONE_NUMBERS };
        }

        // The request code identifies this request in the permission callback; the lambda receives
        // the system's grant results.
        NUIRuntimePermission.INSTANCE.requestPermissionsWithoutExplanation(activity, phonePermission, NUIPermissionRequestCodes.REQUEST_PHONE_NUMBER_PERMISSION.getCode(), (requestCode, permissions, grantResults) -> {
            // An empty grant array, which Android can deliver when a request is interrupted, is
            // treated the same as a denial.
            if(grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance();
                NXToyResult result = new NXToyResult();
                result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                result.errorText = nxToyLocaleManager.getString(R.string.npres_runtime_permission_denied_msg);
                result.errorDetail = nxToyLocaleManager.getString(R.string.npres_runtime_permission_denied_msg);

                ToyLog.d("failed to get permission. " + result);
                if (listener != null)
                    listener.onResult(result);
                return Unit.INSTANCE;
            }

            // The number is read only after the grant, so the telephony call runs with the
            // permission in place.
            String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
            NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
            result.result.phoneNumber = phoneNumber;

            // A granted permission can still yield no number, for example without a SIM; that is
            // reported as FAILED_GET_PHONE_NUMBER rather than as a permission error.
            if (NXStringUtil.isNull(phoneNumber)) {
                if (listener != null)
                    listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
                return Unit.INSTANCE;
            }

            if (listener != null)
                listener.onResult(result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports whether SMS subscription is enabled for the device number; the answer is false
     * unless the country is Korea, the phone permission is granted and the server says
     * isSubscription is 1.
     */
    public void getSmsEnabled(final Activity activity, final NPListener listener) {
        // One result object is built up front and mutated by each branch, so its request tag and
        // default isEnable false survive every exit.
        final NXToyGetSmsEnabledResult result = new NXToyGetSmsEnabledResult(0, "", "");
        result.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
        result.result.isEnable = false;
        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();

        // Outside Korea the call succeeds with isEnable false and never contacts the server.
        if (toyLocaleManager.getCountry() != NXLocale.COUNTRY.Korea)  {
            if (listener != null)
                listener.onResult(result);
            return;
        }

        // A missing permission is reported as PERMISSION_DENIED with isEnable still false; no
        // permission prompt is shown here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if(!NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                if (listener != null) {
                    result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                    result.errorText = toyLocaleManager.getString(R.string.npres_runtime_permission_denied_common_msg);
                    listener.onResult(result);
                }
                return;
            }
        } else {
            if(!NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS)) {
                if (listener != null) {
                    result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                    result.errorText = toyLocaleManager.getString(R.string.npres_runtime_permission_denied_common_msg);
                    listener.onResult(result);
                }
                return;
            }
        }

        // The phone policy result's error fields are copied in even on failure, so the caller sees
        // the server's error with isEnable false.
        getPhoneNumberPolicy(activity, NXTelephonyUtil.getPhoneNumber(activity), (NXToyResult phoneResult) -> {
            result.errorCode = phoneResult.errorCode;
            result.errorText = phoneResult.errorText;
            result.errorDetail = phoneResult.errorDetail;

            // Only a successful result is cast to NXToyPhoneNumberPolicyResult, where a
            // subscription value of 1 means enabled.
            if (phoneResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) phoneResult;
                result.result.isEnable = phoneNumberPolicyResult.result.isSubscription == 1;
            }

            if (listener != null)
                listener.onResult(result);
        });
    }

    /**
     * Returns a new implementation each time; policy implementations hold no state that this class
     * reuses between calls.
     */
    private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
        return (new NXPPhoneNumberPolicyImplV2());
    }

    public void getEmailPolicy(final Activity activity, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Get)");
        // A null activity returns without calling the listener, so the caller receives no callback
        // in that case.
        if(activity == null) {
            return;
        }

        (new NXPEmailPolicyImplV2()).getPolicy(activity.getApplicationContext(), listener);
    }

    /**
     * Put and delete create a fresh email policy implementation and pass the listener through
     * unchanged.
     */
    public void putEmailPolicy(String emailId, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Put)");
        (new NXPEmailPolicyImplV2()).putPolicy(emailId, listener);
    }

    public void deleteEmailPolicy(String emailId, @Nullable final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Delete)");
        (new NXPEmailPolicyImplV2()).deletePolicy(emailId, listener);
    }

    /**
     * Fetches the funds settlement policy and shows the matching dialog: the settlement dialog for
     * status 2, the item confirmation dialog for status 1. Every result carries the item name,
     * price and product ID.
     */
    public void showFundsSettlement(final Activity activity, final String itemName, final String itemPrice, final String productId, final NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // A not-logged-in session is rejected with TOYSERVER_AUTH_NOT_VALID before any request is
        // made.
        if(NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()) == NXToyLoginType.LoginTypeNotLogined){

            if(listener != null){
                NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
                String errorText = toyLocaleManager.getString(R.string.npres_get_userinfo_fail);
                listener.onResult(makeFundsSettlementPolicyResult(
                        new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), errorText, ""),
                        itemName,
                        itemPrice,
                        productId));
            }
            return;
        }

        // Dialog outcomes pass through here so they get the item fields attached like every other
        // result.
        NPListener resultListener = (NXToyResult result) -> {
            if(listener != null){
                listener.onResult(makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId));
            }
        };

        // Handles the policy fetch: errors and a missing policy go straight back, otherwise the
        // policy status selects the dialog.
        NPListener policyListener = (NXToyResult result) -> {
            NXToyFundsSettlementPolicyResult resultFundsPolicy = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);
            if(resultFundsPolicy.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Method Name : showFundsSettlement : error result : "+resultFundsPolicy);
                if(listener != null) {
                    listener.onResult(resultFundsPolicy);
                }
                return;
            }

            // A successful response without a policy is returned to the caller as is, with no
            // dialog shown.
            NXPPolicy policy = resultFundsPolicy.result.policy;
            if(policy == null) {
                if(listener != null) {
                    listener.onResult(resultFundsPolicy);
                }
                return;
            }

            // Status 2 shows the settlement dialog with the policy's terms; its result arrives
            // through resultListener.
            if(policy.getStatus() == 2) {
                NPFundsSettlementDialog dialog = NPFundsSettlementDialog.newInsatnce(activity, itemName, itemPrice);
                dialog.setResultListener(resultListener);
                dialog.setPolicyTerms(policy.getTermsList());
                dialog.showDialog(activity, "NPFundsSettlementDialog");
            } else if(policy.getStatus() == 1) {
                // Status 1 shows the item confirmation dialog; confirm and close both report
                // through resultListener, so the caller cannot tell them apart except by the
                // result's contents.
                NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemPrice);

                dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
                    @Override
                    public void onConfirm(NXToyResult result) {
                        if(resultListener != null)
                            resultListener.onResult(result);
                    }

                    @Override
                    public void onClose(NXToyResult result) {
                        if(resultListener != null)
                            resultListener.onResult(result);
                    }
                });

                dialog.setPolicyTerms(policy.getTermsList());
                dialog.showDialog(activity, "NPFundsSettlementItemConfirmDialog");
            } else {
                // Any other status, including 0, returns the fetched result without showing a
                // dialog.
                if(listener != null) {
                    listener.onResult(resultFundsPolicy);
                }
            }
        };

        createFundsSettlementPolicy().getPolicy(activity, policyListener);
    }

    /**
     * The inner lambda only adds a null check on the listener before passing the result through.
     */
    public void putFundsSettlementPolicy(Context context, String birth, final NPListener listener){
        createFundsSettlementPolicy().putPolicy(context, birth, (NXToyResult result) -> {
            if(listener != null)
                listener.onResult(result);
        });
    }

    private NXPFundsSettlementPolicy createFundsSettlementPolicy(){
        return (new NXPFundsSettlementPolicyImplV2());
    }

    /**
     * Reuses the incoming object when it is already a funds settlement result, so its fields are
     * overwritten in place; other results are copied into a new one, keeping only error code, text
     * and detail.
     */
    private NXToyFundsSettlementPolicyResult makeFundsSettlementPolicyResult(NXToyResult result, String itemName, String itemPrice, String productId){
        NXToyFundsSettlementPolicyResult fundsPolicyResult;
        if(result instanceof NXToyFundsSettlementPolicyResult) {
            fundsPolicyResult = (NXToyFundsSettlementPolicyResult)result;
        } else {
            fundsPolicyResult = new NXToyFundsSettlementPolicyResult();
            fundsPolicyResult.errorCode = result.errorCode;
            fundsPolicyResult.errorText = result.errorText;
            fundsPolicyResult.errorDetail = result.errorDetail;
        }

        // Every funds settlement result is tagged GetPolicyList, whichever request produced it.
        fundsPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        // Null or empty item fields become empty strings, so callers never get null item data.
        fundsPolicyResult.result.itemName = NXStringUtil.isNull(itemName) ? "" : itemName;
        fundsPolicyResult.result.itemPrice = NXStringUtil.isNull(itemPrice) ? "" : itemPrice;
        fundsPolicyResult.result.productId = NXStringUtil.isNull(productId) ? "" : productId;

        return fundsPolicyResult;
    }

    /**
     * Reads the user's push settings through NUIPush and returns them as NPPushPolicies; a
     * not-logged-in session is rejected without contacting the push service.
     */
    public void getPushPolicy(Context context, final NPListener listener) {
        NXToySession toySession = NXToySessionManager.getInstance().getSession();
        if (toySession.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            if (listener != null) {
                NXToyGetPushPolicyResult toyResult = new NXToyGetPushPolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user");
                listener.onResult(toyResult);
            }
            return;
        }

        NUIPush.Companion.getInstance().getPolicy(context, (error, policies) -> {
            NXToyResult toyResult;
            if (error != null) {
                // A device without push registration is reported as success with ad and night push
                // both disabled, not as an error.
                if (error.getCode() == NUIPushErrorCode.NotRegisteredNpsn.getValue()) {
                    toyResult = new NXToyGetPushPolicyResult();
                    NPPushPolicies pushPolicies = new NPPushPolicies();
                    pushPolicies.setEnableAdPolicy(false);
                    pushPolicies.setEnableNightPolicy(false);
                    ((NXToyGetPushPolicyResult)toyResult).result.policies = pushPolicies;
                } else {
                    toyResult = new NXToyGetPushPolicyResult(error.getCode(), error.getMessage(), error.getDetail());
                }

                if (listener != null) {
                    listener.onResult(toyResult);
                }

                return Unit.INSTANCE;
            }

            // The policies are rebuilt from their string form into NPPushPolicies; when the
            // listener is null no conversion takes place.
            if (listener != null) {
                toyResult = new NXToyGetPushPolicyResult();
                ((NXToyGetPushPolicyResult)toyResult).result.policies = NPPushPolicies.from(policies.toString());
                listener.onResult(toyResult);
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Writes push settings through NUIPush and, on success with game policies, sends a change log;
     * the listener gets the push result tagged SetPushPolicy.
     */
    public void setPushPolicy(Context context, final NPPushPolicies policies, final NPListener listener) {
        // A null policies object is rejected with ParameterInvalid before any call to the push
        // service.
        if (policies == null) {
            NUIPushErrorCode error = NUIPushErrorCode.ParameterInvalid;
            NXToyResult toyResult = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());

            if (listener != null) {
                listener.onResult(toyResult);
            }

            return;
        }

        // The NP model is converted to the NUI model through its string form, so only fields kept
        // in that form reach the push service.
        final NUIPushPolicies inputPushPolicies = NUIPushPolicies.from(policies.toString());
        NUIPush.Companion.getInstance().setPolicy(context, inputPushPolicies, (error) -> {
            // The callback reads the code from the error object on success as well; the change log
            // is sent only when the write succeeded and game policies exist.
            if (error.getCode() == NXToyErrorCode.SUCCESS.getCode() && !policies.getGamePolicyList().isEmpty()) {
                List<Map<String, Object>> policyList = new ArrayList<>();

                // Each game policy becomes a map of key, enable flag as a string, name, and its
                // category serialized as a nested JSON string.
                for(NPPushPolicy policy : policies.getGamePolicyList()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("apppushpolicykey", policy.getKey());
                    map.put("apppushflag", Boolean.toString(policy.getEnable()));
                    map.put("apppushpolicyname", policy.getName());

                    Map<String, Object> categoryMap = new HashMap<>();
                    categoryMap.put("apppushpolicycategoryid", policy.getCategory().categoryId);
                    categoryMap.put("apppushpolicytitle", policy.getCategory().title);
                    map.put("apppushpolicycategory", NXPJsonUtil.INSTANCE.toJsonString(categoryMap));

                    policyList.add(map);
                }

                // The payload pairs the service ID with the policy array so the log entry can be
                // tied to the app.
                Map<String, Object> jsonData = new HashMap<>();
                jsonData.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
                jsonData.put("apppushpolicyarray", policyList);

                // The log is sent before the listener is called, but the listener does not wait on
                // its result.
                String jsonStr = NXJsonUtil.toJsonString(jsonData);
                NXPNXLog.INSTANCE.sendNXLog("TOY_AppPushChange", jsonStr);
            }

            if(listener != null) {
                NXToyResult toyResult = new NXToyResult(error.getCode(), error.getMessage(), error.getDetail(), NXToyRequestTag.SetPushPolicy.getValue());
                listener.onResult(toyResult);
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Looks up the type 1 policy (phone number/SMS, per the type mapping used in
     * setAllEnabledPolicy) and reports its title and whether its status is 1.
     */
    public void getAdMessagePolicy(@NonNull Context context, @NonNull NXPGetAdMessagePolicyListener listener) {
        NXToySession toySession = NXToySessionManager.getInstance().getSession();
        // A not-logged-in session gets TOYSERVER_AUTH_NOT_VALID without a server call.
        if (NXToyLoginType.convertIntLoginTypeToEnumLoginType(toySession.getType()) == NXToyLoginType.LoginTypeNotLogined) {
            listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));
            return;
        }

        getPolicyListV2(context, (NXToyResult result) -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXPGetAdMessagePolicyResult(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            NXToyGetPolicyListResult toyResult = (NXToyGetPolicyListResult) result;
            List<NXPPolicy> policyList = toyResult.result.policyList;
            // A null or empty list is reported as CODE_POLICY_SETTING_NOT_FOUND, separate from a
            // list that lacks a type 1 entry.
            if (null == policyList || policyList.isEmpty()) {
                listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(),"The policy setting is not found."));
                return;
            }

            // The first type 1 policy wins; later entries of that type are ignored.
            for (NXPPolicy policy : policyList) {
                if (policy.getType() == 1) {
                    NXPGetAdMessagePolicyResult adMessageResult = new NXPGetAdMessagePolicyResult();
                    adMessageResult.result.name = policy.getTitle();
                    // Only status 1 counts as enabled; 0 (no choice stored) and 2 both report
                    // false.
                    adMessageResult.result.enable = policy.getStatus() == 1 ? true : false;
                    listener.onResult(adMessageResult);
                    return;
                }
            }

            listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(),"The Advertisement text message setting for the policy setting is not found."));
        });
    }

    /**
     * Turns ad text messages on or off by putting or deleting the device phone number as the type
     * 1 policy, prompting for terms agreement and phone permission where needed.
     */
    public void setAdMessagePolicy(@NonNull Activity activity, boolean enable, @NonNull NPListener listener) {
        NXToySession toySession = NXToySessionManager.getInstance().getSession();
        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(toySession.getType());
        // Not-logged-in users are rejected before the policy list is requested.
        if (loginType == NXToyLoginType.LoginTypeNotLogined) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));
            return;
        }

        getPolicyListV2(activity, (NXToyResult result) -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            NXToyGetPolicyListResult toyResult = (NXToyGetPolicyListResult) result;
            List<NXPPolicy> policyList = toyResult.result.policyList;
            if (null == policyList || policyList.isEmpty()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(),"The policy setting is not found."));
                return;
            }

            // The first type 1 policy in the list is the one toggled.
            NXPPolicy adMessagePolicy = null;
            for (NXPPolicy policy : policyList) {
                if (policy.getType() == 1) {
                    adMessagePolicy = policy;
                    break;
                }
            }

            if (null == adMessagePolicy) {
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(),"The Advertisement text message setting for the policy setting is not found."));
                return;
            }

            // 이미 요청한 상태와 같으면 바로 성공 처리
            if ((adMessagePolicy.getStatus() == 1 && enable) || (adMessagePolicy.getStatus() == 2
                    || adMessagePolicy.getStatus() == 0) && !enable) {
                // The requested state already holds: status 1 with enable, or status 0 or 2
                // without enable, so success is returned with no server call.
                listener.onResult(new NXToyResult());
                return;
            }

            // A final copy is needed because the lambdas below read the policy while the local
            // variable is reassigned inside the loop above.
            final NXPPolicy finalAdMessagePolicy = adMessagePolicy;
            NXPTermsManager termsManager = NXPTermsManager.getInstance();
            List<NXToyTerm> loginTermsList = termsManager.getLoginTermsList();
            // Status is computed against the login terms: 0 means the user's terms do not include
            // all linked terms, 2 means one was refused and agreement is needed first.
            int status = this.getPolicyStatus(loginTermsList, adMessagePolicy);
            final NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance();

            // A user whose login terms lack the policy's terms cannot receive these messages, so
            // the call fails with CODE_POLICY_NONRECIPIENT_USER.
            if (status == 0) {
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_NONRECIPIENT_USER.getCode(), nxToyLocaleManager.getString(R.string.npres_policy_terms_not_using_msg)));
                return;
            }

            // The permission state is taken once here and picks between the notice dialog path and
            // a direct number read below.
            boolean hasReadPhonePermission;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                hasReadPhonePermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            } else {
                hasReadPhonePermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS);
            }

            // Last step after put or delete: failures return the SMS error message, success
            // returns an empty success result.
            final NPListener finalPhoneListener = (NXToyResult finalResult) -> {
                if (finalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyResult(finalResult.errorCode, nxToyLocaleManager.getString(R.string.npres_push_sms_error)));
                } else {
                    listener.onResult(new NXToyResult());
                }
            };

            // Receives the phone number. Failures clear the user's phone number flag; success
            // deletes the number when the policy was on (status 1) and puts it otherwise, which
            // toggles the current state.
            final NPListener finalDeclinedPhoneListener = (NXToyResult finalResult) -> {
                if (finalResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyResult(finalResult.errorCode, nxToyLocaleManager.getString(R.string.npres_phone_number_not_using_msg)));
                    NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(NXToySessionManager.getInstance().getSession().getUserId(), false);
                } else {
                    if (finalAdMessagePolicy.getStatus() == 1) {
                        deletePhoneNumberPolicy(((NXToyPhoneNumberResult) finalResult).result.phoneNumber, finalPhoneListener);
                    } else {
                        putPhoneNumberPolicy(((NXToyPhoneNumberResult) finalResult).result.phoneNumber, finalPhoneListener);
                    }
                }
            };

            // After the notice dialog, a decline is sent on as a failure, while approval requests
            // the permission and reads the number.
            final NPListener finalDeclinedPermissionListener = (NXToyResult declinedResult) -> {
                if (declinedResult.errorCode != NXToyErrorCode.SUCCESS.value) {
                    finalDeclinedPhoneListener.onResult(declinedResult);
                } else {
                    getPhoneNumberAfterGrantPermission(activity, finalDeclinedPhoneListener);
                }
            };

            // The policy's term list is replaced in place with the matching login terms, so the
            // agreement dialog shows the user's own term entries.
            adMessagePolicy.setTermsList(getInstance().getPolicyTermsListFromLoginTermsList(loginTermsList, adMessagePolicy));
            // Status 2 needs the refused linked terms agreed before any phone step; a failed or
            // declined agreement ends with the SMS error message.
            if (status == 2) {
                termsManager.showTermsAgreementFromPolicyDialog(activity, adMessagePolicy.getTermsList(), loginTermsList, (NXToyResult agreementResult) -> {
                    if (agreementResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(new NXToyResult(agreementResult.errorCode, nxToyLocaleManager.getString(R.string.npres_push_sms_error)));
                        return;
                    }

                    if (!hasReadPhonePermission) {
                        showPermissionNoticeDialog(activity, finalDeclinedPermissionListener);
                    } else {
                        getPhoneNumberAfterGrantPermission(activity, finalDeclinedPhoneListener);
                    }
                });
            } else {
                // Status 1 path: without permission the notice dialog and permission request run
                // first; with permission the number is read directly.
                if (!hasReadPhonePermission) {
                    showPermissionNoticeDialog(activity, finalDeclinedPermissionListener);
                } else {
                    // The number is read once to check for it and again below for the request; an
                    // empty number fails with FAILED_GET_PHONE_NUMBER.
                    if (NXStringUtil.isNull(NXTelephonyUtil.getPhoneNumber(activity))) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), nxToyLocaleManager.getString(R.string.npres_phone_number_not_using_msg)));
                        return;
                    }

                    // Status 1 means currently on, so the number is deleted; otherwise it is put.
                    // The early return above already handled the case where no change is needed.
                    if (adMessagePolicy.getStatus() == 1) {
                        deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), finalPhoneListener);
                    } else {
                        putPhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), finalPhoneListener);
                    }
                }
            }
        });
    }

    /**
     * The delegate overrides below adapt the NPListener methods for the Kotlin push UI, turning
     * each NXToyResult into an NUIError plus any extra values.
     */
    @Override
    public void getPolicyListV2(@NonNull Context context, @NonNull Function2<? super NUIError, ? super List<? extends NXPPolicy>, Unit> listener) {
        // The NUIError is always built, even on success, so the caller checks its code rather than
        // its presence.
        this.getPolicyListV2(context, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText , result.errorDetail, null);
            List<NXPPolicy> policies = new ArrayList<>();
            // Results that are not policy-list results, such as request failures, yield an empty
            // list instead of null; a null list in a successful result is replaced the same way.
            if(result instanceof NXToyGetPolicyListResult) {
                policies = ((NXToyGetPolicyListResult) result).result.policyList;
                if(policies  == null){
                    policies = new ArrayList<>();
                }
            }

            listener.invoke(error, policies);
        });
    }

    @Override
    public void setPushPolicy(@NonNull Context context, @Nullable NUIPushPolicies policies, @Nullable Function1<? super NUIError, Unit> listener) {
        // A null NUIPushPolicies reaches setPushPolicy as null and is rejected there with
        // ParameterInvalid.
        this.setPushPolicy(context, policies != null ? NPPushPolicies.from(policies.toString()) : null, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText, result.errorDetail, null);
            if(listener != null){
                listener.invoke(error);
            }
        });
    }

    @Override
    public void deletePhoneNumberPolicy(@NonNull String phoneNumber, @NonNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> listener) {
        this.deletePhoneNumberPolicy(phoneNumber, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            // Subscription and toast flags default to 0 when the result is not a phone policy
            // result, such as on request failure.
            int isSubscription = 0;
            int agree = 0;
            int disagree = 0;
            if(result instanceof NXToyPhoneNumberPolicyResult) {
                NXToyPhoneNumberPolicyResult policyResult = (NXToyPhoneNumberPolicyResult)result;
                isSubscription = policyResult.result.isSubscription;
                agree = policyResult.result.policy.isAgreeToast();
                disagree = policyResult.result.policy.isDisagreeToast();
            }

            listener.invoke(error, isSubscription, agree, disagree);
        });
    }

    /**
     * Same conversion as the delete adapter above: error plus subscription and agree/disagree
     * toast flags, 0 when the result has another type.
     */
    @Override
    public void putPhoneNumberPolicy(@NonNull String phoneNumber, @NonNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> listener) {
        this.putPhoneNumberPolicy(phoneNumber, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0;
            int agree = 0;
            int disagree = 0;
            if(result instanceof NXToyPhoneNumberPolicyResult) {
                NXToyPhoneNumberPolicyResult policyResult = (NXToyPhoneNumberPolicyResult)result;
                isSubscription = policyResult.result.isSubscription;
                agree = policyResult.result.policy.isAgreeToast();
                disagree = policyResult.result.policy.isDisagreeToast();
            }

            listener.invoke(error, isSubscription, agree, disagree);
        });
    }

    @Override
    public void getPhoneNumberAfterGrantPermission(@NonNull Activity activity, @NonNull Function2<? super NUIError, ? super String, Unit> listener) {
        // The phone number is passed only when the result is an NXToyPhoneNumberResult; otherwise
        // an empty string is sent.
        this.getPhoneNumberAfterGrantPermission(activity, (result) -> {
            listener.invoke(new NUIError(result.errorCode, result.errorText, result.errorDetail),
                    result instanceof NXToyPhoneNumberResult ? ((NXToyPhoneNumberResult)result).result.phoneNumber : "");
        });
    }

    /**
     * Wraps the dialog outcome as an NUIError: success when agreed or no rationale was needed,
     * PERMISSION_DENIED when declined or cancelled.
     */
    @Override
    public void showPermissionNoticeDialog(@NonNull Activity activity, @NonNull Function1<? super NUIError, Unit> listener) {
        this.showPermissionNoticeDialog(activity, (result) -> {
            listener.invoke(new NUIError(result.errorCode, result.errorText, result.errorDetail));
        });
    }

    /**
     * Email adapters mirror the phone ones, reading subscription and toast flags only from an
     * NXToyEmailPolicyResult and defaulting them to 0.
     */
    @Override
    public void deleteEmailPolicy(@NonNull String emailId, @NonNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> listener) {
        this.deleteEmailPolicy(emailId, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0;
            int agree = 0;
            int disagree = 0;
            if(result instanceof NXToyEmailPolicyResult) {
                NXToyEmailPolicyResult policyResult = (NXToyEmailPolicyResult)result;
                isSubscription = policyResult.result.isSubscription;
                agree = policyResult.result.policy.isAgreeToast();
                disagree = policyResult.result.policy.isDisagreeToast();
            }

            listener.invoke(error, isSubscription, agree, disagree);
        });
    }

    @Override
    public void putEmailPolicy(@NonNull String emailId, @NonNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> listener) {
        this.putEmailPolicy(emailId, (result) -> {
            NUIError error = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0;
            int agree = 0;
            int disagree = 0;
            if(result instanceof NXToyEmailPolicyResult) {
                NXToyEmailPolicyResult policyResult = (NXToyEmailPolicyResult)result;
                isSubscription = policyResult.result.isSubscription;
                agree = policyResult.result.policy.isAgreeToast();
                disagree = policyResult.result.policy.isDisagreeToast();
            }

            listener.invoke(error, isSubscription, agree, disagree);
        });
    }
}
