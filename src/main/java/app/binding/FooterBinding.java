/*
 * Binds the footer layout, whose root must be a ConstraintLayout, to typed fields for its button,
 * two linear layouts and scroll view. inflate creates the tree from LayoutIds.footer, optionally
 * attaches it, and passes the root to bind. bind checks each child in turn and throws, naming the
 * first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class FooterBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final Button button;

    public final LinearLayout firstLayout;

    public final LinearLayout secondLayout;

    public final NestedScrollView scrollView;

    private FooterBinding(ConstraintLayout constraintLayout,
                          Button button,
                          LinearLayout firstLayout,
                          LinearLayout secondLayout,
                          NestedScrollView scrollView) {
        this.rootView = constraintLayout;
        this.button = button;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.scrollView = scrollView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and attachToParent false, so the root gets no parent layout parameters and
     * the null viewGroup never reaches addView.
     */
    public static FooterBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FooterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates detached, adds the view manually when asked, then binds. viewGroup must be
        // non-null if attachToParent is true.
        View inflate = layoutInflater.inflate(LayoutIds.footer, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static FooterBinding bind(View view) {
        int id = ViewIds.footerButton;
        Button button = (Button) ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.footerFirstLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayout != null) {
                id = ViewIds.footerSecondLayout;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null) {
                    id = ViewIds.footerScrollView;
                    NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                    if (nestedScrollView != null) {
                        // The root itself is cast rather than looked up, so a root of any other
                        // type throws ClassCastException here, after all four children were found.
                        return new FooterBinding((ConstraintLayout) view, button, linearLayout, linearLayout2, nestedScrollView);
                    }
                }
            }
        }
        // id still holds the latest attempted lookup, so the message names the first child that
        // was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
