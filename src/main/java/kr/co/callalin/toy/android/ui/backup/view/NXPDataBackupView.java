package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIRelativeLayout;

/**
 * The backup screen: a title, the migration token to write down, what to do with it and until when it works.
 */
public class NXPDataBackupView extends NUIRelativeLayout {
    private TextView titleTextView;
    private TextView mgTokenTextView;
    private TextView descriptionCodeTextView;
    private TextView expirationDateTextView;
    private ImageButton closeButton;

    public NXPDataBackupView(Context context) {
        super(context);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        mgTokenTextView = findViewById(R.id.tvMgToken);
        descriptionCodeTextView = findViewById(R.id.tvDescriptionCode);
        expirationDateTextView = findViewById(R.id.tvExpirationDate);
        closeButton = findViewById(R.id.closeBtn);
    }

    public void setTitleTextView(String title) {
        titleTextView.setText(title);
    }

    public void setMgTokenText(String mgToken) {
        mgTokenTextView.setText(mgToken);
    }

    public void setMgTokenTextVisibility(int visibility) {
        mgTokenTextView.setVisibility(visibility);
    }

    public void setDescriptionCodeText(String text) {
        descriptionCodeTextView.setText(text);
    }

    public void setExpirationDateText(String text) {
        expirationDateTextView.setText(text);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
