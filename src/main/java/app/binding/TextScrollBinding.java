/*
 * Binds the text_scroll layout: a ConstraintLayout root with four required children, among them a
 * LorralorTextView. inflate builds the tree and calls bind, and bind can also wrap a root inflated
 * elsewhere. Each id is looked up in turn, and the binding is created only when none of them is
 * missing; otherwise bind throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;

import resources.R;

public final class TextScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LorralorTextView textView;

  private TextScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull MTKRoundCornerLayout roundCornerLayout,
      @NonNull ScrollView scrollView, @NonNull LorralorTextView textView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false gives the root params from parent without adding it;
    // addView attaches it afterwards only if asked, with parent then required to be non-null.
    View root = inflater.inflate(R.layout.text_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextScrollBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is text_container, round_corner_layout, scroll_view, scroll_text; whichever
    // of these fails first is the one reported.
    missingId: {
      id = R.id.text_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // scroll_text must resolve to a LorralorTextView; a view of another type under this id
      // throws ClassCastException on assignment instead of breaking out.
      id = R.id.scroll_text;
      LorralorTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // All four lookups succeeded, so the remaining possible failure is the root cast to
      // ConstraintLayout.
      return new TextScrollBinding((ConstraintLayout) rootView, linearLayout, roundCornerLayout,
          scrollView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
