/*
 * Binds the image_button_panel layout, exposing eight required views under a ConstraintLayout
 * root: an MTKRoundImageButton, two MaterialButtons, an ImageView, a nested ConstraintLayout and
 * three containers. Construction runs through inflate into bind, or through bind alone for a root
 * that was inflated elsewhere. bind looks each id up in turn and aborts with a
 * NullPointerException naming the first id not found, so a binding either holds every view or is
 * never created.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;

import resources.R;

public final class ImageButtonPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton imageButton;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  private ImageButtonPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton imageButton, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout innerLayout,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.innerLayout = innerLayout;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view; the optional addView afterwards does the attaching.
    View root = inflater.inflate(R.layout.image_button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageButtonPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for all eight failed lookups: each break skips the
    // constructor call and lands on the error path with id still set to the id that failed.
    missingId: {
      id = R.id.panel_image_button;
      MTKRoundImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.primary_button;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.panel_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // inner_layout is a second ConstraintLayout nested below the root; it is distinct from
      // rootView, which getRoot returns.
      id = R.id.inner_layout;
      ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root cast happens only after all eight children are found, so a root of the wrong type
      // surfaces as ClassCastException only when no id is missing.
      return new ImageButtonPanelBinding((ConstraintLayout) rootView, imageButton, primaryButton,
          secondaryButton, imageView, linearLayout, innerLayout, roundCornerLayout, scrollView);
    }
    // Reached only through a break, so id here is always one of the eight required ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
