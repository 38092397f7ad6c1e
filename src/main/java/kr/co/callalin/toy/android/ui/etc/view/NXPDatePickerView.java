package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.Calendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Picks a year (from 1900 to this year) and a month, with confirm and cancel.
 */
public class NXPDatePickerView extends NXPLinearLayout {

    public interface NXPDatePcikerListener {
        void onConfirm(int year, int month);

        void onCancel();
    }

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private Button confirmButton;
    private Button cancelButton;

    public NXPDatePickerView(Context context) {
        super(context);
    }

    public NXPDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = findViewById(com.callalin.npaccount.R.id.datePickerYear);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(thisYear);
        yearPicker.setValue(thisYear - 20);
        yearPicker.setWrapSelectorWheel(false);
        monthPicker = findViewById(com.callalin.npaccount.R.id.datePickerMonth);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(1);
        confirmButton = findViewById(com.callalin.npaccount.R.id.datePickerConfirmBtn);
        cancelButton = findViewById(com.callalin.npaccount.R.id.datePickerCancelBtn);
    }

    public void setButtons(String confirmText, String cancelText, final NXPDatePcikerListener listener) {
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(v -> listener.onConfirm(yearPicker.getValue(), monthPicker.getValue()));
        cancelButton.setOnClickListener(v -> listener.onCancel());
    }
}
