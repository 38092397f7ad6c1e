// Stand-in for material's LinearProgressIndicator (com.google.android.material 1.3+; see BaseProgressIndicator).
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;

/** A horizontal progress bar. */
public class LinearProgressIndicator extends BaseProgressIndicator {
    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
