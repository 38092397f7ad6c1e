package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXLocale;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.util.NUILocaleManager;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

/**
 * Asks for a birth year and month for the purchase-limit flow; confirm and cancel (also the back key) close it
 * after the listener heard them.
 */
public class NXPDatePickerDialog extends NPDialogBase {
    private NXPDatePickerView.NXPDatePcikerListener datePickerListener;

    public static NXPDatePickerDialog newInstance(Activity activity) {
        NXPDatePickerDialog dialog = new NXPDatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setDatePickerListener(NXPDatePickerView.NXPDatePcikerListener listener) {
        datePickerListener = listener;
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPDatePickerView rootView = (NXPDatePickerView) inflater.inflate(com.callalin.npaccount.R.layout.nxp_date_picker_view, container, false);
        // the same fixed locale as the rest of the flow
        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        rootView.setButtons(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm, localeCode),
                NUILocaleManager.Companion.getString(applicationContext, R.string.npres_cancel, localeCode),
                new NXPDatePickerView.NXPDatePcikerListener() {
                    @Override
                    public void onConfirm(int year, int month) {
                        if (datePickerListener != null) datePickerListener.onConfirm(year, month);
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        onBackPressed();
                    }
                });
        return rootView;
    }

    @Override
    public void onBackPressed() {
        if (datePickerListener != null) datePickerListener.onCancel();
        super.onBackPressed();
    }
}
