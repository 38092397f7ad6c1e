/*
 * Holds the button_form layout's root ConstraintLayout together with four required child views, so
 * callers reach them as final fields instead of by repeated lookups. Callers either call inflate,
 * which builds the layout and hands its root to bind, or pass an already inflated root to bind
 * directly. bind resolves each view by id in a fixed order and builds the holder only when all
 * four exist; otherwise it throws, naming the first id that was absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

import resources.R;

public final class ButtonFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final ScrollView scrollView;

  private ButtonFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull LinearLayout linearLayout,
      @NonNull Button button, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.roundCornerLayout = roundCornerLayout;
    this.linearLayout = linearLayout;
    this.button = button;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent but never attached here, so parent can supply layout
    // params; attaching is done by addView below, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.button_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonFormBinding bind(@NonNull View rootView) {
    int id;
    // id is set just before each lookup, so leaving the block keeps the id that came back null;
    // e.g. with round_corner_layout found and button_container absent, the exception names
    // button_container.
    missingId: {
      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ButtonFormBinding((ConstraintLayout) rootView, roundCornerLayout, linearLayout,
          button, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
