/*
 * Binds the views of LayoutIds.checkableForm, which include a check box, a radio button, an input
 * field, a progress indicator and text views. inflateAndAttach inflates the layout and passes the
 * root to bind. bind checks ten child ids in order and throws on the first absent one. The root is
 * stored twice, as rootView and as containerLayout, and both refer to the same ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;

import io.lorralor.sdk.common.custom.widget.MTKEditText;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;

public final class CheckableFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null and never a different view from getRoot(), so changes made through either reference
   * affect the same view.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final RoundedImageView avatarImage;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final MTKEditText inputText;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final MaterialRadioButton radioButton;

  @NonNull
  public final MTKRoundCornerLayout secondRoundLayout;

  @NonNull
  public final TextView hintText;

  private CheckableFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull MaterialCheckBox checkBox,
      @NonNull RoundedImageView avatarImage, @NonNull TextView labelText,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull RelativeLayout relativeLayout,
      @NonNull MTKEditText inputText, @NonNull MTKRoundCornerLayout roundLayout,
      @NonNull MaterialRadioButton radioButton,
      @NonNull MTKRoundCornerLayout secondRoundLayout, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.checkBox = checkBox;
    this.avatarImage = avatarImage;
    this.labelText = labelText;
    this.progressIndicator = progressIndicator;
    this.relativeLayout = relativeLayout;
    this.inputText = inputText;
    this.roundLayout = roundLayout;
    this.radioButton = radioButton;
    this.secondRoundLayout = secondRoundLayout;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableFormBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, addView attaches the
    // root, and attachToParent true with a null parent throws.
    View newRoot = inflater.inflate(LayoutIds.checkableForm, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static CheckableFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of the wrong type fails with
      // ClassCastException before any missing-view check. containerLayout needs no null check
      // because it is the root itself.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = ViewIds.checkBox;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.avatarImage;
      RoundedImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // This is the only lookup in this bind whose id is not named like its field: relativeLayout
      // is found through ViewIds.formRelativeLayout. Renaming that id in the layout means changing
      // this line.
      id = ViewIds.formRelativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = ViewIds.inputText;
      MTKEditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = ViewIds.roundLayout;
      MTKRoundCornerLayout roundLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundLayout == null) {
        break missingId;
      }

      id = ViewIds.radioButton;
      MaterialRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // secondRoundLayout has its own id, separate from ViewIds.roundLayout, so the layout must
      // contain both views for bind to succeed.
      id = ViewIds.secondRoundLayout;
      MTKRoundCornerLayout secondRoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRoundLayout == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Repeats the earlier cast on the same object, so it cannot fail here. rootView and
      // containerLayout receive the identical reference.
      return new CheckableFormBinding((ConstraintLayout) rootView, containerLayout, checkBox,
          avatarImage, labelText, progressIndicator, relativeLayout, inputText, roundLayout,
          radioButton, secondRoundLayout, hintText);
    }
    // The message names whichever id was set last. For example, with only hintText absent, the
    // first nine lookups succeed and the message names hintText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
