/*
 * Titled list panel that shows a ListView with a close button and hides the back button. The owner
 * sets the adapter, title and close listener after the child views are looked up. Each setter is a
 * no-op when its view is missing.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListView extends NXPLinearLayout {

    private View closeButton;
    private ListView listView;
    private TextView titleTextView;
    private View.OnClickListener closeButtonClickListener;

    public NXPSimpleListView(Context context) {
        super(context);
    }

    public NXPSimpleListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            // INVISIBLE hides the back button but keeps its space in the layout.
            backBtn.setVisibility(View.INVISIBLE);
        }
        listView = findViewById(R.id.simple_list_view);
        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(new NUIClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // The listener is read at click time, so it may be set or replaced after
                    // initView runs.
                    if (closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void setListAdapter(ListAdapter listAdapter) {
        // A null adapter is logged and ignored, leaving any previously set adapter in place.
        if (listAdapter == null) {
            ToyLog.d("BasePlatView Adapter is null");
            return;
        }
        // With no list view found, the adapter is not attached and nothing is logged.
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
