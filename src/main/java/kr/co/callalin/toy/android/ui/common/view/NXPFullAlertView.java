/*
 * Full-screen alert content view that binds a title, a message text view, positive and negative
 * buttons and a close button found in its inflated layout. One shared click handler routes each
 * click by view id to whichever of three stored listeners matches. Because of this, listeners can
 * be replaced at any time without rebinding the buttons. Text setters do nothing when the matching
 * child view was not found.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIAlertViewBase;
import com.callalin.platform.ui.base.NUIClickListener;

public class NXPFullAlertView extends NUIAlertViewBase {

    private View.OnClickListener positiveButtonClickListener;
    private View.OnClickListener negativeButtonClickListener;
    private View.OnClickListener closeButtonClickListener;

    private TextView titleTextView;
    private TextView contentsTextView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Single handler for all three buttons. A click on a button whose listener is null is ignored,
     * and ids other than the three checked fall through with no effect.
     */
    private final NUIClickListener onSwallowClickListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewID = view.getId();
            if (viewID == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if (viewID == com.callalin.npaccount.R.id.fullAlertViewNegativeButton) {
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(view);
                }
            } else if (viewID == com.callalin.npaccount.R.id.fullAlertViewPositiveButton) {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(view);
                }
            }

        }
    };

    public NXPFullAlertView(Context context) {
        super(context);
    }

    public NXPFullAlertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFullAlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // View lookups happen only after inflation finishes. A view built in code without
        // inflating children keeps all fields null, and every setter then becomes a no-op.
        initView();
    }

    protected void initView() {
        // The title uses the platform id, while the message and buttons use ids from the account
        // module's resources.
        titleTextView = findViewById(R.id.title);
        contentsTextView = findViewById(com.callalin.npaccount.R.id.fullAlertViewContentsTextView);
        positiveButton = findViewById(com.callalin.npaccount.R.id.fullAlertViewPositiveButton);
        // Each button is optional in the layout and gets the shared handler only if present.
        if (positiveButton != null) {
            positiveButton.setOnClickListener(onSwallowClickListener);
        }
        negativeButton = findViewById(com.callalin.npaccount.R.id.fullAlertViewNegativeButton);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(onSwallowClickListener);
        }
        View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onSwallowClickListener);
        }
    }

    @Override
    public void setMessage(String message) {
        if (contentsTextView != null) {
            // setMessage and setSpannable write the same text view, so the later call replaces the
            // earlier content.
            contentsTextView.setText(message);
        }
    }

    @Override
    public void setNegativeButtonClickListener(@Nullable View.OnClickListener negativeButtonClickListener) {
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    @Override
    public void setNegativeButtonText(String negativeButtonText) {
        if (negativeButton != null) {
            negativeButton.setText(negativeButtonText);
            // Setting text also makes the button visible; a button never given text keeps whatever
            // visibility the layout gives it.
            negativeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Declared here rather than overridden. The full-screen dialog uses it to tie the close button
     * to its cancel listener.
     */
    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    @Override
    public void setPositiveButtonClickListener(@Nullable View.OnClickListener positiveButtonClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    @Override
    public void setPositiveButtonText(String positiveButtonText) {
        if (positiveButton != null) {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSpannable(@NonNull Spannable spannable) {
        if (contentsTextView != null) {
            contentsTextView.setText(spannable);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
