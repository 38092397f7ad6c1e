/*
 * Binds LayoutIds.multiSectionForm. Three LinearLayouts, roundLayout and scrollView must exist,
 * while footerLayout and extraLayout may be absent. inflateAndAttach inflates the layout and calls
 * bind. bind fails on the first missing required view but stores null for a missing optional one,
 * so callers must null-check footerLayout and extraLayout before use.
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

import app.res.LayoutIds;
import app.res.ViewIds;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class MultiSectionFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout bodyLayout;

  /**
   * Null when the inflated layout has no view with ViewIds.footerLayout; bind does not reject that
   * case.
   */
  @Nullable
  public final LinearLayout footerLayout;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Null under the same rule as footerLayout, for ViewIds.extraLayout.
   */
  @Nullable
  public final LinearLayout extraLayout;

  private MultiSectionFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout bodyLayout,
      @Nullable LinearLayout footerLayout, @NonNull MTKRoundCornerLayout roundLayout,
      @NonNull LinearLayout contentLayout, @NonNull ScrollView scrollView,
      @Nullable LinearLayout extraLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.bodyLayout = bodyLayout;
    this.footerLayout = footerLayout;
    this.roundLayout = roundLayout;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.extraLayout = extraLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiSectionFormBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, and attachToParent
    // true with a null parent throws at addView.
    View newRoot = inflater.inflate(LayoutIds.multiSectionForm, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static MultiSectionFormBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; a missing one breaks out to the error below.
    // The footer and extra layouts are optional and may be null.
    int id;
    missingId: {
      id = ViewIds.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ViewIds.bodyLayout;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      // The optional lookup does not assign id, so id still holds ViewIds.bodyLayout here. Each
      // later required lookup reassigns id before its own check, so the error message still names
      // the right view.
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, ViewIds.footerLayout);

      id = ViewIds.roundLayout;
      MTKRoundCornerLayout roundLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // A missing extraLayout can never cause the throw; only the five checked lookups can.
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, ViewIds.extraLayout);

      // A root that is not a ConstraintLayout fails here with ClassCastException, and only after
      // all five required lookups have succeeded.
      return new MultiSectionFormBinding((ConstraintLayout) rootView, headerLayout, bodyLayout,
          footerLayout, roundLayout, contentLayout, scrollView, extraLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
