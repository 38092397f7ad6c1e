/*
 * Password step of an email login. It shows the address in a text view and takes the password in
 * an NXInputEditView. initView binds the views and sets keyboard options. On Android 8.0 and later
 * it also sets autofill hints that mark the address as the username and the other field as the
 * password. preventEmailIdViewAutofillModification can then pin the shown address so that later
 * edits are reverted. Setters for labels, listeners, hint and error text do nothing while their
 * view is unbound.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIRelativeLayout;

import kr.co.callalin.mdev.android.view.NXInputEditView;

public class NUIEmailLoginView extends NUIRelativeLayout {
    //---------------------------------------------------------------------------------
    // Component
    //---------------------------------------------------------------------------------
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button loginButton;
    private TextView forgotButton;

    //---------------------------------------------------------------------------------
    // Construct
    //---------------------------------------------------------------------------------
    public NUIEmailLoginView(Context context) {
        super(context);
    }

    public NUIEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NUIEmailLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //---------------------------------------------------------------------------------
    // Getter/Setter
    //---------------------------------------------------------------------------------
    public String getPasswordText() {
        // Returns the password as a String, or an empty string if the input is unbound.
        if (passwordInputEditText != null) {
            return passwordInputEditText.getText();
        }
        return "";
    }

    public Editable getPasswordTextEditable() {
        // Unlike getPasswordText, this returns the input's Editable, and null when the input is
        // unbound, so callers must check for null.
        if (passwordInputEditText != null) {
            return passwordInputEditText.getTextEditable();
        }
        return null;
    }
    public void hideKeyboard(){
        // Asks the input view to close the soft keyboard.
        if (passwordInputEditText != null) {
            passwordInputEditText.hideSoftKeyBoard();
        }
    }
    //---------------------------------------------------------------------------------
    // Initialize
    //---------------------------------------------------------------------------------
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.closeBtn);
        backButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.backBtn);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        // Gives the address view an email input type, alongside the username autofill hint set
        // below.
        emailIDTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Autofill hints and importance exist only from API 26, so this version check skips them
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            emailIDTextView.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            emailIDTextView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
        // Password input type plus the password autofill hint lets an autofill service match this
        // field to saved credentials.
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordInputEditText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
            passwordInputEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        passwordInputEditText.setTransformationMethod();
        // Focus goes to the password field when the view is initialized.
        passwordInputEditText.setFocus();
        loginButton = (Button) findViewById(R.id.btLogin);
        forgotButton = (TextView) findViewById(R.id.forgot_btn);
    }

    /**
     * Each call adds one more watcher, and nothing here removes them.
     */
    public void preventEmailIdViewAutofillModification(String checkedId) {
        if (emailIDTextView != null) {
            emailIDTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().equals(checkedId)) {
                        s.replace(0, s.length(), checkedId);
                    }
                }
            });
        }
    }
    //---------------------------------------------------------------------------------
    // Public
    //---------------------------------------------------------------------------------
    public void setEditHint(String hint){
        // Hint, editor action and error all go to the password input, not to the address view.
        if (passwordInputEditText != null) {
            passwordInputEditText.setHint(hint);
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setEditorActionListener(listener);
        }
    }

    public void setErrorMessage(String errorMsg) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setErrorMessage(errorMsg);
        }
    }

    /**
     * The forgot control is a TextView with a click listener, so it takes a label and an action
     * like a button.
     */
    public void setForgotButton(String text, OnClickListener listener) {
        if (forgotButton != null) {
            forgotButton.setText(text);
            forgotButton.setOnClickListener(listener);
        }
    }

    /**
     * Sets the shown address. If the pinning watcher is installed and idText differs from
     * checkedId, the watcher changes it straight back.
     */
    public void setIdText(String idText) {
        if (emailIDTextView != null) {
            emailIDTextView.setText(idText);
        }
    }

    public void setLoginButton(String text, OnClickListener listener) {
        if (loginButton != null) {
            loginButton.setText(text);
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * The caller owns the login button's enabled state, since nothing here changes it.
     */
    public void setLoginButtonEnabled(boolean isEnabled) {
        if (loginButton != null) {
            loginButton.setEnabled(isEnabled);
        }
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the password input's text through NXInputEditView.setText.
     */
    public void setPasswordText(String text) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setText(text);
        }
    }

    /**
     * Uses NXInputEditView's listener type, so password changes arrive through that interface
     * rather than through a TextWatcher.
     */
    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setListener(listener);
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
