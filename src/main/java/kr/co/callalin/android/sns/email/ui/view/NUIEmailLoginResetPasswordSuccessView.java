/*
 * Screen with a title, a main message, a secondary message area and one go-back button, plus close
 * and back buttons in the header. initView binds these views by id. Callers fill in the text and
 * attach listeners through setters, and each setter does nothing while its view is unbound.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIRelativeLayout;

public class NUIEmailLoginResetPasswordSuccessView extends NUIRelativeLayout {
    //---------------------------------------------------------------------------------
    // Component
    //---------------------------------------------------------------------------------
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView mainMessageTextView;
    private TextView messageAreaTextView;
    private Button goBackButton;

    //---------------------------------------------------------------------------------
    // Construct
    //---------------------------------------------------------------------------------
    public NUIEmailLoginResetPasswordSuccessView(Context context) {
        super(context);
    }

    public NUIEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NUIEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //---------------------------------------------------------------------------------
    // Initialize
    //---------------------------------------------------------------------------------
    @Override
    protected void initView() {
        // Mixes this screen's own ids with platform ids. The message area and the header buttons
        // come from the shared platform resources.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.closeBtn);
        backButton = (ImageButton) findViewById(com.callalin.platform.ui.R.id.backBtn);
        mainMessageTextView = (TextView) findViewById(R.id.tvMainMessage);
        messageAreaTextView = (TextView) findViewById(com.callalin.platform.ui.R.id.tvMessageArea);
        goBackButton = (Button) findViewById(R.id.btGoBack);
    }
    //---------------------------------------------------------------------------------
    // Public
    //---------------------------------------------------------------------------------

    public void setGoBackButton(String text, OnClickListener listener) {
        // Label and click handling are set in one call, so the button is ready once this returns.
        if (goBackButton != null) {
            goBackButton.setText(text);
            goBackButton.setOnClickListener(listener);
        }
    }

    /**
     * Main message and sub message go to separate text views, so the two can be set independently.
     */
    public void setMainMessage(String message) {
        if (mainMessageTextView != null) {
            mainMessageTextView.setText(message);
        }
    }

    /**
     * Back and close get separate listeners, so the caller can give the two actions different
     * handling.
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
     * The sub message goes to the platform's tvMessageArea view, not to an id from this screen's
     * resources.
     */
    public void setSubMessage(String message) {
        if (messageAreaTextView != null) {
            messageAreaTextView.setText(message);
        }
    }

    /**
     * As with the other setters, a call made before initView binds the view is silently ignored.
     */
    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
