// Stand-in for material's CircularProgressIndicator (com.google.android.material 1.3+; see BaseProgressIndicator).
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;

/** A round, indeterminate progress indicator. */
public class CircularProgressIndicator extends BaseProgressIndicator {
    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
