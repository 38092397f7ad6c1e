/*
 * Holds typed references to the views of the dialog layout so callers can reach them without
 * repeated id lookups. inflate builds the view tree from LayoutIds.dialog without attaching it,
 * optionally adds it to the given parent, and hands the root to bind. bind looks up each required
 * child by its ViewIds entry, one after another, and constructs the binding only when every lookup
 * found a view. The result is immutable: all fields are final and set once by the private
 * constructor, and getRoot returns the view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import res.LayoutIds;
import res.ViewIds;

public final class DialogBinding implements ViewBinding {
    /**
     * The view handed to bind, kept as a plain View. bind neither checks its type nor looks it up
     * by id, so it may be any view that contains the required children.
     */
    private final View rootView;

    /**
     * Every public view field is final and non-null. bind returns only after all of its lookups
     * succeed, so code holding a binding needs no null checks on these.
     */
    public final MaterialButton actionButton;

    public final FrameLayout container;

    public final TextView bodyText;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView captionText;

    public final MaterialButton closeButton;

    public final MaterialButton centerButton;

    public final LinearLayout firstRow;

    public final ProgressBar progressFirst;

    public final ProgressBar progressSecond;

    public final ProgressBar progressThird;

    public final MaterialButton rightButton;

    public final ImageView imageCenter;

    public final View dividerBottom;

    public final LinearLayout secondRow;

    public final LinearLayout thirdRow;

    public final MaterialButton leftButton;

    public final ImageView imageLeft;

    public final ImageView imageRight;

    /**
     * Both dividers are typed as plain View, so any view type carrying the divider id satisfies
     * the lookup.
     */
    public final View dividerTop;

    /**
     * Arguments arrive in the order bind looks the views up, which differs from the field
     * declaration order. Many parameters share a type (buttons, texts, progress bars, rows and
     * images), so swapping two of them still compiles but wires the wrong view to a field.
     */
    private DialogBinding(View view,
                          FrameLayout container,
                          ImageView imageLeft,
                          ImageView imageCenter,
                          ImageView imageRight,
                          MaterialButton leftButton,
                          MaterialButton centerButton,
                          MaterialButton rightButton,
                          LinearLayout firstRow,
                          LinearLayout secondRow,
                          LinearLayout thirdRow,
                          ProgressBar progressFirst,
                          ProgressBar progressSecond,
                          ProgressBar progressThird,
                          MaterialButton actionButton,
                          TextView titleText,
                          TextView subtitleText,
                          TextView bodyText,
                          TextView captionText,
                          MaterialButton closeButton,
                          View dividerTop,
                          View dividerBottom) {
        this.rootView = view;
        this.container = container;
        this.imageLeft = imageLeft;
        this.imageCenter = imageCenter;
        this.imageRight = imageRight;
        this.leftButton = leftButton;
        this.centerButton = centerButton;
        this.rightButton = rightButton;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.progressFirst = progressFirst;
        this.progressSecond = progressSecond;
        this.progressThird = progressThird;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.captionText = captionText;
        this.closeButton = closeButton;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so the parent only supplies layout parameters, then
     * attaches by hand when asked. This way bind always receives the inflated layout root rather
     * than the parent that inflate returns when it attaches. When attachToParent is true,
     * viewGroup must be non-null or addView throws a NullPointerException.
     */
    public static DialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(LayoutIds.dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // A missing child makes bind throw after the view was already added to viewGroup, so the
        // view stays attached in that case.
        return bind(inflate);
    }

    /**
     * Walks the required children in a fixed order, each step nested inside the previous null
     * check. The first missing view ends the walk, and control falls through every closing brace
     * to the throw at the end. The local id always holds the id of the latest lookup, which is why
     * it is reassigned before each find: on failure it names exactly the absent view.
     */
    public static DialogBinding bind(View view) {
        int id = ViewIds.dialogContainer;
        // findChildViewById searches the descendants of view and returns null when the id is not
        // found. If a view with that id exists but has a different type, the cast throws
        // ClassCastException instead.
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            id = ViewIds.dialogImageLeft;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = ViewIds.dialogImageCenter;
                // For example, if the layout lacks the center image, the container and left image
                // are found, id becomes dialogImageCenter, this lookup returns null, and the
                // exception message names that resource.
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView2 != null) {
                    id = ViewIds.dialogImageRight;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (imageView3 != null) {
                        id = ViewIds.dialogLeftButton;
                        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
                        if (materialButton != null) {
                            id = ViewIds.dialogCenterButton;
                            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                            if (materialButton2 != null) {
                                id = ViewIds.dialogRightButton;
                                MaterialButton materialButton3 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                if (materialButton3 != null) {
                                    id = ViewIds.dialogFirstRow;
                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout != null) {
                                        id = ViewIds.dialogSecondRow;
                                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (linearLayout2 != null) {
                                            id = ViewIds.dialogThirdRow;
                                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (linearLayout3 != null) {
                                                id = ViewIds.dialogProgressFirst;
                                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                if (progressBar != null) {
                                                    id = ViewIds.dialogProgressSecond;
                                                    ProgressBar progressBar2 = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                    if (progressBar2 != null) {
                                                        id = ViewIds.dialogProgressThird;
                                                        ProgressBar progressBar3 = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                        if (progressBar3 != null) {
                                                            id = ViewIds.dialogActionButton;
                                                            MaterialButton materialButton4 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                                            if (materialButton4 != null) {
                                                                id = ViewIds.dialogTitleText;
                                                                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (textView != null) {
                                                                    id = ViewIds.dialogSubtitleText;
                                                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (textView2 != null) {
                                                                        id = ViewIds.dialogBodyText;
                                                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (textView3 != null) {
                                                                            id = ViewIds.dialogCaptionText;
                                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (textView4 != null) {
                                                                                id = ViewIds.dialogCloseButton;
                                                                                MaterialButton materialButton5 = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                                                                if (materialButton5 != null) {
                                                                                    id = ViewIds.dialogDividerTop;
                                                                                    // The dividers need no cast, so only their absence
                                                                                    // can fail these two lookups.
                                                                                    View findChildViewById = ViewBindings.findChildViewById(view, id);
                                                                                    if (findChildViewById != null) {
                                                                                        id = ViewIds.dialogDividerBottom;
                                                                                        View findChildViewById2 = ViewBindings.findChildViewById(view, id);
                                                                                        if (findChildViewById2 != null) {
                                                                                            // Arguments follow the lookup order and the
                                                                                            // constructor's parameter order, not the field
                                                                                            // order.
                                                                                            return new DialogBinding(view, frameLayout, imageView, imageView2, imageView3, materialButton, materialButton2, materialButton3, linearLayout, linearLayout2, linearLayout3, progressBar, progressBar2, progressBar3, materialButton4, textView, textView2, textView3, textView4, materialButton5, findChildViewById, findChildViewById2);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric id into
        // its resource name for the message, and throws Resources.NotFoundException itself if the
        // view's resources do not know the id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
