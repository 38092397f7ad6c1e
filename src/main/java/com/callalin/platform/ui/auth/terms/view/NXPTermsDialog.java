/*
 * Runs the sign-up terms dialog: it shows only terms that have no agreement state yet, collects
 * choices, and submits them with the caller's ticket. The caller sets the term list, ticket,
 * result listener and optional token callback before the view is created. Both buttons funnel into
 * onAgree. If a parental identity-verification term is required or agreed, onAgree first fetches
 * an encrypted state and web token, then opens the Insign verification page. Only after that does
 * agreeTerms submit with the returned key. Results go to the listener tagged SaveTermsOfAgree, or
 * AgreeTerms for cancel and encryption errors.
 */
package com.callalin.platform.ui.auth.terms.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.core_ktx.core.utils.NXPNetworkUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.iiv.NXPInsignIdentityVerification;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.common.NUIProgressBar;
import com.callalin.platform.ui.interfaces.NUIProgress;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXPEncryptForIdentityVerificationRequest;
import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;

public class NXPTermsDialog extends NUIDialogBase implements NUITermsView.NXPTermsAgreementStateChangeListener,
        NUITermsView.NXPTermsAgreementButtonClickListener, NUITermsView.NXPTermsViewContentsButtonClickListener, NUIProgress {
    public static final String TAG = NXPTermsDialog.class.getSimpleName();

    /**
     * Argument key for whether cancelling must first be confirmed because required terms are still
     * pending.
     */
    private static final String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";

    private NUILegacyListener resultListener;
    private NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback;

    private NUITermsView termsView;
    private NXPTermsManager termsManager;

    private List<NXToyTerm> agreeTermsList;
    /**
     * Subset of agreeTermsList, rebuilt in createView, holding only entries whose isAgree was 0;
     * the same objects are shared, so changes to one list show in the other.
     */
    private List<NXToyTerm> displayedTermsList;
    /**
     * Passed unchanged to termsManager.agree with the submitted terms.
     */
    private String ticket;
    private boolean isNeedRequiredTerms;

    private Context localizedContext;

    @Nullable
    private NUIProgressBar progressBar;

    /**
     * The flag travels in the arguments so createView can read it; getArguments is non-null there
     * because this factory always sets them.
     */
    public static NXPTermsDialog newInstance(Activity activity, boolean isNeedRequiredTerms) {
        NXPTermsDialog fragment = new NXPTermsDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isNeedRequiredTerms);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowingProgress() {
        if (progressBar != null) {
            return progressBar.isShown();
        }

        return false;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        isNeedRequiredTerms = getArguments().getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
        localizedContext = NUILocaleManager.localizedContext(applicationContext);
        termsManager = NXPTermsManager.getInstance();

        // Only terms without an agreement status are displayed
        displayedTermsList = new ArrayList<>();
        // Set when any displayed term's type contains "parentaliv"; it only adds an extra
        // description about parental identity verification.
        boolean isParentalTerms = false;

        // A null list is replaced by an empty one, so the loop below runs safely and
        // activityCreated sees an empty list and auto-completes.
        if (agreeTermsList == null) {
            agreeTermsList = new ArrayList<>();
        }

        for (NXToyTerm t : agreeTermsList) {
            if (t.isAgree != 0) {
                continue;
            }

            displayedTermsList.add(t);

            if (t.type.contains("parentaliv")) {
                isParentalTerms = true;
            }
        }

        termsView = (NUITermsView) inflater.inflate(R.layout.nxp_terms_view, container, false);

        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTermsList(displayedTermsList, agreeTermsList, NUILocaleManager.getCountry());
        termsView.setTitleText(localizedContext.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localizedContext.getString(R.string.npres_terms_description_text));

        if (isParentalTerms) {
            termsView.setParentalIdentityVerificationDescriptionText(
                    localizedContext.getString(R.string.npres_terms_description_text_for_parental_iv));
        }

        termsView.setLeftButtonText(localizedContext.getString(R.string.npterms_start_btn));
        // The start button begins enabled only if the required terms are already satisfied, for
        // example when only optional terms are displayed; onCheckBoxClick re-evaluates it after
        // each change.
        termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(agreeTermsList));
        termsView.setRightButtonText(localizedContext.getString(R.string.npterms_agree_all_and_start_btn));
        // The close button goes through onBackPressed, so it gets the same progress guard and
        // cancel confirmation.
        termsView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                onBackPressed();
            }
        });

        progressBar = new NUIProgressBar(getActivity());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar.setVisibility(View.GONE);

        termsView.addViewToRootLayout(progressBar);

        return termsView;
    }

    @Override
    protected void activityCreated() {
        // With nothing to agree to, the dialog reports success with an empty terms list and
        // closes. The work is posted to the main handler with a 100 ms delay, so it runs after
        // activityCreated has returned.
        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            ToyLog.d("Terms list is null or empty");

            Runnable resultListenerRunnable = () -> {
                NXToyTermResult result = new NXToyTermResult();
                result.result.terms = new ArrayList<>();
                result.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

                if (resultListener != null) {
                    resultListener.onResult(result);
                }

                dismiss();
            };

            NXActivityUtil.getMainHandler().postDelayed(resultListenerRunnable, 100);
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgress()) return;

        // When required terms are pending, the first back press only opens a confirmation. Its
        // confirm button clears the flag and calls back in here, so the second pass reaches the
        // cancel result.
        if (isNeedRequiredTerms) {
            showCancelConfirmAlert();
            return;
        }

        String cancelText = localizedContext.getString(R.string.npres_logincancel);
        // Cancellation is reported as LOGIN_USER_CANCELED, using the localized cancel text as both
        // text and detail.
        NXToyResult result = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelText, cancelText);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (resultListener != null) {
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NUILegacyListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setUpdateNpTokenCallback(NXPTerms.NXPUpdateNpTokenCallback callback) {
        updateTokenCallback = callback;
    }

    public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
        this.agreeTermsList = agreeTermsList;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Looks the clicked term up in agreeTermsList by termID; an ID not in the list is ignored,
     * with no state or button change.
     */
    @Override
    public void onCheckBoxClick(@NonNull NXToyTerm terms,
                                boolean isChecked) {
        NXToyTerm selectedTerms = null;

        for (NXToyTerm t : agreeTermsList) {
            if (terms.termID == t.termID) {
                selectedTerms = t;
                break;
            }
        }

        if (selectedTerms == null) {
            return;
        }

        // 1 means agreed and 2 means disagreed; the start button is then re-enabled or disabled
        // from the full list, not only the displayed subset.
        selectedTerms.isAgree = isChecked ? 1 : 2;

        if (termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            termsView.setLeftButtonEnabled(true);
        } else {
            termsView.setLeftButtonEnabled(false);
        }

        List<Integer> cTermsIDList = terms.cTermsID;

        if (cTermsIDList == null || cTermsIDList.isEmpty()) {
            return;
        }

        Map<Integer, NUITermsViewItem> termsItemListMap = termsView.getTermsItemListToMap();

        // Child terms follow the agreement state of their parent term
        for (int cTermsID : terms.cTermsID) {
            if (!termsItemListMap.containsKey(cTermsID)) {
                continue;
            }

            NUITermsViewItem cTermsViewItem = termsItemListMap.get(cTermsID);
            NXToyTerm cTerms = (NXToyTerm) cTermsViewItem.getTag();

            // Children follow the stored state of the selected term. If it is not 1, each child
            // found in the view map is forced to 2 and disabled. If it is 1, children are only
            // re-enabled and keep state 2 until checked again.
            if (selectedTerms.isAgree != 1) {
                cTerms.isAgree = 2;
                cTermsViewItem.setTermsItemEnabled(false);
            } else {
                cTermsViewItem.setTermsItemEnabled(true);
            }
        }
    }

    @Override
    public void onShowTerms(String termTitle, int termId) {
        termsManager.showTermsDetail(getActivity(), termId);
    }

    @Override
    public void onRightButtonClick() {
        // Checks every box in the view, then marks as agreed only the list entries whose termID is
        // among the displayed terms. With IDs 1 (state 2, not shown), 2 (0) and 3 (0), terms 2 and
        // 3 become 1 while 1 stays 2.
        termsView.setAllCheckBoxChecked(true);

        Map<Integer, NXToyTerm> agreedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);

        for (NXToyTerm t : agreeTermsList) {
            NXToyTerm agreedTerm = agreedTermsMap.get(t.termID);

            if (agreedTerm == null) {
                continue;
            }

            t.isAgree = 1;
        }

        onAgree();
    }

    @Override
    public void onLeftButtonClick() {
        onAgree();
    }

    private void onAgree() {
        // Guards both buttons. The right button reaches this only after marking the displayed
        // terms, so a failure here depends on required terms that were not displayed.
        if (!termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            ToyLog.d("Not Agree to all the required terms");
            NXToastUtil.show(applicationContext, localizedContext.getString(R.string.need_terms_agree), 1);
            return;
        }

        // Unanswered optional terms count as disagreed
        for (NXToyTerm t : agreeTermsList) {
            if (t.optional != 1 || t.isAgree != 0) {
                continue;
            }

            t.isAgree = 2;
        }

        // Verification is needed when a displayed parentaliv term is required (optional 0) or
        // agreed. An optional one left unanswered was just set to 2 and triggers nothing; checking
        // it triggers verification.
        boolean needIdentityVerification = false;

        for (NXToyTerm t : displayedTermsList) {
            if (!t.type.contains("parentaliv")) {
                continue;
            }

            if (t.optional == 0 || t.isAgree == 1) {
                needIdentityVerification = true;
            }
        }

        if (!needIdentityVerification) {
            agreeTerms(null);
            return;
        }

        // The verification callbacks may arrive off the UI thread, so both are moved to it before
        // touching views or dismissing.
        encryptForIdentityVerification((state, webToken) -> showInsignIdentityVerificationPage(getActivity(), state, webToken, new InternalCallback() {
            @Override
            public void onSuccess(String iivKey) {
                NXActivityUtil.runOnUiThread(() -> agreeTerms(iivKey));
            }

            @Override
            public void onFail(NXToyResult result) {
                NXActivityUtil.runOnUiThread(() -> {
                    resultListener.onResult(result);
                    dismiss();
                });
            }
        }));
    }

    /**
     * iivKey is null when no verification was needed, and otherwise holds the code returned by the
     * verification page.
     */
    private void agreeTerms(@Nullable final String iivKey) {
        showProgress();

        NXPTerms.NXPAgreeTermsListener listener = result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                // Network errors only show a toast and hide progress, leaving the dialog open so
                // the user can press a button again; other errors are forwarded as
                // SaveTermsOfAgree results and close it.
                if (NXPNetworkUtil.isNetworkError(result.errorCode)) {
                    NXToastUtil.show(applicationContext, localizedContext.getString(R.string.npres_check_network), 1);
                    hideProgress();
                    return;
                }

                if (resultListener != null) {
                    NXToyTermResult errorResult = new NXToyTermResult();
                    errorResult.errorCode = result.errorCode;
                    errorResult.errorText = result.errorText;
                    errorResult.errorDetail = result.errorDetail;
                    errorResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

                    resultListener.onResult(errorResult);
                }

                hideProgress();
                dismiss();

                return;
            }

            String npToken = result.result.npToken;

            // The token callback fires only for a non-empty npToken. The listener then receives
            // the whole agreeTermsList with its final states, including entries that were never
            // displayed.
            if (updateTokenCallback != null && NXStringUtil.isNotEmpty(npToken)) {
                updateTokenCallback.onUpdate(npToken);
            }

            if (resultListener != null) {
                NXToyTermResult successResult = new NXToyTermResult();
                successResult.result.terms = agreeTermsList;
                successResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

                resultListener.onResult(successResult);
            }

            hideProgress();
            dismiss();
        };

        termsManager.agree(agreeTermsList, ticket, iivKey, listener);
    }

    private void showCancelConfirmAlert() {
        NUIAlertDialog dialog = new NUIAlertDialog(getActivity());
        dialog.setMessage(localizedContext.getString(R.string.npres_term_cancel_confirm_msg));

        dialog.setPositiveButton(localizedContext.getString(R.string.confirm), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Clearing the flag before re-entering onBackPressed makes the second call skip
                // this alert and send the cancel result.
                isNeedRequiredTerms = false;
                onBackPressed();
            }
        });

        dialog.setNegativeButton(localizedContext.getString(R.string.npres_cancel), null);
        dialog.create();
        dialog.show();
    }

    /**
     * On a failed request, the listener gets an AgreeTerms-tagged error, the dialog closes and
     * encryptCallback is never called. On success, the response is cast to read state and
     * webToken.
     */
    public void encryptForIdentityVerification(@NonNull final EncryptForIdentityVerificationCallback encryptCallback) {
        NXPEncryptForIdentityVerificationRequest request = new NXPEncryptForIdentityVerificationRequest();

        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (NXToyErrorCode.SUCCESS.getCode() != result.errorCode) {
                if (resultListener != null) {
                    NXToyResult errResult = new NXToyResult(result.errorCode, result.errorText, result.errorDetail);
                    errResult.requestTag = NXToyRequestTag.AgreeTerms.getValue();
                    resultListener.onResult(errResult);
                }

                dismiss();
                return;
            }

            NXPEncryptForIdentityVerificationResponse r = (NXPEncryptForIdentityVerificationResponse) result;
            NXPEncryptForIdentityVerificationResponse.ResultSet rs = r.result;

            encryptCallback.onEncryptForIdentityVerification(rs.state, rs.webToken);
        });
    }

    /**
     * Opens the verification page for the PARENT target, forwarding its success code as the iiv
     * key and its failure result unchanged.
     */
    public void showInsignIdentityVerificationPage(@NonNull final Activity activity,
                                                   @NonNull final String state,
                                                   @NonNull final String webToken,
                                                   @NonNull final InternalCallback internalCallback) {
        NXPInsignIdentityVerification insignVerifier = new NXPInsignIdentityVerification();

        insignVerifier.showPage(
                activity,
                NXPInsignIdentityVerification.Target.PARENT,
                state,
                webToken,
                code -> internalCallback.onSuccess(code),
                result -> internalCallback.onFail(result));
    }

    /**
     * Receives the state and web token needed to open the verification page.
     */
    @FunctionalInterface
    public interface EncryptForIdentityVerificationCallback {
        void onEncryptForIdentityVerification(String state, String webToken);
    }

    /**
     * Bridges the verification page's success and failure lambdas back into onAgree.
     */
    private interface InternalCallback {
        void onSuccess(String iivKey);

        void onFail(NXToyResult result);
    }

}
