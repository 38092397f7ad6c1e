/*
 * Binds the round_corner_scroll layout, exposing its ConstraintLayout root, an
 * MTKRoundCornerLayout and a ScrollView, both required. inflate builds the layout and calls bind;
 * bind alone serves an already inflated root and throws when either child id is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

import resources.R;

public final class RoundCornerScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  private RoundCornerScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundCornerScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater leaves the root detached; the addView below attaches it when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.round_corner_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundCornerScrollBinding bind(@NonNull View rootView) {
    int id;
    // round_corner_layout is checked before scroll_view, so if both are absent the message names
    // round_corner_layout.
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

      // Both children are known non-null here; the cast still fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new RoundCornerScrollBinding((ConstraintLayout) rootView, roundCornerLayout,
          scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
