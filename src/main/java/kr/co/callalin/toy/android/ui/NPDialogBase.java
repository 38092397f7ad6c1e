package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.callalin.platform.ui.base.NUIDialogBase;

/**
 * Base of the legacy full-window dialogs: NUIDialogBase plus the header buttons the subclasses
 * look up and a check that the host activity still runs.
 */
public abstract class NPDialogBase extends NUIDialogBase {
    protected ImageButton backButton;
    protected ImageButton closeButton;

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
