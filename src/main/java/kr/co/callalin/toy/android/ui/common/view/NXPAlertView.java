/*
 * Alert dialog view that finds its title, message, header separator and two buttons in initView.
 * Both buttons share one click listener, which uses the view id to decide whether to call the
 * positive or the negative listener that callers supplied. Setters skip their work when a view was
 * not found, and setFooter, setHeader, setMessageMaxHeight and setScrollable have empty bodies.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewInterface;

public class NXPAlertView extends NXPLinearLayout implements NXPAlertViewInterface {
    private OnClickListener positiveBtnClickListener;
    private OnClickListener negativeBtnClickListener;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleTextView;
    private View headerSeparatorView;
    private TextView contentsTextView;

    public NXPAlertView(Context context) {
        super(context);
    }

    public NXPAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows or hides the title and the separator line together; GONE also removes the space they
     * take up in the layout.
     */
    private void adjustHeaderView(boolean isVisible) {
        int visible = isVisible ? View.VISIBLE : View.GONE;

        if (null != titleTextView)
            titleTextView.setVisibility(visible);

        if (null != headerSeparatorView)
            headerSeparatorView.setVisibility(visible);
    }

    @Override
    public void setFooter(String footer) {
    }

    @Override
    public void setHeader(String header) {
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);
        headerSeparatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button) findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    @Override
    public void setMessage(String message) {
        if (null != contentsTextView)
            contentsTextView.setText(message);
    }

    public void setSpannable(Spannable content) {
        if (null != contentsTextView)
            contentsTextView.setText(content);
    }

    @Override
    public void setMessageMaxHeight(int maxHeight) {
    }

    @Override
    public void setNegativeButtonClickListener(OnClickListener listener) {
        // Only stored; the shared listener reads it when a click happens, so replacing it takes
        // effect on the next click.
        negativeBtnClickListener = listener;
    }

    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton == null) {
            ToyLog.d("negativeButton is null");
            return;
        }
        // The negative button is made visible only when text passes NXStringUtil.isNotNull; the
        // positive setter changes only the text, never the visibility.
        if (NXStringUtil.isNotNull(text)) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPositiveButtonClickListener(OnClickListener listener) {
        positiveBtnClickListener = listener;
    }

    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton == null) {
            ToyLog.d("positiveButton is null");
            return;
        }
        if (NXStringUtil.isNotNull(text)) {
            positiveButton.setText(text);
        }
    }

    @Override
    public void setScrollable(boolean scrollable) {
    }

    @Override
    public void setTitle(String title) {
        if (titleTextView == null) {
            ToyLog.d("titleTextview is null");
            return;
        }
        titleTextView.setText(title);
        // The header is shown or hidden based on the title text, so a title that fails isNotNull
        // collapses both the title and the separator.
        adjustHeaderView(NXStringUtil.isNotNull(title));
    }

    private final NUIClickListener onSwallowClickListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Dispatch is by view id; clicks on any other id, or on a button whose caller listener
            // is null, do nothing.
            int id = v.getId();
            if (id == R.id.alert_btn_positive) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }
            } else if (id == R.id.alert_btn_negative) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(v);
                }
            }

        }
    };
}
