/*
 * Binds the wheel item layout to its ConstraintLayout root and four required children: a wheel
 * container, the main and scroll containers, and an answer text view. inflate inflates the layout
 * and forwards it to bind. bind resolves ll_wheel, main_container, scroll_view and tv_answer in
 * that order and throws NullPointerException naming the first one absent, so a binding never holds
 * a null view.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemWheelViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llWheel;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LorralorTextView tvAnswer;

  /**
   * Private, so the only way to build one is through bind after all four lookups succeed.
   */
  private ItemWheelViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llWheel, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView, @NonNull LorralorTextView tvAnswer) {
    this.rootView = rootView;
    this.llWheel = llWheel;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.tvAnswer = tvAnswer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWheelViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root parent's layout params
    // without adding it. The addView step below needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_wheel_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWheelViewHolderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // An ll_wheel view that is not a LinearLayout throws ClassCastException on this assignment
      // before any null check.
      id = R.id.ll_wheel;
      LinearLayout llWheel = rootView.findViewById(id);
      if (llWheel == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      // A view under tv_answer that is not a LorralorTextView causes a ClassCastException here.
      LorralorTextView tvAnswer = rootView.findViewById(id);
      if (tvAnswer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Any other root type throws ClassCastException here,
      // after all children were found.
      return new ItemWheelViewHolderBinding((ConstraintLayout) rootView, llWheel, mainContainer,
          scrollView, tvAnswer);
    }
    // For example, if main_container is missing, id stays at main_container, and scroll_view and
    // tv_answer are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
