/*
 * Holds direct references to the views of the LayoutIds.buttonBar layout so callers can reach them
 * without repeated id lookups. inflate and inflateAndAttach inflate that layout and pass its root
 * to bind. bind can also be called on a root that is already inflated. It looks up the ten child
 * views by id and builds the instance only when all of them are found. Every field is final, so a
 * binding keeps the views found at bind time for its whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.LorralorTextView;

public final class ButtonBarBinding implements ViewBinding {
  /**
   * The root is kept as a plain View, unlike the other bindings in this package, so bind works
   * with a root of any type and does no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final MaterialButton tertiaryButton;

  @NonNull
  public final ProgressBar firstProgressBar;

  @NonNull
  public final ProgressBar secondProgressBar;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final LorralorTextView titleText;

  @NonNull
  public final LorralorTextView subtitleText;

  @NonNull
  public final MaterialButton actionButton;

  private ButtonBarBinding(@NonNull View rootView, @NonNull ImageView imageView,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull MaterialButton tertiaryButton, @NonNull ProgressBar firstProgressBar,
      @NonNull ProgressBar secondProgressBar, @NonNull MaterialButton thirdButton,
      @NonNull LorralorTextView titleText, @NonNull LorralorTextView subtitleText,
      @NonNull MaterialButton actionButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.firstProgressBar = firstProgressBar;
    this.secondProgressBar = secondProgressBar;
    this.thirdButton = thirdButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root stays detached and the caller must add getRoot()
    // to a container itself.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ButtonBarBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true. Passing parent still gives the
    // root layout parameters for that parent, and the explicit addView below does the attaching,
    // so inflate returns the new root rather than the parent.
    View newRoot = inflater.inflate(LayoutIds.buttonBar, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise this call throws.
      parent.addView(newRoot);
    }
    // bind runs after addView, so if a view is missing and bind throws, the root has already been
    // added to parent.
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static ButtonBarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id always holds the id being checked, so after a break it names the first missing view in
    // lookup order. For example, if both primaryButton and actionButton are absent, the error
    // names primaryButton.
    missingId: {
      id = ViewIds.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ViewIds.tertiaryButton;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = ViewIds.firstProgressBar;
      ProgressBar firstProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (firstProgressBar == null) {
        break missingId;
      }

      id = ViewIds.secondProgressBar;
      ProgressBar secondProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (secondProgressBar == null) {
        break missingId;
      }

      id = ViewIds.thirdButton;
      MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      LorralorTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      LorralorTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null, so every @NonNull field of the new
      // binding is filled.
      return new ButtonBarBinding(rootView, imageView, primaryButton, secondaryButton, tertiaryButton, firstProgressBar, secondProgressBar, thirdButton, titleText, subtitleText, actionButton);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. An id
    // with no resource behind it would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as an unchecked NullPointerException, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
