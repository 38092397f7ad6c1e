/*
 * Binds the views of LayoutIds.buttonList. inflateAndAttach inflates the layout and hands the root
 * to bind, which finds the five child views by id and wraps them together with the root. The root
 * must be a ConstraintLayout, since the field type and getRoot's return type both rely on the cast
 * in bind.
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

import app.res.LayoutIds;
import app.res.ViewIds;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class ButtonListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final MTKRoundCornerLayout roundLayout;

  @NonNull
  public final ScrollView scrollView;

  private ButtonListBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull LinearLayout firstLinearLayout, @NonNull LinearLayout secondLinearLayout,
      @NonNull MTKRoundCornerLayout roundLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.button = button;
    this.firstLinearLayout = firstLinearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.roundLayout = roundLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonListBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-add pattern: parent only supplies layout parameters, the explicit addView
    // attaches the root, and attachToParent true with a null parent throws.
    View newRoot = inflater.inflate(LayoutIds.buttonList, parent, false);
    if (attachToParent) {
      parent.addView(newRoot);
    }
    return bind(newRoot);
  }

  @SuppressWarnings("ResourceType")
  @NonNull
  public static ButtonListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.firstLinearLayout;
      LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = ViewIds.secondLinearLayout;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      // ViewIds.roundLayout and ViewIds.scrollView are also looked up by other bindings here. Each
      // lookup is scoped to this rootView, so the shared ids do not mix up views across layouts.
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

      // The cast is not checked until this point, so a root that is not a ConstraintLayout passes
      // all five lookups and then fails with ClassCastException.
      return new ButtonListBinding((ConstraintLayout) rootView, button, firstLinearLayout,
          secondLinearLayout, roundLayout, scrollView);
    }
    // id still holds the value set just before the failing lookup, which is why each step assigns
    // id before calling findChildViewById.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
