/*
 * Binds the round_corner_scroll_list layout: a ConstraintLayout root with a required
 * MTKRoundCornerLayout, ScrollView and LinearLayout. inflate creates the tree and passes the root
 * to bind, which can also be used alone on an existing root. A binding is returned only when all
 * three children resolve; otherwise bind throws with the name of the first missing id.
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

import resources.R;

public final class RoundCornerScrollListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout linearLayout;

  private RoundCornerScrollListBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ScrollView scrollView,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundCornerScrollListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached so parent only supplies layout params; attaching is the
    // separate addView step, which expects parent to be non-null.
    View root = inflater.inflate(R.layout.round_corner_scroll_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundCornerScrollListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go round_corner_layout, scroll_view, list_container; a break at any step carries
    // that step's id to the error path.
    missingId: {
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

      id = R.id.list_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new RoundCornerScrollListBinding((ConstraintLayout) rootView, roundCornerLayout,
          scrollView, linearLayout);
    }
    // The message joins the fixed prefix with the missing view's full resource name, e.g. the
    // entry for list_container when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
