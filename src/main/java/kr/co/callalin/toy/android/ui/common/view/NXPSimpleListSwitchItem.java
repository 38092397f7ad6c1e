/*
 * List row with a text label and a switch that reports toggles together with the row's stored
 * position. The switch's own change events go through one inner listener. That listener adds the
 * position and forwards to the listener set by the owner, if any.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListSwitchItem extends NXPLinearLayout {
    private TextView textView;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch switchButton;
    private int position;

    /**
     * Adds the row position to the usual checked-change callback so one listener can serve many
     * rows.
     */
    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, int position);
    }

    private final CompoundButton.OnCheckedChangeListener innerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkedChangeListener != null) {
                // Position is read when the event fires, so a row reused at a new index reports
                // its current position.
                checkedChangeListener.onCheckedChanged(compoundButton, isChecked, position);
            }
        }
    };

    private CheckedChangedListener checkedChangeListener;

    public NXPSimpleListSwitchItem(Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        if (textView != null) {
            return textView.getText();
        }

        return "";
    }

    @Override
    protected void initView() {
        // -1 means no position has been set yet.
        position = -1;
        textView = findViewById(R.id.simple_listview_text);
        switchButton = findViewById(R.id.simple_listview_right_switch_icon);
        switchButton.setOnCheckedChangeListener(innerCheckedChangeListener);
    }

    public void setChecked(boolean isChecked) {
        if (switchButton != null) {
            // A programmatic change also fires the switch's change listener when the state
            // actually changes, so the owner's callback runs here too.
            switchButton.setChecked(isChecked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (switchButton != null) {
            switchButton.setEnabled(enabled);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangedListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
