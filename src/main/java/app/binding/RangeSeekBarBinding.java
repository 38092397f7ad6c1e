/*
 * Binds the range_seek_bar layout under a ConstraintLayout root, with three required views and
 * five optional ones. inflate creates the tree and forwards it to bind, or bind is called directly
 * on an existing root. Only the required lookups can abort binding; the optional ones are stored
 * whatever they return, so callers must null-check titleView, subtitleView, valueView,
 * footerLayout and rangeSeekBar before use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.custom.MTKRangeSeekBarLayout;

import resources.R;

public final class RangeSeekBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Null when the bound tree has no title_text view; bind never rejects its absence.
   */
  @Nullable
  public final TextView titleView;

  @Nullable
  public final TextView subtitleView;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @Nullable
  public final TextView valueView;

  @Nullable
  public final LinearLayout footerLayout;

  @NonNull
  public final ScrollView scrollView;

  @Nullable
  public final MTKRangeSeekBarLayout rangeSeekBar;

  private RangeSeekBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @Nullable TextView titleView,
      @Nullable TextView subtitleView, @NonNull MTKRoundCornerLayout roundCornerLayout,
      @Nullable TextView valueView, @Nullable LinearLayout footerLayout,
      @NonNull ScrollView scrollView, @Nullable MTKRangeSeekBarLayout rangeSeekBar) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.roundCornerLayout = roundCornerLayout;
    this.valueView = valueView;
    this.footerLayout = footerLayout;
    this.scrollView = scrollView;
    this.rangeSeekBar = rangeSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RangeSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent only shapes the layout params; addView then
    // attaches when requested, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.range_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RangeSeekBarBinding bind(@NonNull View rootView) {
    int id;
    // Only range_container, round_corner_layout and scroll_view set id and can break out; these
    // three alone can appear in the exception message.
    missingId: {
      id = R.id.range_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // Optional views; these may be null.
      TextView titleView = ViewBindings.findChildViewById(rootView, R.id.title_text);
      TextView subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitle_text);

      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      // These optional lookups pass their id inline and leave id untouched, so a missing
      // value_text or footer_layout never triggers the error path.
      TextView valueView = ViewBindings.findChildViewById(rootView, R.id.value_text);
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout);

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // rangeSeekBar may be null, and is also passed on unchecked to the constructor.
      MTKRangeSeekBarLayout rangeSeekBar = ViewBindings.findChildViewById(rootView,
          R.id.range_seek_bar);

      return new RangeSeekBarBinding((ConstraintLayout) rootView, linearLayout, titleView,
          subtitleView, roundCornerLayout, valueView, footerLayout, scrollView, rangeSeekBar);
    }
    // id holds whichever of the three required ids was missing, e.g. scroll_view when the first
    // two were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
