/*
 * Screen that shows an email address and a reset-password button, with title, close and back
 * controls. initView binds the views by id. Callers set the address with setEmail, read it back
 * with getEmail, and set up the reset button with its label and listener. Every setter does
 * nothing while its view is unbound.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIRelativeLayout;

public class NUIEmailLoginResetPasswordView extends NUIRelativeLayout {
    //---------------------------------------------------------------------------------
    // Component
    //---------------------------------------------------------------------------------
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailTextView;
    private Button resetPasswordButton;
    
    //---------------------------------------------------------------------------------
    // Construct
    //---------------------------------------------------------------------------------
    public NUIEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NUIEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NUIEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //---------------------------------------------------------------------------------
    // Getter/Setter
    //---------------------------------------------------------------------------------
    public CharSequence getEmail() {
        // Returns the shown address as a CharSequence, so any styling in it is kept. An empty
        // string comes back when the view is unbound.
        if (emailTextView != null) {
            return emailTextView.getText();
        }
        return "";
    }

    //---------------------------------------------------------------------------------
    // Initialize
    //---------------------------------------------------------------------------------
    @Override
    protected void initView() {
        // Header views come from the platform resources, while the email text and the reset button
        // use this screen's ids.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.closeBtn);
        backButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.backBtn);
        emailTextView = (TextView) findViewById(R.id.tvEmail);
        resetPasswordButton = (Button) findViewById(R.id.btResetPasswd);
    }
    //---------------------------------------------------------------------------------
    // Public
    //---------------------------------------------------------------------------------
    public void setEmail(CharSequence email) {
        // Takes a CharSequence, so styled text passes unchanged to the text view.
        if (emailTextView != null) {
            emailTextView.setText(email);
        }
    }

    /**
     * Back and close listeners are separate, so each control can lead to a different place.
     */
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
     * Label and listener are applied together. The button's enabled state is set separately
     * through setResetPasswordButtonEnabled.
     */
    public void setResetPasswordButton(String text, OnClickListener listener) {
        if (resetPasswordButton != null) {
            resetPasswordButton.setText(text);
            resetPasswordButton.setOnClickListener(listener);
        }
    }

    /**
     * The view never changes this on its own, so the caller owns the reset button's enabled state.
     */
    public void setResetPasswordButtonEnabled(boolean isEnabled) {
        if (resetPasswordButton != null) {
            resetPasswordButton.setEnabled(isEnabled);
        }
    }

    /**
     * Ignored when initView found no title view.
     */
    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
