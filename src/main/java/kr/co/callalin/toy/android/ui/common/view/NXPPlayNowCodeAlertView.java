/*
 * Alert container for the play-now code screen that holds a sized inner layout and a scrolling
 * column of content. Callers add content views into the scroll column. They then call
 * updateLayoutParams, which fixes the container width from a dimension resource, picks its aspect
 * ratio by style and sets the scroll view's margins.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPPlayNowCodeAlertView extends NXPConstraintLayout {
    private ConstraintLayout alertViewLayout;
    private ScrollView scrollContentView;
    private LinearLayout scrollContents;

    public NXPPlayNowCodeAlertView(Context context) {
        super(context);
    }

    public NXPPlayNowCodeAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPPlayNowCodeAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Lookups may return null if the layout lacks an id; each later method checks its field
        // before use.
        alertViewLayout = findViewById(R.id.alert_view_layout);
        scrollContentView = findViewById(R.id.alert_scroll_view);
        scrollContents = findViewById(R.id.alert_scroll_contents);
    }

    public void setScrollViewContents(View playNowCodeBottomView) {
        // Null views are skipped. Each call appends, so repeated calls stack views in call order.
        if (scrollContents != null && playNowCodeBottomView != null)
            scrollContents.addView(playNowCodeBottomView);
    }

    public void updateLayoutParams(int style) {
        if (alertViewLayout != null) {
            String dimensionRatio = null;
            // Style 2 selects a wide 2:1 shape; any other value, including 0 or a negative one,
            // uses the default portrait ratio.
            if (style == 2) {
                dimensionRatio = "600 : 300";
            } else {
                dimensionRatio = "324 : 414"; // default
            }

            final int width = getResources().getDimensionPixelSize(com.callalin.platform.ui.R.dimen.play_now_conflict_alert_dialog_width);

            // The cast requires the inner layout's parent to be a ConstraintLayout. With a fixed
            // width, the ratio gives the height: for a 648px width the default gives 648 × 414 /
            // 324 = 828px, and style 2 gives 324px.
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) alertViewLayout.getLayoutParams();
            clp.width = width;
            clp.dimensionRatio = dimensionRatio;
            alertViewLayout.setLayoutParams(clp);
        }

        if (scrollContentView != null) {
            // The cast requires the scroll view's parent to be a LinearLayout; the left and right
            // margins share one value.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollContentView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(com.callalin.platform.ui.R.dimen.play_now_conflict_alert_dialog_content_margin_top);
            lp.bottomMargin = getResources().getDimensionPixelSize(com.callalin.platform.ui.R.dimen.play_now_conflict_alert_dialog_content_margin_bottom);
            lp.leftMargin = lp.rightMargin = getResources().getDimensionPixelSize(com.callalin.platform.ui.R.dimen.play_now_conflict_alert_dialog_content_margin_start_end);

            scrollContentView.setLayoutParams(lp);
        }
    }
}
