/*
 * Asks the user a yes/no agreement question about the item and routes each answer to a three-way
 * listener. Yes opens the item confirm dialog and relays its outcome. No reports a
 * SETTLEMENT_FUND_DISAGREE result through onComplete, the close button and back press call
 * onClose, and the back button calls onCancel. Every path calls the listener without a null check,
 * so setResultListener is required before the dialog is shown.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundConfirmView;

/**
 * -폐지 예정-
 */
@Deprecated
public class NPSettlementFundConfirmDialog extends NPDialogBase{

    public final static String TAG = NPSettlementFundConfirmDialog.class.getSimpleName();
    public final static String KEY_ITEM_NAME = "itemName";
    public final static String KEY_ITEM_PRICE = "itemPrice";

    /**
     * onCancel serves the back button, onClose serves the close button and back press, and
     * onComplete carries any result that ends the whole flow, including a disagreement.
     */
    public interface NPSettlementFundConfirmListener {
        void onCancel();
        void onClose();
        void onComplete(NXToyResult result);
    }

    private NPSettlementFundConfirmListener resultListener;
    private String itemName;
    private String itemPrice;
    private List<NXToyTerm> policyTerms;

    /**
     * Uses the same argument layout as the other settlement dialogs: theme id, item name and
     * price.
     */
    public static NPSettlementFundConfirmDialog newInstance(Activity activity, String items, String price) {
        NPSettlementFundConfirmDialog dlg = new NPSettlementFundConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, items);
        bundle.putString(KEY_ITEM_PRICE, price);

        dlg.setArguments(bundle);

        return dlg;
    }

    /**
     * Nested confirm step: its close becomes this listener's onClose, dropping the cancel result,
     * and its confirm result is passed on through onComplete; this dialog dismisses itself in both
     * cases.
     */
    private void showSettlementFundItemConfirm() {
        NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName,itemPrice);
        dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onClose(NXToyResult result) {
                resultListener.onClose();
                dismiss();
            }

            @Override
            public void onConfirm(NXToyResult result) {
                resultListener.onComplete(result);
                dismiss();
            }
        });

        dialog.setPolicyTerms(policyTerms);
        dialog.showDialog(getActivity(), NPFundsSettlementItemConfirmDialog.TAG);
    }


    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

        NXPSettlementFundConfirmView rootView = (NXPSettlementFundConfirmView) inflater.inflate(com.callalin.npaccount.R.layout.nxp_settlement_fund_confirm_view, container, false);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // Strings here come from NXToyLocaleManager rather than NUILocaleManager, still with the
        // fixed JA_JP locale code.
        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        rootView.setTitle(localeManager.getString(R.string.npsettlementfund_minor_agree_title,localeCode));
        String description = localeManager.getString(R.string.npsettlementfund_minor_agree_desc,localeCode);
        // The description template receives the item name twice, once for each of two
        // placeholders.
        rootView.setDescriptionText(String.format(description, itemName, itemName));
        rootView.setYesButton(localeManager.getString(R.string.yes,localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showSettlementFundItemConfirm();
            }
        });
        rootView.setNoButton(localeManager.getString(R.string.no,localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // Declining is reported as a completed result with SETTLEMENT_FUND_DISAGREE and
                // the GetPolicyList tag, not as a close.
                NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "Not agree", "Not agree");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                resultListener.onComplete(result);
                dismiss();
            }
        });
        rootView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        rootView.setOnBackButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The back button reports onCancel, which is separate from the close and
                // back-press path.
                resultListener.onCancel();
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Unlike the item confirm dialog, here the base back press runs before the listener is
        // told.
        super.onBackPressed();
        resultListener.onClose();
    }

    /**
     * Public entry that behaves exactly like a back press.
     */
    public void onCloseBtnClick() {
        onBackPressed();
    }

    /**
     * Null becomes an empty list, which is later handed to the item confirm dialog.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        if(policyTerms != null) {
            this.policyTerms = policyTerms;
        }
        else {
            this.policyTerms = new ArrayList<>();
        }
    }

    public void setResultListener(NPSettlementFundConfirmListener resultListener) {
        this.resultListener = resultListener;
    }
}
