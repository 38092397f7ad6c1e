package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;

/**
 * The older service menu: a title, a close button and a grid of the plate's items, each a tile that reports its
 * item when pressed. The back button is hidden.
 */
public class NXPBaseplateView extends NXPLinearLayout {

    public interface BaseplateItemClickListener {
        void onItemClick(NXToyPlateInfo plateItem);
    }

    private TextView titleTextView;
    private View closeButton;
    private ScrollView scrollView;
    private GridLayout gridLayout;
    private BaseplateItemClickListener itemClickListener;
    private boolean scrollEnabled = true;
    private boolean interactionEnabled = true;

    public NXPBaseplateView(Context context) {
        super(context);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }
        scrollView = findViewById(com.callalin.npaccount.R.id.baseplateScroll);
        gridLayout = findViewById(com.callalin.npaccount.R.id.baseplateGrid);
        // a drag moves the grid only while scrolling is on
        scrollView.setOnTouchListener((v, event) -> !scrollEnabled && event.getAction() == MotionEvent.ACTION_MOVE);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Lays out one tile for each item of the plate, in its order.
     */
    public void setBaseplateInfo(NXToyBasePlate plate) {
        gridLayout.removeAllViews();
        if (plate == null || plate.items == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        for (final NXToyPlateInfo item : plate.items) {
            if (item == null) continue;
            TextView tile = new TextView(getContext());
            tile.setText(item.title);
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(0xFFFFFFFF);
            tile.setBackgroundColor(0xFF3C3F44);
            tile.setPadding(padding, padding, padding, padding);
            tile.setOnClickListener(new NUIClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    if (interactionEnabled && itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = height;
            params.setMargins(1, 1, 1, 1);
            gridLayout.addView(tile, params);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * While off, the tiles and the close button take no presses.
     */
    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
        closeButton.setEnabled(enabled);
    }

    public void setItemClickListener(BaseplateItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
