/*
 * Binds LayoutIds.linearScrollForm, whose ConstraintLayout root must contain linearLayout,
 * roundLayout, scrollView and textView. inflateAndAttach inflates the layout and calls bind, which
 * checks the four ids in that order and throws on the first one that is absent.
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

import app.res.LayoutIds;
import app.res.ViewIds;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class LinearScrollFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView;

  private LinearScrollFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull MTKRoundCornerLayout roundLayout,
      @NonNull ScrollView scrollView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.roundLayout = roundLayout;
    this.scrollView = scrollView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearScrollFormBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, addView attaches the
    // root, and attachToParent true with a null parent throws.
    View newRoot = inflater.inflate(LayoutIds.linearScrollForm, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static LinearScrollFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = ViewIds.roundLayout;
      MTKRoundCornerLayout roundLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundLayout == null) {
        break missingId;
      }

      id = ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // textView is the last lookup, so a layout missing only textView still runs the three
      // earlier lookups before failing.
      id = ViewIds.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root cast is checked only after all four lookups succeed. A root of another type
      // throws ClassCastException here.
      return new LinearScrollFormBinding((ConstraintLayout) rootView, linearLayout, roundLayout,
          scrollView, textView);
    }
    // For example, with linearLayout present but roundLayout absent, id was set to
    // ViewIds.roundLayout before the break, so the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
