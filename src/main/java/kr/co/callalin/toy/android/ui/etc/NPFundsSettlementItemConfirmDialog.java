/*
 * Shows the item name, price and related policy terms, and asks for a final confirmation before
 * reporting the choice to its listener. The purchase button opens a Yes/No alert. Yes reports a
 * result with error code 0 through onConfirm and dismisses, while the close button and back press
 * report a SETTLEMENT_FUND_USER_CANCELED result through onClose. Policy terms must be set before
 * the view is created, because createView builds the term list from them only once.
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
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

/**
 * -폐지 예정-
 */
@Deprecated
public class NPFundsSettlementItemConfirmDialog extends NPDialogBase{

    public final static String TAG = NPFundsSettlementItemConfirmDialog.class.getSimpleName();
    public final static String KEY_ITEM_NAME = "itemName";
    public final static String KEY_ITEM_PRICE = "itemPrice";

    /**
     * Callback pair for the two outcomes; both carry a result tagged GetPolicyList.
     */
    public interface NPSettlementFundItemConfirmListener {
        void onClose(NXToyResult result);
        void onConfirm(NXToyResult result);
    }

    /**
     * Called without a null check, so setResultListener must run before the user can press
     * purchase, close or back.
     */
    private NPSettlementFundItemConfirmListener resultListener;
    private String itemName;
    private String itemPrice;
    private List<NXToyTerm> policyTerms;
    private String localeCode;

    /**
     * Stores the theme id, item name and price in the arguments that createView reads back.
     */
    public static NPFundsSettlementItemConfirmDialog newInstance(
            Activity activity,
            String items,
            String price) {

        NPFundsSettlementItemConfirmDialog dlg = new NPFundsSettlementItemConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, items);
        bundle.putString(KEY_ITEM_PRICE, price);

        dlg.setArguments(bundle);

        return dlg;
    }

    private void onConfirm() {
        NUIAlertDialog alert = new NUIAlertDialog(getActivity());
        // Builds the question from a fixed Japanese template with the item name and price in
        // brackets, not from a localized resource.
        alert.setMessage(String.format("この内容で間違いありませんか？\n\n商品: [%s]\n価格: [%s]\n\n", itemName, itemPrice));
        NUILocaleManager.Companion companion =NUILocaleManager.Companion;
        alert.setPositiveButton(companion.getString(applicationContext,R.string.yes,localeCode), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The confirmation result has error code 0, empty texts and the GetPolicyList tag;
                // the listener is notified before dismiss.
                NXToyResult result = new NXToyResult(0, "","");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                resultListener.onConfirm(result);
                dismiss();
            }
        });
        // No only closes the alert, leaving this dialog open.
        alert.setNegativeButton(companion.getString(applicationContext,R.string.no,localeCode), null);
        alert.show();
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPSettlementFundItemConfirmView rootView = (NXPSettlementFundItemConfirmView) inflater.inflate(com.callalin.npaccount.R.layout.nxp_settlement_fund_item_confirm_view, container, false);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        NUILocaleManager.Companion companion =NUILocaleManager.Companion;
        rootView.setTitle(companion.getString(applicationContext,R.string.npsettlementfund_item_confirm_title,localeCode));
        // The labels are fixed Japanese prefixes around the raw name and price strings.
        rootView.setItemNameText(String.format("商品: [%s]", itemName));
        rootView.setItemPriceText(String.format("価格: [%s]", itemPrice));

        // Adds one clickable row per non-null term; each listener captures its own term, so a tap
        // opens that term's detail by termID.
        if(policyTerms != null) {
            for (int i = 0; i < policyTerms.size(); i++) {
                final NXToyTerm nxToyTerm = policyTerms.get(i);
                if(nxToyTerm == null) continue;
                rootView.addTerm(nxToyTerm.title, new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        NXPTermsManager.getInstance().showTermsDetail(getActivity(), nxToyTerm.termID);
                    }
                });
            }
        }
        rootView.setOnConfirmButton(companion.getString(applicationContext,R.string.npsettlementfund_item_purchase,localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onConfirm();
            }
        });
        rootView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The close button reuses the back-press path, so both report the same cancel
                // result.
                onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onBackPressed() {
        // The listener receives the cancel result before the base class handles the back press.
        NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
        result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        resultListener.onClose(result);
        super.onBackPressed();
    }

    /**
     * Null leaves an empty list; otherwise the caller's list is stored as is.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        this.policyTerms = new ArrayList<>();
        if(policyTerms != null) {
            this.policyTerms = policyTerms;
        }
    }

    public void setResultListener(NPSettlementFundItemConfirmListener resultListener) {
        this.resultListener = resultListener;
    }
}
