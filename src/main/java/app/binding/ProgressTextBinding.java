/*
 * Binds the progress_text layout: a ConstraintLayout root with nine required children, including
 * an MTKRoundImageButton, three MaterialButtons, a ProgressBar and two text views. inflate builds
 * the tree and delegates to bind; bind can also be called on a root obtained another way. bind
 * looks the ids up in declaration order and constructs the binding only when every one resolves,
 * otherwise throwing with the first unresolved id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;

import resources.R;

public final class ProgressTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton imageButton;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LorralorTextView messageText;

  @NonNull
  public final TextView captionView;

  private ProgressTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton imageButton, @NonNull MaterialButton firstButton,
      @NonNull MaterialButton secondButton, @NonNull MaterialButton thirdButton,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView, @NonNull LorralorTextView messageText,
      @NonNull TextView captionView) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.roundCornerLayout = roundCornerLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.messageText = messageText;
    this.captionView = captionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; addView on the next lines does so only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.progress_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressTextBinding bind(@NonNull View rootView) {
    int id;
    // Each required view follows the same pattern: record its id, look it up, and break to the
    // error path on null.
    missingId: {
      id = R.id.progress_image_button;
      MTKRoundImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // This view is found under primary_button, the same id ImageButtonPanelBinding binds as
      // primaryButton, but here it is exposed as firstButton.
      id = R.id.primary_button;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.message_text;
      // Declared types must match the layout. A view under this id that is not a LorralorTextView
      // throws ClassCastException on assignment.
      LorralorTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // caption_text only needs to be some TextView, unlike message_text above, which must be a
      // LorralorTextView.
      id = R.id.caption_text;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      // The constructor receives the views in the same order as the lookups, except that rootView
      // comes first and is cast to ConstraintLayout.
      return new ProgressTextBinding((ConstraintLayout) rootView, imageButton, firstButton,
          secondButton, thirdButton, roundCornerLayout, progressBar, scrollView, messageText,
          captionView);
    }
    // With nine lookups, a layout missing both second_button and progress_bar reports only
    // second_button, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
