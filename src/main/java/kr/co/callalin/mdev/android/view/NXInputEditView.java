package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A text field with an error line under it, as the e-mail screens use it: the line shows only while
 * it has a message.
 */
public class NXInputEditView extends LinearLayout {
    /**
     * Told each time the field's text changes.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence sequence, int start, int before, int count);
    }

    private final EditText editText;
    private final TextView errorTextView;

    public NXInputEditView(Context context) {
        this(context, null);
    }

    public NXInputEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXInputEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorTextView = new TextView(context);
        errorTextView.setTextColor(Color.rgb(0xD0, 0x30, 0x30));
        errorTextView.setVisibility(View.GONE);
        addView(errorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public Editable getTextEditable() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Shows the message under the field; an empty one hides the line.
     */
    public void setErrorMessage(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setListener(final NPTextChangedListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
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

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * The variation (e-mail, password) of a text field.
     */
    public void setInputType(int variation) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | variation);
    }

    /**
     * Hides the typed characters, as for a password.
     */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setFocus() {
        editText.requestFocus();
    }

    public void hideSoftKeyBoard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
