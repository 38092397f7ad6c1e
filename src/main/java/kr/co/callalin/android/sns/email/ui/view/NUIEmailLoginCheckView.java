/*
 * Email entry screen of a login flow. initView binds the title, the close and back buttons, two
 * containers, the email input and a continue button by resource id. Callers then configure the
 * view through setters, and each setter does nothing while its view is still unbound. The typed
 * address is read back through getPasswordText.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIRelativeLayout;

import kr.co.callalin.mdev.android.view.NXInputEditView;

public class NUIEmailLoginCheckView extends NUIRelativeLayout {
    //---------------------------------------------------------------------------------
    // Component
    //---------------------------------------------------------------------------------
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private View topContainer;
    private View midContainer;
    private NXInputEditView emailIdInputEditText;
    private Button continueButton;

    //---------------------------------------------------------------------------------
    // Construct
    //---------------------------------------------------------------------------------
    public NUIEmailLoginCheckView(Context context) {
        super(context);
    }

    public NUIEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NUIEmailLoginCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //---------------------------------------------------------------------------------
    // Getter/Setter
    //---------------------------------------------------------------------------------
    public String getPasswordText() {
        // Returns the text of the email input, or an empty string when initView has not bound it
        // yet.
        if (emailIdInputEditText != null) {
            return emailIdInputEditText.getText();
        }
        return "";
    }

    //---------------------------------------------------------------------------------
    // Initialize
    //---------------------------------------------------------------------------------
    @Override
    protected void initView() {
        // Looks up views from two resource classes: this screen's own ids, and the shared platform
        // ids for the close, back and container views.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.closeBtn);
        backButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.backBtn);
        topContainer = findViewById(com.callalin.platform.ui.R.id.topContainer);
        midContainer = findViewById(com.callalin.platform.ui.R.id.midContainer);
        emailIdInputEditText = (NXInputEditView) findViewById(R.id.etEmailInput);
        // The keyboard shows a Done action, stays out of full-screen extract mode, and is asked to
        // offer ASCII input.
        emailIdInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
        emailIdInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Focus goes to the email field as soon as the view is initialized.
        emailIdInputEditText.setFocus();
        continueButton = (Button) findViewById(R.id.btContinue);
    }
    //---------------------------------------------------------------------------------
    // Public
    //---------------------------------------------------------------------------------
    public void setBackButtonInvisible() {
        // Hides the back button but keeps its space in the layout, because INVISIBLE does not
        // collapse it the way GONE would.
        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text and listener are set together, so one call fully configures the continue button.
     */
    public void setContinueButton(String text, OnClickListener listener) {
        if (continueButton != null) {
            continueButton.setText(text);
            continueButton.setOnClickListener(listener);
        }
    }

    /**
     * Enabled state is left to the caller, since nothing in this view changes it on its own.
     */
    public void setContinueButtonEnabled(boolean isEnabled) {
        if (continueButton != null) {
            continueButton.setEnabled(isEnabled);
        }
    }

    public void setEditHint(String hint){
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setHint(hint);
        }
    }

    /**
     * Text-change callbacks use NXInputEditView's own listener type rather than a plain
     * TextWatcher.
     */
    public void setEditListener(NXInputEditView.NPTextChangedListener listener) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setListener(listener);
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setEditorActionListener(listener);
        }
    }

    /**
     * Passes the message to the email input, which displays it.
     */
    public void setErrorMessage(String errorMsg) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setErrorMessage(errorMsg);
        }
    }

    public void setIdText(String idText) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setText(idText);
        }
    }

    /**
     * Only the close button can get a listener here. The back button can only be hidden.
     */
    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
