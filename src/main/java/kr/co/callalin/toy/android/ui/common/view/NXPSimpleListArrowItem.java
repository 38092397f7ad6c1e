/*
 * List row that shows a text label and stores a row index set by its owner.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListArrowItem extends NXPLinearLayout {
    private int position;
    private TextView textView;

    public NXPSimpleListArrowItem(Context context) {
        super(context);
    }

    public NXPSimpleListArrowItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListArrowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        if (textView != null) {
            return textView.getText();
        }

        // Returns an empty string rather than null when the label view was not found.
        return "";
    }

    @Override
    protected void initView() {
        textView = findViewById(R.id.simple_listview_text);
        // Position stays -1 until setPosition is called, so -1 marks a row that has not been
        // placed.
        position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(CharSequence text) {
        // Without a label view the text is dropped, and getText keeps returning an empty string.
        if (textView != null) {
            textView.setText(text);
        }
    }
}
