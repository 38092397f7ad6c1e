// Stand-in for material's progress indicators (com.google.android.material 1.3+): the material set this build links (1.2.1) lacks them, and 1.3's resources need constraintlayout 2 attributes that the build's aapt cannot link.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A plain ProgressBar with the indicator's show/hide and show-animation setting. */
public abstract class BaseProgressIndicator extends ProgressBar {
    public static final int SHOW_NONE = 0;
    public static final int SHOW_OUTWARD = 1;
    public static final int SHOW_INWARD = 2;

    private int showAnimationBehavior = SHOW_NONE;

    protected BaseProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getShowAnimationBehavior() {
        return showAnimationBehavior;
    }

    public void setShowAnimationBehavior(int behavior) {
        showAnimationBehavior = behavior;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
