/*
 * Binds the loading layout, whose root must be a LinearLayout, to typed fields for its empty and
 * content areas, progress indicator, footer and buttons. inflate creates the tree from
 * LayoutIds.loading and hands the root to bind. bind looks up the children in a fixed nested order
 * and builds the binding only if all are present; otherwise it throws with the name of the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import res.LayoutIds;
import res.ViewIds;

public final class LoadingBinding implements ViewBinding {
    /**
     * Same object as buttonLayout, because bind passes the cast root view for both.
     */
    private final LinearLayout rootView;

    public final MaterialButton actionButton;

    /**
     * Not looked up by id. It is the root LinearLayout itself, so, for example, hiding it hides
     * the whole layout.
     */
    public final LinearLayout buttonLayout;

    public final RelativeLayout contentLayout;

    public final MaterialButton closeButton;

    public final LinearLayout footerLayout;

    public final RelativeLayout emptyLayout;

    public final MaterialButton primaryButton;
    public final CircularProgressIndicator progressIndicator;
    public final MaterialButton secondaryButton;
    /**
     * Looked up under ViewIds.roundedItem. SurveyBinding uses the same id for its round-corner
     * layout, so in this layout the view with that id must be a MaterialButton or the cast throws.
     */
    public final MaterialButton tertiaryButton;

    /**
     * Parameters follow bind's lookup order, not field order. The first and the tenth both receive
     * the root view.
     */
    private LoadingBinding(LinearLayout linearLayout,
                           RelativeLayout emptyLayout,
                           MaterialButton actionButton,
                           RelativeLayout contentLayout,
                           CircularProgressIndicator progressIndicator,
                           LinearLayout footerLayout,
                           MaterialButton primaryButton,
                           MaterialButton secondaryButton,
                           MaterialButton tertiaryButton,
                           LinearLayout buttonLayout,
                           MaterialButton closeButton) {
        this.rootView = linearLayout;
        this.emptyLayout = emptyLayout;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.progressIndicator = progressIndicator;
        this.footerLayout = footerLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.buttonLayout = buttonLayout;
        this.closeButton = closeButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * viewGroup must be non-null when attachToParent is true. There is no single-argument overload
     * here, so callers that need no parent pass null and false.
     */
    public static LoadingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(LayoutIds.loading, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Nested null checks stop the walk at the first missing child. id is reassigned before every
     * lookup, so the throw names that child.
     */
    public static LoadingBinding bind(View view) {
        int id = ViewIds.loadingEmptyLayout;
        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (relativeLayout != null) {
            id = ViewIds.loadingActionButton;
            MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (materialButton != null) {
                id = ViewIds.loadingContentLayout;
                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (relativeLayout2 != null) {
                    id = ViewIds.loadingProgressIndicator;
                    CircularProgressIndicator circularProgressIndicator = (CircularProgressIndicator) ViewBindings.findChildViewById(view, id);
                    if (circularProgressIndicator != null) {
                        id = ViewIds.loadingFooterLayout;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (linearLayout != null) {
                            id = ViewIds.loadingPrimaryButton;
                            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                            if (materialButton2 != null) {
                                id = ViewIds.loadingSecondaryButton;
                                MaterialButton materialButton3 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                if (materialButton3 != null) {
                                    // If this lookup fails, id is ViewIds.roundedItem and the
                                    // message names that resource.
                                    id = ViewIds.roundedItem;
                                    MaterialButton materialButton4 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                    if (materialButton4 != null) {
                                        // The root is cast here, before the close button lookup. A
                                        // non-LinearLayout root therefore throws
                                        // ClassCastException even when the close button is also
                                        // missing.
                                        LinearLayout linearLayout2 = (LinearLayout) view;
                                        id = ViewIds.loadingCloseButton;
                                        MaterialButton materialButton5 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                        if (materialButton5 != null) {
                                            // Order is root, empty layout, action button, content
                                            // layout, indicator, footer, primary, secondary,
                                            // tertiary, root again for buttonLayout, then close.
                                            return new LoadingBinding(linearLayout2, relativeLayout, materialButton, relativeLayout2, circularProgressIndicator, linearLayout, materialButton2, materialButton3, materialButton4, linearLayout2, materialButton5);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
