/*
 * Inflates a single multiple-choice cell and binds its views: a checkbox and a radio button, the
 * choice text and image, a loading indicator, a text entry, and a rank box with its number.
 * inflate creates the cell unattached, adds it to the parent only when asked, and calls bind. bind
 * first takes the root itself as cellMultipleChoiceMainLayout, then looks up the ten other views
 * in order and throws, naming the first one missing. Every lookup is checked, so a successful bind
 * leaves no field null.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;

import io.lorralor.sdk.common.custom.widget.MTKEditText;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemMultipleChoiceCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind assigns the root to it directly, so the root is reachable
   * both through this public field and through getRoot.
   */
  @NonNull
  public final ConstraintLayout cellMultipleChoiceMainLayout;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final RoundedImageView choiceImageView;

  @NonNull
  public final TextView choiceText;

  @NonNull
  public final CircularProgressIndicator circularLoading;

  @NonNull
  public final RelativeLayout imageAndChoiceContainer;

  @NonNull
  public final MTKEditText lastTextEntry;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final MaterialRadioButton radioButton;

  @NonNull
  public final MTKRoundCornerLayout rankBoxLayout;

  @NonNull
  public final TextView rankNumber;

  /**
   * Private, so every instance comes from bind with each reference already checked.
   */
  private ItemMultipleChoiceCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cellMultipleChoiceMainLayout, @NonNull MaterialCheckBox checkbox,
      @NonNull RoundedImageView choiceImageView, @NonNull TextView choiceText,
      @NonNull CircularProgressIndicator circularLoading,
      @NonNull RelativeLayout imageAndChoiceContainer, @NonNull MTKEditText lastTextEntry,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull MaterialRadioButton radioButton,
      @NonNull MTKRoundCornerLayout rankBoxLayout, @NonNull TextView rankNumber) {
    this.rootView = rootView;
    this.cellMultipleChoiceMainLayout = cellMultipleChoiceMainLayout;
    this.checkbox = checkbox;
    this.choiceImageView = choiceImageView;
    this.choiceText = choiceText;
    this.circularLoading = circularLoading;
    this.imageAndChoiceContainer = imageAndChoiceContainer;
    this.lastTextEntry = lastTextEntry;
    this.mainContainer = mainContainer;
    this.radioButton = radioButton;
    this.rankBoxLayout = rankBoxLayout;
    this.rankNumber = rankNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleChoiceCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes the inflater return the cell's own root, which bind relies on.
    View root = inflater.inflate(R.layout.item_multiple_choice_cell, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleChoiceCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing required view can be named in the error.
    int id;
    // A break leaves the block with id set to the missing view; the cast below sets no id because
    // it looks nothing up.
    missingId: {
      // No lookup: the root is reused as is, and a root that is not a ConstraintLayout throws
      // ClassCastException here, before any id is assigned.
      ConstraintLayout cellMultipleChoiceMainLayout = (ConstraintLayout) rootView;

      // Lookups run in a fixed order, so when several views are absent the error names the first
      // of them in this sequence.
      id = R.id.checkbox;
      MaterialCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.choice_image_view;
      RoundedImageView choiceImageView = rootView.findViewById(id);
      if (choiceImageView == null) {
        break missingId;
      }

      id = R.id.choice_text;
      TextView choiceText = rootView.findViewById(id);
      if (choiceText == null) {
        break missingId;
      }

      id = R.id.circular_loading;
      CircularProgressIndicator circularLoading = rootView.findViewById(id);
      if (circularLoading == null) {
        break missingId;
      }

      id = R.id.image_and_choice_container;
      RelativeLayout imageAndChoiceContainer = rootView.findViewById(id);
      if (imageAndChoiceContainer == null) {
        break missingId;
      }

      id = R.id.last_text_entry;
      MTKEditText lastTextEntry = rootView.findViewById(id);
      if (lastTextEntry == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.radio_button;
      MaterialRadioButton radioButton = rootView.findViewById(id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.rank_box_layout;
      MTKRoundCornerLayout rankBoxLayout = rootView.findViewById(id);
      if (rankBoxLayout == null) {
        break missingId;
      }

      id = R.id.rank_number;
      TextView rankNumber = rootView.findViewById(id);
      if (rankNumber == null) {
        break missingId;
      }

      // The root is cast again, but this cannot fail, since the same cast already succeeded at the
      // top of the block.
      return new ItemMultipleChoiceCellBinding((ConstraintLayout) rootView,
          cellMultipleChoiceMainLayout, checkbox, choiceImageView, choiceText, circularLoading,
          imageAndChoiceContainer, lastTextEntry, mainContainer, radioButton, rankBoxLayout,
          rankNumber);
    }
    // The id left by the failed lookup is turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
