/*
 * Binds the smiley item layout to its ConstraintLayout root and three required children, one of
 * them the container that holds the smiley views. inflate inflates the layout and forwards it to
 * bind. bind looks up main_container, scroll_view and smiley_container in that order and throws
 * NullPointerException naming the first id not found, so no field is ever null.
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

public final class ItemSmileyViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout smileyContainer;

  /**
   * Private, so every instance is built by bind after all three views were found.
   */
  private ItemSmileyViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ScrollView scrollView,
      @NonNull LinearLayout smileyContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.smileyContainer = smileyContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmileyViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent for layout params. Adding the view is
    // left to the next step, which fails on a null parent.
    View root = inflater.inflate(R.layout.item_smiley_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmileyViewHolderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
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

      id = R.id.smiley_container;
      // A smiley_container that is not a LinearLayout throws ClassCastException on this assignment
      // instead of being treated as missing.
      LinearLayout smileyContainer = rootView.findViewById(id);
      if (smileyContainer == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout.
      return new ItemSmileyViewHolderBinding((ConstraintLayout) rootView, mainContainer, scrollView,
          smileyContainer);
    }
    // For example, if scroll_view is missing, the break leaves id set to scroll_view and
    // smiley_container is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
