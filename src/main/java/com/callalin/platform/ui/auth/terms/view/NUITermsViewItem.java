/*
 * One row of the terms list, holding a title, a view-contents button and a checkbox, which
 * `initView` looks up. Each setter passes its value to one of those views and does nothing when
 * that view was not found. The exception is `setTermsItemEnabled`, which has no such guard.
 */
package com.callalin.platform.ui.auth.terms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIConstraintLayout;

public class NUITermsViewItem extends NUIConstraintLayout {

    private TextView termsTitleTextView;
    private Button viewTermsButton;
    private CheckBox checkBoxButton;

    public NUITermsViewItem(Context context) {
        super(context);
    }

    public NUITermsViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NUITermsViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        termsTitleTextView = findViewById(R.id.npterms_item_title);
        viewTermsButton = findViewById(R.id.npterms_item_view);
        checkBoxButton = findViewById(R.id.npterms_item_checkbox);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBoxButton == null) {
            return;
        }

        checkBoxButton.setOnCheckedChangeListener(listener);
    }

    public void setOnTermsViewButtonClickListener(View.OnClickListener listener) {
        if (viewTermsButton == null) {
            return;
        }

        viewTermsButton.setOnClickListener(listener);
    }

    public void setTermsTitle(String title) {
        if (termsTitleTextView == null) {
            return;
        }

        termsTitleTextView.setText(title);
    }

    public void setCheckBoxChecked(boolean isChecked) {
        if (checkBoxButton == null) {
            return;
        }

        checkBoxButton.setChecked(isChecked);
    }

    /**
     * Without null guards, this needs `initView` to have found the checkbox and the title first.
     * The view-contents button stays enabled either way.
     */
    public void setTermsItemEnabled(boolean enabled) {
        checkBoxButton.setEnabled(enabled);
        termsTitleTextView.setEnabled(enabled);

        if (enabled == false) {
            // Disabling also unchecks the box, which fires the checked-change listener only if the
            // box was checked.
            setCheckBoxChecked(false);
        }
    }
}
