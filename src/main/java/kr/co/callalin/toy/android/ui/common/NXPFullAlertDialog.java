/*
 * Builds a full-screen alert dialog around an NXPFullAlertView inflated from a layout resource.
 * The constructor inflates the view, wires its positive, negative and close buttons to the
 * dialog's stored listeners, and hands the view to the base dialog. onCreate then stretches the
 * window to fill the screen. Each button first forwards to the matching listener, if one is set,
 * and then dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.toy.android.ui.common.view.NXPFullAlertView;

public class NXPFullAlertDialog extends NUIAlertDialog {
    public NXPFullAlertDialog(@NonNull Context context) {
        this(context, R.style.ToyDialogTheme_Fullscreen);
    }

    protected NXPFullAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // createAlertView runs inside the constructor, so an override in a subclass executes
        // before that subclass's field initializers have run.
        setAlertView(createAlertView(getContext()));
    }

    protected NXPFullAlertView createAlertView(Context context) {
        // The cast requires the layout's root element to be an NXPFullAlertView; any other root
        // throws ClassCastException.
        NXPFullAlertView alertView = (NXPFullAlertView) View.inflate(context, com.callalin.npaccount.R.layout.nui_alert_dialog_full, null);

        alertView.setPositiveButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // The listener getters are read at click time, so listeners set on the dialog
                // after construction still take effect.
                if (getPositiveBtnClickListener() != null) {
                    getPositiveBtnClickListener().onClick(view);
                }
                dismiss();
            }
        });

        alertView.setNegativeButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if (getNegativeBtnClickListener() != null) {
                    getNegativeBtnClickListener().onClick(view);
                }
                dismiss();
            }
        });

        alertView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if (getCancelListener() != null) {
                    // The close button counts as a cancel and passes this dialog to the cancel
                    // listener, unlike the two buttons, which pass the clicked view.
                    getCancelListener().onCancel(NXPFullAlertDialog.this);
                }
                dismiss();
            }
        });

        return alertView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
