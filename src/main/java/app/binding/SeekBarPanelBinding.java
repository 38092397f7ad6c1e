/*
 * Binds the seek_bar_panel layout, whose root is a LinearLayout rather than a ConstraintLayout, to
 * seven required views: four LinearLayouts besides the root, three TextViews and an
 * AppCompatSeekBar. inflate builds the layout and delegates to bind, or bind is called with an
 * existing root. bind checks every id in order and throws with the first missing one, so all
 * fields are non-null in any binding it returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.R;

public final class SeekBarPanelBinding implements ViewBinding {
  /**
   * The root type is LinearLayout, so getRoot below returns LinearLayout and bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final TextView unitView;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final LinearLayout footerLayout;

  private SeekBarPanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView labelView,
      @NonNull TextView valueView, @NonNull TextView unitView, @NonNull LinearLayout rowLayout,
      @NonNull AppCompatSeekBar seekBar, @NonNull LinearLayout footerLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.labelView = labelView;
    this.valueView = valueView;
    this.unitView = unitView;
    this.rowLayout = rowLayout;
    this.seekBar = seekBar;
    this.footerLayout = footerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Like the other bindings, the root is inflated unattached and added to parent only on
    // request; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.seek_bar_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarPanelBinding bind(@NonNull View rootView) {
    int id;
    // id records the current lookup so a break leaves the id of the first view not found for the
    // message below.
    missingId: {
      id = R.id.seek_bar_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // Field names and ids differ here: labelView is the title_text view, valueView the
      // subtitle_text view, and unitView the value_text view.
      id = R.id.title_text;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView unitView = ViewBindings.findChildViewById(rootView, id);
      if (unitView == null) {
        break missingId;
      }

      id = R.id.row_layout;
      LinearLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seek_bar_footer;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // A root that is not a LinearLayout, such as a ConstraintLayout passed in by mistake, throws
      // ClassCastException at this cast.
      return new SeekBarPanelBinding((LinearLayout) rootView, linearLayout, labelView, valueView,
          unitView, rowLayout, seekBar, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
