/*
 * Collects a birth year and month, asks the user to confirm it, sends it to the funds settlement
 * policy check, and then opens one of two follow-up dialogs depending on the returned subscription
 * flag. The date picker stores the chosen year and month in fields that the confirm button and the
 * policy request read later, so confirming does nothing until a date has been picked. Cancel from
 * this dialog and results passed back from the follow-up dialogs both end in handleResult, which
 * forwards one NXToyResult to the listener and dismisses this dialog. All visible text is loaded
 * for the fixed JA_JP locale code.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * -폐지 예정-
 */
@Deprecated
public class NPFundsSettlementDialog extends NPDialogBase{

    public final static String TAG = NPFundsSettlementDialog.class.getSimpleName();
    public final static String KEY_ITEM_NAME = "itemName";
    public final static String KEY_ITEM_PRICE = "itemPrice";

    /**
     * Optional receiver of the final result; handleResult checks it for null, so a dialog shown
     * without one still closes.
     */
    private NPListener resultListener;
    private String itemName;
    private String itemPrice;
    /**
     * Both start at -1 and are set only by the date picker's confirm callback, so values below 1
     * mean no date has been chosen yet.
     */
    private int currentYear = -1;
    private int currentMonth = -1;
    /**
     * Forwarded unchanged to whichever follow-up dialog is opened; stays null if setPolicyTerms
     * was never called, and the follow-ups' setPolicyTerms turns that null into an empty list.
     */
    private List<NXToyTerm> policyTerms;
    private String localeCode;

    /**
     * Exit point for the flow's results: the listener sees the result before this dialog is
     * dismissed.
     */
    private void handleResult(NXToyResult res) {
        if(resultListener != null) {
            resultListener.onResult(res);
        }
        dismiss();
    }

    /**
     * Packs the theme id from getToyDefaultTheme, the item name and the price into the arguments
     * bundle; createView reads the name and price back from it.
     */
    public static NPFundsSettlementDialog newInsatnce(Activity activity, String items, String price) {
        NPFundsSettlementDialog dlg = new NPFundsSettlementDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, items);
        bundle.putString(KEY_ITEM_PRICE, price);
        dlg.setArguments(bundle);

        return dlg;
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    private void onClose() {
        NXToyResult res = new NXToyResult();
        // The cancel result uses SETTLEMENT_FUND_USER_CANCELED and the GetPolicyList request tag,
        // matching the cancel result the item confirm dialog produces.
        res.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
        res.errorText = "user cancel";
        res.errorDetail = "user cancel";
        res.requestTag = NXToyRequestTag.GetPolicyList.getValue();

        handleResult(res);
    }

    private void onConfirm() {
        // Ignores the tap until the date picker has supplied a year and month; with the initial -1
        // values nothing happens.
        if((currentYear < 1) || (currentMonth < 1)) {
            return;
        }
        // The localized template must accept two integer arguments, year first and then month.
        String message = String.format(NUILocaleManager.Companion.getString(applicationContext,R.string.npsettlementfund_birthday_confirm_desc,localeCode), currentYear, currentMonth);

        NUIAlertDialog alert = new NUIAlertDialog(getActivity());
        alert.setMessage(message);
        alert.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext,R.string.yes,localeCode),new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Only a Yes tap sends the request; No just closes the alert and keeps this dialog
                // open for another choice.
                validatePolicy();
            }
        });
        alert.setNegativeButton(NUILocaleManager.Companion.getString(applicationContext,R.string.no,localeCode),null);
        alert.show();
    }

    /**
     * Used when the policy needs no extra agreement step: the item confirm dialog's close and
     * confirm results both pass straight through handleResult.
     */
    private void showSettlementFundItemConfirm() {
        NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName,itemPrice);
        dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onClose(NXToyResult res) {
                handleResult(res);
            }

            @Override
            public void onConfirm(NXToyResult res) {
                handleResult(res);
            }
        });
        dialog.setPolicyTerms(policyTerms);
        dialog.showDialog(getActivity(), NPFundsSettlementItemConfirmDialog.TAG);
    }

    private void validatePolicy() {
        // Concatenates the numbers without padding, so year 2005 and month 3 become "20053", while
        // month 11 gives "200511".
        String yearMonth = String.format("%s%s", currentYear, currentMonth);
        showProgressDialog();
        // The progress dialog is hidden first in the callback, so it goes away on both the success
        // and failure paths.
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(getActivity(), yearMonth, result -> {
            dismissProgressDialog();
            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                // The cast relies on putFundsSettlementPolicy delivering an
                // NXToyFundsSettlementPolicyResult whenever it reports success.
                NXToyFundsSettlementPolicyResult policyResult = (NXToyFundsSettlementPolicyResult) result;

                // Values 0 and 2 lead to the agreement dialog and 1 goes directly to the item
                // confirm dialog; any other value opens nothing and leaves this dialog waiting.
                switch (policyResult.result.isSubscription) {
                    case 0:
                    case 2: {
                        final NPSettlementFundConfirmDialog confirmDialog = NPSettlementFundConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
                        confirmDialog.setPolicyTerms(policyTerms);
                        confirmDialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {

                            @Override
                            public void onCancel() {
                                // The agreement dialog's back button only logs here, so this
                                // dialog stays open and the user can pick a date again.
                                ToyLog.d("On click back button - NPSettlementFundConfirmDialog");
                            }

                            @Override
                            public void onClose() {
                                // Qualified call to reach this dialog's onClose, since the
                                // anonymous listener declares its own onClose.
                                NPFundsSettlementDialog.this.onClose();
                            }

                            @Override
                            public void onComplete(NXToyResult result) {
                                handleResult(result);
                            }
                        });
                        confirmDialog.showDialog(getActivity(), NPSettlementFundConfirmDialog.TAG);
                    }
                    break;
                    case 1: {
                        showSettlementFundItemConfirm();
                    }
                    break;
                }

            }
            else{
                // On failure, the error text is shown as a short toast on the UI thread and this
                // dialog stays open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NXToastUtil.show(applicationContext, result.errorText, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPSettlementFundView rootView = (NXPSettlementFundView) inflater.inflate(com.callalin.npaccount.R.layout.nxp_settlement_fund_view, container, false);

        // getArguments must be non-null, so the dialog has to be created through newInsatnce.
        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // The locale code is fixed to JA_JP for every string in this dialog.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();

        rootView.setTitle(NUILocaleManager.Companion.getString(applicationContext,R.string.npsettlementfund_title,localeCode));
        rootView.setDescriptionText(String.format(NUILocaleManager.Companion.getString(applicationContext,R.string.npsettlementfund_desc,localeCode), itemName));

        // Picker confirm stores the date, shows it in the birthday field and enables the confirm
        // button; picker cancel keeps the previous values.
        final NXPDatePickerView.NXPDatePcikerListener pcikerListener = new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                currentYear = year;
                currentMonth = month;
                String birthDay = String.format(NUILocaleManager.Companion.getString(applicationContext,R.string.npsettlementfund_birthday,localeCode),currentYear,currentMonth);
                rootView.setBirthDay(birthDay);
                rootView.setConfirmButtonEnabled(true);
            }

            @Override
            public void onCancel() {}
        };

        rootView.setConfirmButton(NUILocaleManager.Companion.getString(applicationContext,R.string.confirm,localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onConfirm();
            }
        });
        rootView.setOnBirthDayEditTextClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                Activity activity = getActivity();
                // The picker needs a host activity; a tap while detached is ignored.
                if (activity == null) return;
                NXPDatePickerDialog dialog = NXPDatePickerDialog.newInstance(activity);
                dialog.setDatePickerListener(pcikerListener);
                dialog.showDialog(activity, "NXPDatePickerDialog");
            }
        });
        rootView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onClose();
            }
        });

        return rootView;
    }

    /**
     * Null becomes an empty list; otherwise the caller's list itself is kept, not a copy.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        if(policyTerms != null) {
            this.policyTerms = policyTerms;
        }
        else {
            this.policyTerms = new ArrayList<>();
        }
    }

    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }
}
