/*
 * Binds LayoutIds.relativeSection. inflateAndAttach inflates the layout and calls bind, which
 * requires five child views and throws on the first one missing in lookup order. Two of the
 * lookups use ids not named like their fields, ViewIds.sectionLinearLayout and
 * ViewIds.sectionRoundLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class RelativeSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by ViewIds.sectionLinearLayout, not by an id named like the field.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Found by ViewIds.sectionRoundLayout. It is separate from roundLayout, which uses the shared
   * ViewIds.roundLayout.
   */
  @NonNull
  public final MTKRoundCornerLayout secondRoundLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  private RelativeSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull MTKRoundCornerLayout roundLayout,
      @NonNull ScrollView scrollView, @NonNull MTKRoundCornerLayout secondRoundLayout,
      @NonNull RelativeLayout relativeLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.roundLayout = roundLayout;
    this.scrollView = scrollView;
    this.secondRoundLayout = secondRoundLayout;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeSectionBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, addView attaches the
    // root, and attachToParent true with a null parent throws.
    View newRoot = inflater.inflate(LayoutIds.relativeSection, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static RelativeSectionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.sectionLinearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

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

      // Both round layouts are required, so the layout needs a view under each id. Removing either
      // one makes bind throw.
      id = ViewIds.sectionRoundLayout;
      MTKRoundCornerLayout secondRoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRoundLayout == null) {
        break missingId;
      }

      id = ViewIds.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // The root cast is checked only here, after all five lookups succeed. A root of another type
      // throws ClassCastException.
      return new RelativeSectionBinding((ConstraintLayout) rootView, linearLayout, roundLayout,
          scrollView, secondRoundLayout, relativeLayout);
    }
    // For example, if only relativeLayout is missing, four lookups succeed, id holds
    // ViewIds.relativeLayout, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
