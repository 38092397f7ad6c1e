/*
 * Holds direct references to the views of the mtk_attached_image_view layout: a ConstraintLayout
 * root with a rounded image and a circular progress indicator. inflate creates the layout
 * unattached, optionally adds it to the parent, then hands the root to bind, which looks up each
 * child by ID and builds the binding or throws if one is absent.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sdk.common.R;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;

public final class MtkAttachedImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  private MtkAttachedImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView imageView, @NonNull CircularProgressIndicator progressCircular) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progressCircular = progressCircular;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkAttachedImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while the attach
    // step stays explicit below; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.mtk_attached_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkAttachedImageViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID first, so breaking out of this block lets the error below name
    // the first missing view.
    missingId: {
      id = R.id.image_view;
      RoundedImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = rootView.findViewById(id);
      if (progressCircular == null) {
        break missingId;
      }

      return new MtkAttachedImageViewBinding((ConstraintLayout) rootView, imageView,
          progressCircular);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
