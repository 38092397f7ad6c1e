/*
 * Inflates the image-upload item layout and keeps direct references to its root and five child
 * views, so callers reach them without repeated lookups. inflate builds the view tree without
 * attaching it, adds it to the parent only when asked, and hands it to bind. bind resolves every
 * child by id and either returns a fully filled binding or throws, naming the first id it could
 * not find. All fields are final and set once, so a binding always reflects the tree it was built
 * from.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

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

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemImageUploadViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llImageList;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MTKRoundCornerLayout uploadButton;

  @NonNull
  public final RelativeLayout uploadButtonLayout;

  /**
   * Private, so instances only come from bind, which has already checked that each view argument
   * is non-null.
   */
  private ItemImageUploadViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llImageList, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView, @NonNull MTKRoundCornerLayout uploadButton,
      @NonNull RelativeLayout uploadButtonLayout) {
    this.rootView = rootView;
    this.llImageList = llImageList;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.uploadButton = uploadButton;
    this.uploadButtonLayout = uploadButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; bind needs that root to cast and search, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_image_upload_view_holder, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be named in the error.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the missing view's id; reaching the return means all five lookups succeeded.
    missingId: {
      id = R.id.ll_image_list;
      LinearLayout llImageList = rootView.findViewById(id);
      if (llImageList == null) {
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

      id = R.id.upload_button;
      MTKRoundCornerLayout uploadButton = rootView.findViewById(id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.upload_button_layout;
      RelativeLayout uploadButtonLayout = rootView.findViewById(id);
      if (uploadButtonLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a tree whose root is another type fails
      // with ClassCastException rather than with the missing-view error.
      return new ItemImageUploadViewHolderBinding((ConstraintLayout) rootView, llImageList,
          mainContainer, scrollView, uploadButton, uploadButtonLayout);
    }
    // getResourceName turns the numeric id into its readable resource name, so a missing upload
    // button is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
