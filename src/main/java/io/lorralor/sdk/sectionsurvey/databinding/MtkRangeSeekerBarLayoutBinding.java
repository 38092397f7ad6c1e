/*
 * Holds typed references to the views of the range seeker bar layout, so callers need no lookups
 * of their own. inflate builds the view tree from the layout resource, optionally adds it to a
 * parent, and passes it to bind. bind finds each of seven child views by ID and fails fast if any
 * is absent. getRoot returns the outer LinearLayout that bind cast the root to.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.sectionsurvey.R;

public final class MtkRangeSeekerBarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dotLayout;

  @NonNull
  public final TextView highLabel;

  @NonNull
  public final TextView lowLabel;

  @NonNull
  public final TextView middleLabel;

  @NonNull
  public final LinearLayout numLayout;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final LinearLayout seekerBarContainer;

  private MtkRangeSeekerBarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dotLayout, @NonNull TextView highLabel, @NonNull TextView lowLabel,
      @NonNull TextView middleLabel, @NonNull LinearLayout numLayout,
      @NonNull AppCompatSeekBar seekBar, @NonNull LinearLayout seekerBarContainer) {
    this.rootView = rootView;
    this.dotLayout = dotLayout;
    this.highLabel = highLabel;
    this.lowLabel = lowLabel;
    this.middleLabel = middleLabel;
    this.numLayout = numLayout;
    this.seekBar = seekBar;
    this.seekerBarContainer = seekerBarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkRangeSeekerBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root itself rather than the
    // parent; attaching is done by hand next, and with attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.mtk_range_seeker_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkRangeSeekerBarLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing ID is reported below.
    int id;
    // The labeled block lets every failed lookup jump to the shared error path while id still
    // holds the ID that failed; the block never ends normally because its last statement returns.
    missingId: {
      id = R.id.dot_layout;
      LinearLayout dotLayout = rootView.findViewById(id);
      if (dotLayout == null) {
        break missingId;
      }

      id = R.id.high_label;
      TextView highLabel = rootView.findViewById(id);
      if (highLabel == null) {
        break missingId;
      }

      id = R.id.low_label;
      TextView lowLabel = rootView.findViewById(id);
      if (lowLabel == null) {
        break missingId;
      }

      id = R.id.middle_label;
      TextView middleLabel = rootView.findViewById(id);
      if (middleLabel == null) {
        break missingId;
      }

      id = R.id.num_layout;
      LinearLayout numLayout = rootView.findViewById(id);
      if (numLayout == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seeker_bar_container;
      LinearLayout seekerBarContainer = rootView.findViewById(id);
      if (seekerBarContainer == null) {
        break missingId;
      }

      // The root is cast, so a root view that is not a LinearLayout throws ClassCastException here
      // even when every child is found.
      return new MtkRangeSeekerBarLayoutBinding((LinearLayout) rootView, dotLayout, highLabel,
          lowLabel, middleLabel, numLayout, seekBar, seekerBarContainer);
    }
    // getResourceName turns the numeric ID into its full resource name for the message, so a
    // missing seek bar is reported by a name ending in id/seek_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
