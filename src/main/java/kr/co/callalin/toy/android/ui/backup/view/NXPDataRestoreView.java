package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIRelativeLayout;

/**
 * The restore screen: the user types the migration token from the backup screen (its spaces do not count) and
 * presses restore; an error from the server shows under the field.
 */
public class NXPDataRestoreView extends NUIRelativeLayout {
    /**
     * Told the typed token when restore is pressed.
     */
    public interface RestoreButtonClickListener {
        void onClickRestoreButton(View v, String mgToken);
    }

    private TextView titleTextView;
    private TextView descriptionTextView;
    private EditText mgTokenEditText;
    private TextView errorTextView;
    private Button restoreButton;
    private ImageButton closeButton;

    public NXPDataRestoreView(Context context) {
        super(context);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        descriptionTextView = findViewById(R.id.tvDescription);
        mgTokenEditText = findViewById(R.id.etMgToken);
        errorTextView = findViewById(R.id.tvError);
        restoreButton = findViewById(R.id.btRestore);
        closeButton = findViewById(R.id.closeBtn);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setDescriptionText(String text) {
        descriptionTextView.setText(text);
    }

    public void setRestoreButtonText(String text) {
        restoreButton.setText(text);
    }

    /**
     * Shows the message under the field; an empty one hides it.
     */
    public void displayErrorText(String text) {
        errorTextView.setText(text);
        errorTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The typed token goes to the listener without its spaces; nothing is typed, nothing happens.
     */
    public void setOnRestoreButtonClickListener(final RestoreButtonClickListener listener) {
        restoreButton.setOnClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                String mgToken = mgTokenEditText.getText().toString().replaceAll("\\s", "");
                if (mgToken.isEmpty()) {
                    return;
                }
                displayErrorText("");
                listener.onClickRestoreButton(v, mgToken);
            }
        });
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
