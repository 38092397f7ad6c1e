/*
 * Holds references to the views of the mtk_round_bullet layout, whose root is itself a
 * rounded-corner layout holding a number label. Unlike the other bindings, the root doubles as
 * bgLayout, so bind only searches for the label by ID.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.R;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class MtkRoundBulletBinding implements ViewBinding {
  @NonNull
  private final MTKRoundCornerLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout bgLayout;

  @NonNull
  public final TextView numLabel;

  private MtkRoundBulletBinding(@NonNull MTKRoundCornerLayout rootView,
      @NonNull MTKRoundCornerLayout bgLayout, @NonNull TextView numLabel) {
    this.rootView = rootView;
    this.bgLayout = bgLayout;
    this.numLabel = numLabel;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkRoundBulletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mtk_round_bullet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkRoundBulletBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than looked up, so a root of any other type throws
      // ClassCastException instead of the missing-view error.
      MTKRoundCornerLayout bgLayout = (MTKRoundCornerLayout) rootView;

      id = R.id.num_label;
      TextView numLabel = rootView.findViewById(id);
      if (numLabel == null) {
        break missingId;
      }

      // rootView and bgLayout end up as the same object.
      return new MtkRoundBulletBinding((MTKRoundCornerLayout) rootView, bgLayout, numLabel);
    }
    // Reached only when num_label is absent, since it is the sole lookup that can break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
