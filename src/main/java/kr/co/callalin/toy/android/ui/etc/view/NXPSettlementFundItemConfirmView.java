package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The last step of the purchase-limit flow: the item's name and price, the policy's terms (each row opens its
 * term) and the purchase button. The back button is hidden.
 */
public class NXPSettlementFundItemConfirmView extends NXPLinearLayout {
    private TextView titleTextView;
    private TextView itemNameTextView;
    private TextView itemPriceTextView;
    private LinearLayout termsLayout;
    private Button confirmButton;
    private View closeButton;

    public NXPSettlementFundItemConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        itemNameTextView = findViewById(com.callalin.npaccount.R.id.settlementFundItemName);
        itemPriceTextView = findViewById(com.callalin.npaccount.R.id.settlementFundItemPrice);
        termsLayout = findViewById(com.callalin.npaccount.R.id.settlementFundTerms);
        confirmButton = findViewById(com.callalin.npaccount.R.id.settlementFundConfirmBtn);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setItemNameText(String text) {
        itemNameTextView.setText(text);
    }

    public void setItemPriceText(String text) {
        itemPriceTextView.setText(text);
    }

    /**
     * Adds a row for a term, below the ones added before.
     */
    public void addTerm(String title, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(0xFF90CAF9);
        row.setText(title);
        row.setOnClickListener(listener);
        termsLayout.addView(row);
    }

    public void setOnConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
