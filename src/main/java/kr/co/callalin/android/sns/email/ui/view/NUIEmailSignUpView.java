/*
 * Builds a sign-up screen that shows a fixed email id and takes a typed password. initView binds
 * each child view by id and sets the input type, IME options and autofill hints on the email and
 * password fields. The public methods then set texts, hints, errors and listeners on those bound
 * views. Every one of them null-checks its view first, so a call made while a field is unbound
 * does nothing, and getPasswordText returns an empty string instead.
 * preventEmailIdViewAutofillModification locks the shown id against later edits.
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

public class NUIEmailSignUpView extends NUIRelativeLayout {

    public NUIEmailSignUpView(Context context) {
        super(context);
    }

    public NUIEmailSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NUIEmailSignUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private View topContainer;
    private View midContainer;
    private TextView descriptionText;

    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;

    private Button signUpButton;
    private TextView termsPolicyTextView;

    @Override
    protected void initView() {
        // Ids come from two resource classes: the title, description, email, password, button and
        // terms views from the account module's R, and the close, back and container views from
        // the platform UI R.
        titleTextView = (TextView) findViewById(R.id.login_title);

        closeButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.closeBtn);
        backButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.backBtn);

        topContainer = findViewById(com.callalin.platform.ui.R.id.topContainer);
        midContainer = findViewById(com.callalin.platform.ui.R.id.midContainer);

        descriptionText = (TextView) findViewById(R.id.desc_text);

        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        // Unlike the setters below, this dereferences the email view right after lookup, so
        // initView throws if the layout has no view with this id.
        emailIDTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Autofill hints and importance exist only from API 26 (O), so these calls are skipped on
        // older devices; marking the id as the username hint lets an autofill service pair it with
        // the password field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            emailIDTextView.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            emailIDTextView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        // The three flags are OR-ed into one options value: an ASCII-only keyboard, no full-screen
        // extract editor, and a Done action key whose event reaches the listener set through
        // setEditorActionListener.
        passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            passwordInputEditText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
            passwordInputEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();

        signUpButton = (Button) findViewById(R.id.btSignUp);
        termsPolicyTextView = (TextView) findViewById(R.id.tvTermsPolicy);
    }


    public void setTitle(String title) {
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        if(closeButton != null){
            closeButton.setOnClickListener(listener);
        }
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        if(backButton != null){
            backButton.setOnClickListener(listener);
        }
    }

    public void setDescriptionText(String text){
        if(descriptionText != null){
            descriptionText.setText(text);
        }
    }

    public void setEditListener(NXInputEditView.NPTextChangedListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setListener(listener);
        }
    }

    public void setErrorMessage(String text){
        if(passwordInputEditText != null){
            passwordInputEditText.setErrorMessage(text);
        }
    }

    public void setIdText(String idText){
        if(emailIDTextView != null){
            emailIDTextView.setText(idText);
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setEditorActionListener(listener);
        }
    }

    public String getPasswordText() {
        if(passwordInputEditText != null){
            return passwordInputEditText.getText();
        }else{
            return "";
        }
    }

    public void setEditHint(String text){
        if(passwordInputEditText != null){
            passwordInputEditText.setHint(text);
        }
    }

    public void setSignUpButton(String text, View.OnClickListener listener){
        if(signUpButton != null){
            signUpButton.setText(text);
            signUpButton.setOnClickListener(listener);
        }
    }

    /**
     * Despite the name, this enables or disables the sign-up button; the view has no separate
     * login button.
     */
    public void setLoginButtonEnabled(boolean enabled){
        if(signUpButton != null){
            signUpButton.setEnabled(enabled);
        }
    }

    /**
     * OnClickListener resolves here to View.OnClickListener, which is inherited as a nested type
     * because the class is a View subclass.
     */
    public void setTermsPolicyTextView(String text, OnClickListener listener){
        if(termsPolicyTextView != null){
            termsPolicyTextView.setText(text);
            termsPolicyTextView.setOnClickListener(listener);
        }
    }

    public void hideKeyboard() {
        if(passwordInputEditText != null){
            passwordInputEditText.hideSoftKeyBoard();
        }
    }

    public void preventEmailIdViewAutofillModification(final String checkedId) {
        if (emailIDTextView != null) {
            emailIDTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do Nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do Nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // autofill 강제 삽입 영향에 따라 의도하지 않은 email id 변경을 방지한다.
                    String idText = s.toString();
                    if (!idText.equals(checkedId)) {
                        s.replace(0, s.length(), checkedId);
                    }
                }
            });
        }
    }
}
