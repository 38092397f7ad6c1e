package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The parental-consent step of the purchase-limit flow: a question with yes and no, a back and a close button.
 */
public class NXPSettlementFundConfirmView extends NXPLinearLayout {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private Button yesButton;
    private Button noButton;
    private View backButton;
    private View closeButton;

    public NXPSettlementFundConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        backButton = findViewById(R.id.backBtn);
        closeButton = findViewById(R.id.closeBtn);
        descriptionTextView = findViewById(com.callalin.npaccount.R.id.settlementFundDesc);
        yesButton = findViewById(com.callalin.npaccount.R.id.settlementFundYesBtn);
        noButton = findViewById(com.callalin.npaccount.R.id.settlementFundNoBtn);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setDescriptionText(String text) {
        descriptionTextView.setText(text);
    }

    public void setYesButton(String text, View.OnClickListener listener) {
        yesButton.setText(text);
        yesButton.setOnClickListener(listener);
    }

    public void setNoButton(String text, View.OnClickListener listener) {
        noButton.setText(text);
        noButton.setOnClickListener(listener);
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
