package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The birth-date step of the purchase-limit flow: a description, the birth year and month (tapped to pick them)
 * and a confirm button that stays off until a date is picked. The back button is hidden.
 */
public class NXPSettlementFundView extends NXPLinearLayout {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView birthDayTextView;
    private Button confirmButton;
    private View closeButton;

    public NXPSettlementFundView(Context context) {
        super(context);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }
        descriptionTextView = findViewById(com.callalin.npaccount.R.id.settlementFundDesc);
        birthDayTextView = findViewById(com.callalin.npaccount.R.id.settlementFundBirthDay);
        confirmButton = findViewById(com.callalin.npaccount.R.id.settlementFundConfirmBtn);
        confirmButton.setEnabled(false);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setDescriptionText(String text) {
        descriptionTextView.setText(text);
    }

    public void setBirthDay(String birthDay) {
        birthDayTextView.setText(birthDay);
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void setOnBirthDayEditTextClickListener(View.OnClickListener listener) {
        birthDayTextView.setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
