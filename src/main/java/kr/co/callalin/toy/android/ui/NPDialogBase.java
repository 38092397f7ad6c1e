package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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
    private NUIProgressBar progressBar;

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

    /**
     * Covers the dialog with a spinner that takes the touches, until dismissProgressDialog; any thread.
     */
    protected void showProgressDialog() {
        runOnUiThread(() -> {
            Dialog dialog = getDialog();
            Window window = dialog == null ? null : dialog.getWindow();
            if (window == null) return;
            if (progressBar == null) {
                progressBar = new NUIProgressBar(window.getContext());
                window.addContentView(progressBar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    protected void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Runs the action on the activity's UI thread; dropped once the dialog has no activity.
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(action);
    }
}
