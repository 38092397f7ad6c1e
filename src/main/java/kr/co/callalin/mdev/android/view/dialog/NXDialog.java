/*
 * A Dialog subclass that can lay clickable rectangles over one of its views. addClickArea builds a
 * RelativeLayout sized and offset from an NXTouchArea's four edges, gives it the selector
 * background and the caller's listener, and appends it to the given parent. The constructors store
 * the Context, but the overlay is built from getContext().
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.callalin.npaccount.R;

public class NXDialog extends Dialog {
    private Context mContext;

    public NXDialog(Context context) {
        super(context);
        mContext = context;
    }

    public NXDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * parent 레이아웃에 클릭 영역을 추가한다
     * @param touchArea 터치 영역
     * @param parentView 영역을 추가할 부모 뷰
     * @param clickListener 이벤트 리스너
     * @return 추가된 클릭 영역 뷰
     */
    public View addClickArea(@NonNull NXTouchArea touchArea, @NonNull ViewGroup parentView, View.OnClickListener clickListener){
        // The overlay takes the dialog's own context; mContext is set by both constructors but not
        // read here.
        RelativeLayout overlayLayout = new RelativeLayout( getContext());
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Size comes from the edges: NXTouchArea(10, 20, 110, 70) gives 100 wide and 50 high,
        // placed 20 down and 10 across. Keep right >= left and bottom >= top, because a difference
        // of -1 or -2 equals MATCH_PARENT or WRAP_CONTENT.
        overlayParams.width = touchArea.right - touchArea.left;
        overlayParams.height = touchArea.bottom - touchArea.top;
        overlayParams.topMargin = touchArea.top;
        overlayParams.leftMargin = touchArea.left;
        overlayLayout.setLayoutParams(overlayParams);
        overlayLayout.setBackgroundResource(R.drawable.dialog_click_area_selector);
        overlayLayout.setClickable(true);
        overlayLayout.setOnClickListener(clickListener);

        // Being the last child, the overlay draws above earlier children and gets touches at that
        // spot before them.
        parentView.addView(overlayLayout);
        return overlayLayout;
    }

    /**
     * 클릭 영역
     * setPadding과 다른점은 부모 Parent의 크기와 상관 없이 좌표값을 가진다
     */
    public static class NXTouchArea {
        /**
         * Edges are in pixels from the parent's top-left. addClickArea reads these package-private
         * fields directly, so the rectangle cannot be changed through a public API after it is
         * built.
         */
        int left;
        int top;
        int right;
        int bottom;

        public NXTouchArea(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }


}
