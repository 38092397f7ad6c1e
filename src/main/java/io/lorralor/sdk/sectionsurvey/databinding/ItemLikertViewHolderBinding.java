/*
 * Inflates the Likert item layout and binds its views: a five-point group of required containers
 * and a seven-point group that may be absent from the layout. inflate creates the tree unattached,
 * adds it to the parent only when asked, and calls bind. bind checks the five required views in
 * order and throws, naming the first missing one, while the two seven-scale lookups are stored as
 * found, possibly null. Callers must null-check likertContainerSeven and sevenScaleLayout before
 * using them.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemLikertViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fiveScaleLayout;

  @NonNull
  public final LinearLayout labelContainerFive;

  /**
   * Null when the inflated layout has no view with this id; bind accepts that case.
   */
  @Nullable
  public final LinearLayout likertContainerSeven;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final LinearLayout radioButtonContainerFive;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Also optional; bind stores whatever the lookup returns, including null.
   */
  @Nullable
  public final LinearLayout sevenScaleLayout;

  private ItemLikertViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fiveScaleLayout, @NonNull LinearLayout labelContainerFive,
      @Nullable LinearLayout likertContainerSeven, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull LinearLayout radioButtonContainerFive, @NonNull ScrollView scrollView,
      @Nullable LinearLayout sevenScaleLayout) {
    this.rootView = rootView;
    this.fiveScaleLayout = fiveScaleLayout;
    this.labelContainerFive = labelContainerFive;
    this.likertContainerSeven = likertContainerSeven;
    this.mainContainer = mainContainer;
    this.radioButtonContainerFive = radioButtonContainerFive;
    this.scrollView = scrollView;
    this.sevenScaleLayout = sevenScaleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLikertViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.item_likert_view_holder, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLikertViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be named in the error;
    // the seven-scale views are optional and may be null.
    int id;
    // A break leaves the block with id naming the required view that was missing.
    missingId: {
      id = R.id.five_scale_layout;
      LinearLayout fiveScaleLayout = rootView.findViewById(id);
      if (fiveScaleLayout == null) {
        break missingId;
      }

      id = R.id.label_container_five;
      LinearLayout labelContainerFive = rootView.findViewById(id);
      if (labelContainerFive == null) {
        break missingId;
      }

      // No null check follows, so a layout without this view still binds; id is overwritten by the
      // next lookup before any break, so the error message never names an optional view.
      id = R.id.likert_container_seven;
      LinearLayout likertContainerSeven = rootView.findViewById(id);

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.radio_button_container_five;
      LinearLayout radioButtonContainerFive = rootView.findViewById(id);
      if (radioButtonContainerFive == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // This last lookup is optional too, so once scrollView has been found bind can no longer
      // fail on a missing view.
      id = R.id.seven_scale_layout;
      LinearLayout sevenScaleLayout = rootView.findViewById(id);

      // The cast requires the root to be a ConstraintLayout.
      return new ItemLikertViewHolderBinding((ConstraintLayout) rootView, fiveScaleLayout,
          labelContainerFive, likertContainerSeven, mainContainer, radioButtonContainerFive,
          scrollView, sevenScaleLayout);
    }
    // The id is resolved to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
