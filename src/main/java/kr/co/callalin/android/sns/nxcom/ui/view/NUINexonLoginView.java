package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * The ID/password form of the Nexon.com sign-in dialog (layout nxp_nexon_login_view): the two fields, the error
 * line, the sign-in, sign-up and search buttons and the close control.
 */
public class NUINexonLoginView extends LinearLayout {
    /** Told when a field's text changes, as TextWatcher.onTextChanged. */
    public interface TextChangeListener {
        void onTextChanged(CharSequence text, int start, int before, int count);
    }

    public NUINexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText idEdit() {
        return findViewById(R.id.nexon_login_id);
    }

    private EditText passwordEdit() {
        return findViewById(R.id.nexon_login_password);
    }

    public void setIdEditHint(String hint) {
        idEdit().setHint(hint);
    }

    public void setPasswordEditHint(String hint) {
        passwordEdit().setHint(hint);
    }

    public void setIdTextChangeListener(TextChangeListener listener) {
        watch(idEdit(), listener);
    }

    public void setPasswordTextChangeListener(TextChangeListener listener) {
        watch(passwordEdit(), listener);
    }

    private static void watch(EditText edit, TextChangeListener listener) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setIdText(String text) {
        idEdit().setText(text);
    }

    public String getIdText() {
        return idEdit().getText().toString();
    }

    public Editable getPasswordTextEditable() {
        return passwordEdit().getText();
    }

    public String getPasswordText() {
        return passwordEdit().getText().toString();
    }

    public void clearPasswordText() {
        passwordEdit().getText().clear();
    }

    public void setErrorMessage(String message) {
        TextView error = findViewById(R.id.nexon_login_error);
        error.setText(message);
        error.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
    }

    public void setLoginButton(String text, OnClickListener listener) {
        setButton(R.id.nexon_login_button, text, listener);
    }

    public void setLoginButtonEnabled(boolean enabled) {
        findViewById(R.id.nexon_login_button).setEnabled(enabled);
    }

    public void setSignUpButton(String text, OnClickListener listener) {
        setButton(R.id.nexon_login_sign_up, text, listener);
    }

    public void setSignUpVisibility(int visibility) {
        findViewById(R.id.nexon_login_sign_up).setVisibility(visibility);
    }

    public void setSearchIdButton(String text, OnClickListener listener) {
        setButton(R.id.nexon_login_search_id, text, listener);
    }

    public void setSearchPwButton(String text, OnClickListener listener) {
        setButton(R.id.nexon_login_search_password, text, listener);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        findViewById(R.id.nexon_login_close).setOnClickListener(listener);
    }

    private void setButton(int id, String text, OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
