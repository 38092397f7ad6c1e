package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A LinearLayout whose subclass looks up its child views in initView, once they are inflated.
 */
public abstract class NXPLinearLayout extends LinearLayout {
    public NXPLinearLayout(Context context) {
        super(context);
    }

    public NXPLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
