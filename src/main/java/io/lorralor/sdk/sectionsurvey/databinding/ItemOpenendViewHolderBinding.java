/*
 * Inflates the open-ended question layout and binds its expanding text field, main container,
 * scroll view and short-form container. inflate creates the tree unattached, adds it to the parent
 * only when asked, and calls bind. bind looks up the four views in order and throws, naming the
 * first one it cannot find; otherwise it returns a binding with every field set. The text field is
 * reached through expandingEditText, and its value is read or written by callers through that
 * reference.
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

import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemOpenendViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKExpandingEditText expandingEditText;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout shortFormContainer;

  /**
   * Private, so every instance comes from bind with all four views confirmed present.
   */
  private ItemOpenendViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKExpandingEditText expandingEditText,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ScrollView scrollView,
      @NonNull LinearLayout shortFormContainer) {
    this.rootView = rootView;
    this.expandingEditText = expandingEditText;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.shortFormContainer = shortFormContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOpenendViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the layout's own root, which bind then
    // casts and searches.
    View root = inflater.inflate(R.layout.item_openend_view_holder, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOpenendViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be named in the error.
    int id;
    // Each failed lookup breaks out with id still naming that view, which the error path below
    // reports.
    missingId: {
      id = R.id.expanding_edit_text;
      MTKExpandingEditText expandingEditText = rootView.findViewById(id);
      if (expandingEditText == null) {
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

      id = R.id.short_form_container;
      LinearLayout shortFormContainer = rootView.findViewById(id);
      if (shortFormContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException instead
      // of the missing-view error.
      return new ItemOpenendViewHolderBinding((ConstraintLayout) rootView, expandingEditText,
          mainContainer, scrollView, shortFormContainer);
    }
    // The failing id is turned into its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
