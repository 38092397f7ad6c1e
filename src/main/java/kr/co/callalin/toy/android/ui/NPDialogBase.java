package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.common.NUIProgressBar;

/**
 * Base of the legacy full-window dialogs: NUIDialogBase plus the header buttons the subclasses
 * look up and a check that the host activity still runs.
 */
public abstract class NPDialogBase extends NUIDialogBase {
    protected ImageButton backButton;
    protected ImageButton closeButton;
    /**
     * A spinner over the dialog while a request runs; made in onCreate.
     */
    protected Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new NUIProgressBar(getActivity()));
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing() && isRunningActivity()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Runs the action on the main thread of the dialog's activity; nothing once the dialog is detached.
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    protected boolean isRunningActivity() {
        return !isNotRunningActivity();
    }

    /**
     * @return true when the dialog has no activity or its activity is finishing or destroyed
     */
    protected boolean isNotRunningActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        Dialog dialog = getDialog();
        return dialog == null ? null : (T) dialog.findViewById(id);
    }
}
