/*
 * Text view that swaps in a bundled font from the assets when the default locale's language is
 * Korean, English or Japanese, and otherwise keeps its default typeface.
 */
package io.lorralor.sdk.common.custom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class LorralorTextView extends AppCompatTextView {
    private static final String TAG = LorralorTextView.class.getSimpleName();

    public LorralorTextView(Context context) {
        super(context);
        init(context);
    }

    public LorralorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Read once per construction, so a later locale change does not restyle an existing view.
        String name = Locale.getDefault().getISO3Language();
        if (name.equals("kor") || name.equals("eng") || name.equals("jpn")) {
            setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/NotoSansKR-Regular-Hestia.otf"));
        }
    }
}
