/*
 * Wraps the rank-order item layout and exposes its ConstraintLayout root and four required
 * children, among them a reset button, as final fields. inflate inflates the layout and hands the
 * tree to bind. bind resolves main_container, rank_order_container, reset_button and scroll_view
 * in that order and stops with a NullPointerException at the first one that is absent.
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

public final class ItemRankOrderViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final LinearLayout rankOrderContainer;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Only bind calls this, so every view passed in has already been checked for null.
   */
  private ItemRankOrderViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull LinearLayout rankOrderContainer,
      @NonNull Button resetButton, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.rankOrderContainer = rankOrderContainer;
    this.resetButton = resetButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRankOrderViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and the view is not attached here. If attachToParent is
    // true, parent must be non-null or the addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.item_rank_order_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRankOrderViewHolderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.rank_order_container;
      LinearLayout rankOrderContainer = rootView.findViewById(id);
      if (rankOrderContainer == null) {
        break missingId;
      }

      id = R.id.reset_button;
      // The result of findViewById is cast to Button on assignment. A reset_button view of another
      // type therefore fails with ClassCastException before it reaches the null check.
      Button resetButton = rootView.findViewById(id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all four
      // children were found.
      return new ItemRankOrderViewHolderBinding((ConstraintLayout) rootView, mainContainer,
          rankOrderContainer, resetButton, scrollView);
    }
    // For example, if rank_order_container is missing, id still holds that id when the block
    // exits, and reset_button and scroll_view are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
