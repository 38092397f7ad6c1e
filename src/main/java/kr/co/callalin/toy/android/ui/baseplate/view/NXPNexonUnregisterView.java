/*
 * Holds the views of the account withdrawal screen: header title and close button, login type
 * icon, user name label and withdrawal button. initView caches them, and the dialog fills them
 * through the setters. Each setter does nothing when its view was not found in the layout.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.platform.ui.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPNexonUnregisterView extends NXPLinearLayout {
    private ImageButton closeButton;
    private TextView titleTextView;
    private TextView userNameTextView;
    private ImageView loginTypeImageView;
    private Button nexonUnregisterButton;

    public NXPNexonUnregisterView(Context context) {
        super(context);
    }

    public NXPNexonUnregisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPNexonUnregisterView(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {

        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        // Hidden with INVISIBLE so the header keeps its layout space.
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }
        userNameTextView = findViewById(com.callalin.npaccount.R.id.login_text);
        loginTypeImageView = findViewById(com.callalin.npaccount.R.id.login_type_icon);
        nexonUnregisterButton = findViewById(com.callalin.npaccount.R.id.nexon_unregister_button);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Maps the login type to a drawable id. A result of 0 or below leaves whatever icon the layout
     * already shows.
     */
    public void setLoginTypeIcon(int loginType) {
        if (loginTypeImageView != null) {
            int imgId = NPLoginUIUtil.loginIconType(loginType);
            if (imgId > 0)
                loginTypeImageView.setImageResource(imgId);
        }
    }

    /**
     * Takes a Spannable so styling such as the bold nickname span carries through into the label.
     */
    public void setUserNameText(Spannable text) {
        if (userNameTextView != null) {
            userNameTextView.setText(text);
        }
    }

    /**
     * Besides setting the label and click listener, forces the button VISIBLE, whatever visibility
     * the layout gave it.
     */
    public void setOnNexonUnregisterButton(String title, OnClickListener listener) {
        if (nexonUnregisterButton != null) {
            nexonUnregisterButton.setVisibility(View.VISIBLE);
            nexonUnregisterButton.setText(title);
            nexonUnregisterButton.setOnClickListener(listener);
        }
    }
}
