/*
 * Binds the item_grid_view_holder layout: a ConstraintLayout root holding a Button, two
 * LinearLayouts for the grids and a completed section, an MTKRoundCornerLayout main container and
 * a ScrollView. inflate inflates the layout unattached, optionally adds the root to the parent,
 * and passes it to bind. bind looks up the five IDs in a fixed order. It throws a
 * NullPointerException naming the first missing one, and otherwise casts the root and builds the
 * binding.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemGridViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain Button, so any Button subclass, including MaterialButton, fits under this ID.
   */
  @NonNull
  public final Button btnOpenGridAnswer;

  @NonNull
  public final LinearLayout gridsContainer;

  @NonNull
  public final LinearLayout llCompletedContainer;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Private; bind is the only path that creates an instance, so the null checks there cover every
   * field.
   */
  private ItemGridViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOpenGridAnswer, @NonNull LinearLayout gridsContainer,
      @NonNull LinearLayout llCompletedContainer, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.btnOpenGridAnswer = btnOpenGridAnswer;
    this.gridsContainer = gridsContainer;
    this.llCompletedContainer = llCompletedContainer;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the returned view is the ConstraintLayout root that bind
    // expects, not the parent.
    View root = inflater.inflate(R.layout.item_grid_view_holder, parent, false);
    // parent is required when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridViewHolderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A lookup that returns null breaks out of this block with id still naming that view, so only
    // the first gap is reported even when several IDs are absent.
    missingId: {
      id = R.id.btn_open_grid_answer;
      Button btnOpenGridAnswer = rootView.findViewById(id);
      if (btnOpenGridAnswer == null) {
        break missingId;
      }

      id = R.id.grids_container;
      LinearLayout gridsContainer = rootView.findViewById(id);
      if (gridsContainer == null) {
        break missingId;
      }

      id = R.id.ll_completed_container;
      LinearLayout llCompletedContainer = rootView.findViewById(id);
      if (llCompletedContainer == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a ConstraintLayout; passing some other root to
      // bind throws ClassCastException here.
      return new ItemGridViewHolderBinding((ConstraintLayout) rootView, btnOpenGridAnswer,
          gridsContainer, llCompletedContainer, mainContainer, scrollView);
    }
    // The ID is converted to its resource name so the message reads as package:id/name rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
