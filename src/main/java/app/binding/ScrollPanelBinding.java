/*
 * Binds LayoutIds.scrollPanel with the same two required children and the same lookup order as
 * CompactScrollPanelBinding; only the inflated layout differs. inflateAndAttach inflates the
 * layout and calls bind, which throws naming the first absent child.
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

import app.res.LayoutIds;
import app.res.ViewIds;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class ScrollPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final ScrollView scrollView;

  private ScrollPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout roundLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.roundLayout = roundLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollPanelBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, and attachToParent
    // true with a null parent throws at addView.
    View newRoot = inflater.inflate(LayoutIds.scrollPanel, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static ScrollPanelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.roundLayout;
      MTKRoundCornerLayout roundLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundLayout == null) {
        break missingId;
      }

      id = ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root cast is checked only here. A root that is not a ConstraintLayout throws
      // ClassCastException after both lookups succeed.
      return new ScrollPanelBinding((ConstraintLayout) rootView, roundLayout, scrollView);
    }
    // If both children are absent, only roundLayout is named, because the break happens before
    // scrollView is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
