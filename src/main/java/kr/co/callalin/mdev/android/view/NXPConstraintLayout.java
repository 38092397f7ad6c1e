package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.callalin.platform.ui.base.NUIConstraintLayout;

/**
 * A ConstraintLayout whose subclass looks up its child views in initView, once they are inflated;
 * the same view as NUIConstraintLayout under the legacy package.
 */
public abstract class NXPConstraintLayout extends NUIConstraintLayout {
    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
