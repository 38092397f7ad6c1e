/*
 * Wraps a bar of section buttons: inflate builds button_container_for_section, and bind finds
 * eight required children by id, keeping them with the root in final fields. The root LinearLayout
 * is stored twice, as rootView and as questionActionButtonContainer, because bind takes that field
 * from the root view rather than by lookup. Unlike the other two bindings here, only the
 * three-argument inflate exists, so callers must say whether to attach to a parent.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sdk.sectionsurvey.R;

public final class ButtonContainerForSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonContainerLayout;

  @NonNull
  public final MaterialButton completeButton;

  @NonNull
  public final RelativeLayout completeButtonContainer;

  /**
   * Typed as the Material CircularProgressIndicator, so the view under complete_loading_spinner
   * must be that class or a subclass of it.
   */
  @NonNull
  public final CircularProgressIndicator completeLoadingSpinner;

  @NonNull
  public final LinearLayout completeLoadingSpinnerContainer;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final MaterialButton prevButton;

  @NonNull
  public final LinearLayout questionActionButtonContainer;

  @NonNull
  public final MaterialButton skipButton;

  /**
   * The private constructor only stores references; all checking happens in bind, which is the
   * only caller of this constructor.
   */
  private ButtonContainerForSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonContainerLayout, @NonNull MaterialButton completeButton,
      @NonNull RelativeLayout completeButtonContainer,
      @NonNull CircularProgressIndicator completeLoadingSpinner,
      @NonNull LinearLayout completeLoadingSpinnerContainer, @NonNull MaterialButton nextButton,
      @NonNull MaterialButton prevButton, @NonNull LinearLayout questionActionButtonContainer,
      @NonNull MaterialButton skipButton) {
    this.rootView = rootView;
    this.buttonContainerLayout = buttonContainerLayout;
    this.completeButton = completeButton;
    this.completeButtonContainer = completeButtonContainer;
    this.completeLoadingSpinner = completeLoadingSpinner;
    this.completeLoadingSpinnerContainer = completeLoadingSpinnerContainer;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.questionActionButtonContainer = questionActionButtonContainer;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonContainerForSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with parent used only for layout params, then added by hand
    // when attachToParent is true; a null parent in that case throws at addView.
    View root = inflater.inflate(R.layout.button_container_for_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonContainerForSectionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id left at the missing view's id; for example, a layout
    // that lacks complete_button_container but has the two ids before it leaves id equal to
    // R.id.complete_button_container.
    missingId: {
      id = R.id.button_container_layout;
      RelativeLayout buttonContainerLayout = rootView.findViewById(id);
      if (buttonContainerLayout == null) {
        break missingId;
      }

      id = R.id.complete_button;
      MaterialButton completeButton = rootView.findViewById(id);
      if (completeButton == null) {
        break missingId;
      }

      id = R.id.complete_button_container;
      RelativeLayout completeButtonContainer = rootView.findViewById(id);
      if (completeButtonContainer == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner;
      CircularProgressIndicator completeLoadingSpinner = rootView.findViewById(id);
      if (completeLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner_container;
      LinearLayout completeLoadingSpinnerContainer = rootView.findViewById(id);
      if (completeLoadingSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prev_button;
      MaterialButton prevButton = rootView.findViewById(id);
      if (prevButton == null) {
        break missingId;
      }

      // Taken from the root by cast rather than lookup, before skip_button is checked, so a root
      // that is not a LinearLayout throws ClassCastException even when skip_button is also
      // missing.
      LinearLayout questionActionButtonContainer = (LinearLayout) rootView;

      id = R.id.skip_button;
      MaterialButton skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      return new ButtonContainerForSectionBinding((LinearLayout) rootView, buttonContainerLayout,
          completeButton, completeButtonContainer, completeLoadingSpinner,
          completeLoadingSpinnerContainer, nextButton, prevButton, questionActionButtonContainer,
          skipButton);
    }
    // Only the first missing id reaches the message, even when later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
