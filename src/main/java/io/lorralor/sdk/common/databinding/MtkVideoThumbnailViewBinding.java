/*
 * Holds references to the six child views of the mtk_video_thumbnail_view layout: a detach button,
 * a circular progress indicator, a nested container, a play button, a video view and an image
 * thumbnail, under a ConstraintLayout root. inflate creates the layout without attaching,
 * optionally adds it to the parent, and passes the root to bind. bind resolves the children one by
 * one and either builds the binding or throws naming the first ID not found.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sdk.common.R;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;

public final class MtkVideoThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton detachVideoButton;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final ConstraintLayout videoContainer;

  @NonNull
  public final ImageView videoPlayButton;

  @NonNull
  public final VideoView videoThumbnailVideoView;

  @NonNull
  public final ImageView videoThumbnailView;

  private MtkVideoThumbnailViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton detachVideoButton,
      @NonNull CircularProgressIndicator progressCircular,
      @NonNull ConstraintLayout videoContainer, @NonNull ImageView videoPlayButton,
      @NonNull VideoView videoThumbnailVideoView, @NonNull ImageView videoThumbnailView) {
    this.rootView = rootView;
    this.detachVideoButton = detachVideoButton;
    this.progressCircular = progressCircular;
    this.videoContainer = videoContainer;
    this.videoPlayButton = videoPlayButton;
    this.videoThumbnailVideoView = videoThumbnailVideoView;
    this.videoThumbnailView = videoThumbnailView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding manually below means a true attachToParent requires a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.mtk_video_thumbnail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: each null check breaks to the code after it, skipping the return; id is set
    // before each lookup so the failure names the view that was missing.
    missingId: {
      id = R.id.detach_video_button;
      MTKRoundImageButton detachVideoButton = rootView.findViewById(id);
      if (detachVideoButton == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = rootView.findViewById(id);
      if (progressCircular == null) {
        break missingId;
      }

      // The container is a ConstraintLayout nested inside the root, distinct from rootView.
      id = R.id.video_container;
      ConstraintLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_play_button;
      ImageView videoPlayButton = rootView.findViewById(id);
      if (videoPlayButton == null) {
        break missingId;
      }

      id = R.id.video_thumbnail_video_view;
      VideoView videoThumbnailVideoView = rootView.findViewById(id);
      if (videoThumbnailVideoView == null) {
        break missingId;
      }

      id = R.id.video_thumbnail_view;
      ImageView videoThumbnailView = rootView.findViewById(id);
      if (videoThumbnailView == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout fails with ClassCastException if the layout's root is
      // a different type, after all six lookups have already succeeded.
      return new MtkVideoThumbnailViewBinding((ConstraintLayout) rootView, detachVideoButton,
          progressCircular, videoContainer, videoPlayButton, videoThumbnailVideoView,
          videoThumbnailView);
    }
    // Example: if video_play_button is absent, the first three lookups pass and the message names
    // that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
