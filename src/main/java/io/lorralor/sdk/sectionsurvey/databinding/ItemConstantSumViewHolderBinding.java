/*
 * Binds the item_constant_sum_view_holder layout: a ConstraintLayout root with a LinearLayout
 * constant-sum container, an MTKRoundCornerLayout main container, a ScrollView and a total-number
 * TextView. Callers get an instance in one of two ways. They can call inflate, which inflates the
 * layout unattached and passes the root to bind, or they can call bind directly with a root they
 * already hold. bind checks the four IDs in order, throws on the first absent one, and otherwise
 * narrows the root to ConstraintLayout.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemConstantSumViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout constantSumContainer;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvTotalNumber;

  /**
   * Receives the root already cast by bind, so the root type is fixed before any field is stored.
   */
  private ItemConstantSumViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout constantSumContainer, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView, @NonNull TextView tvTotalNumber) {
    this.rootView = rootView;
    this.constantSumContainer = constantSumContainer;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.tvTotalNumber = tvTotalNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so that the value passed to bind is the layout root; adding it
    // to parent is left to the next step.
    View root = inflater.inflate(R.layout.item_constant_sum_view_holder, parent, false);
    // Supplying attachToParent as true with a null parent fails at addView, so the flag and parent
    // go together.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order matters for the error: a root holding only main_container and scroll_view fails
    // at constant_sum_container, the first ID checked.
    missingId: {
      id = R.id.constant_sum_container;
      LinearLayout constantSumContainer = rootView.findViewById(id);
      if (constantSumContainer == null) {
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

      id = R.id.tv_totalNumber;
      TextView tvTotalNumber = rootView.findViewById(id);
      if (tvTotalNumber == null) {
        break missingId;
      }

      // Runs only after all four views are found; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new ItemConstantSumViewHolderBinding((ConstraintLayout) rootView, constantSumContainer,
          mainContainer, scrollView, tvTotalNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
