/*
 * Shows a terms dialog for ad-information consignment in which the user must agree to every policy
 * term before continuing. The caller supplies both term lists through setTermsList and a result
 * listener before the view is built. createView passes the lists to the shared terms view and
 * overlays a progress bar. Checkbox clicks update policyTermsList, and the agree button sends the
 * combined lists through NXPTermsManager without a token update. Back and disagree both report a
 * user-canceled result tagged AgreeTerms.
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

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.common.NUIProgressBar;
import com.callalin.platform.ui.interfaces.NUIProgress;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.List;
import java.util.Map;

public class NXPAdInformationConsignmentDialog extends NUIDialogBase implements NUITermsView.NXPTermsAgreementStateChangeListener,
        NUITermsView.NXPTermsAgreementButtonClickListener, NUITermsView.NXPTermsViewContentsButtonClickListener, NUIProgress {
    public static final String TAG = NXPAdInformationConsignmentDialog.class.getSimpleName();

    private NUITermsView termsView;
    private Context localizedContext;

    private List<NXToyTerm> agreeTermsList;
    private List<NXToyTerm> policyTermsList;

    private NXPTermsManager termsManager;
    private NUILegacyListener resultListener;

    @Nullable
    private NUIProgressBar progressBar;

    /**
     * Stores the theme from getToyDefaultTheme in the fragment arguments under "android:theme"; no
     * term data goes into the arguments, so the lists must be set on the returned instance.
     */
    public static NXPAdInformationConsignmentDialog newInstance(Activity activity) {
        NXPAdInformationConsignmentDialog fragment = new NXPAdInformationConsignmentDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));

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

    /**
     * isShown is true only when the bar and all its ancestors are visible, so this reports false
     * before the view exists and while the bar is GONE.
     */
    @Override
    public boolean isShowingProgress() {
        if (progressBar != null) {
            return progressBar.isShown();
        }

        return false;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The localized context and manager are fetched here, so getString calls in back and
        // button handlers depend on createView having run first.
        localizedContext = NUILocaleManager.localizedContext(applicationContext);
        termsManager = NXPTermsManager.getInstance();

        termsView = (NUITermsView) inflater.inflate(R.layout.nxp_terms_view, container, false);

        // The close button is hidden, so the only ways to cancel are the back key and the disagree
        // button.
        termsView.setCloseButtonVisibility(View.INVISIBLE);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTitleText(localizedContext.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localizedContext.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localizedContext.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localizedContext.getString(R.string.npterms_disagree_btn));
        // The left (disagree) button is always enabled because it cancels rather than submits.
        termsView.setLeftButtonEnabled(true);
        // The policy list goes in the first position, the same position NXPTermsDialog uses for
        // its displayed list, and the caller's first list goes second.
        termsView.setTermsList(policyTermsList, agreeTermsList, NUILocaleManager.getCountry());

        // A full-size overlay added to the root layout; it starts GONE and becomes visible only
        // while the agreement request runs.
        progressBar = new NUIProgressBar(getActivity());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar.setVisibility(View.GONE);

        termsView.addViewToRootLayout(progressBar);

        return termsView;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the request is in flight, so a cancel result cannot be sent
        // alongside the agreement result.
        if (isShowingProgress()) {
            return;
        }

        // Both the error text and the error detail carry the same localized cancel message.
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        result.errorText = localizedContext.getString(R.string.npres_logincancel);
        result.errorDetail = localizedContext.getString(R.string.npres_logincancel);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (resultListener != null) {
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NUILegacyListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Must be called before createView, because createView and both click handlers iterate
     * policyTermsList.
     */
    public void setTermsList(List<NXToyTerm> signUpTermsList, List<NXToyTerm> policyTermsList) {
        this.agreeTermsList = signUpTermsList;
        this.policyTermsList = policyTermsList;
    }

    /**
     * Finds the clicked term in policyTermsList by termID and stores 1 for checked or 2 for
     * unchecked; only the first match is updated.
     */
    @Override
    public void onCheckBoxClick(NXToyTerm terms,
                                boolean isChecked) {
        for (NXToyTerm t : policyTermsList) {
            if (terms.termID == t.termID) {
                t.isAgree = (isChecked ? 1 : 2);
                break;
            }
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

            // The parent state is read from the term object the view passed in. Unchecking parent
            // 10 with cTermsID [11, 12] sets 11 and 12 to 2 and disables them. Rechecking only
            // re-enables them, so they stay at 2 until checked again.
            if (terms.isAgree != 1) {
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
        // The loop has no early exit, so any single entry not equal to 1 blocks submission. For
        // example, states 1, 1, 2 give false and show a toast.
        boolean isAgreedAllTerms = true;

        for (NXToyTerm t : policyTermsList) {
            if (t.isAgree != 1) {
                isAgreedAllTerms = false;
            }
        }

        if (!isAgreedAllTerms) {
            ToyLog.d("Not Agree to all terms");
            NXToastUtil.show(applicationContext, localizedContext.getString(R.string.need_terms_agree), 1);
            return;
        }

        showProgress();

        // The manager merges both lists into the list that is sent; the listener receives the
        // server result unchanged, then the dialog closes whether it succeeded or failed.
        List<NXToyTerm> termsList = termsManager.changeTermsAgreementStatus(agreeTermsList, policyTermsList);
        termsManager.agreeTermsWithoutUpdateToyToken(termsList, result -> {
            hideProgress();

            if (resultListener != null) {
                resultListener.onResult(result);
            }

            dismiss();
        });
    }

    /**
     * Disagreeing is treated exactly like pressing back, including the in-progress guard.
     */
    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

}
