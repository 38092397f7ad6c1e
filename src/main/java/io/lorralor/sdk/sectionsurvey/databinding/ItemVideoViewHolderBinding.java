/*
 * Binds the video item layout to its ConstraintLayout root and eight required children: record,
 * refresh and start buttons, a thumbnail image, the before-record and recorded containers, and the
 * main and scroll containers. inflate inflates the layout and passes it to bind. bind looks up the
 * eight ids in alphabetical order and throws NullPointerException naming the first one not found.
 * The constructor is private, so any instance holds all nine views non-null.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemVideoViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton ivRecordBtnVideo;

  /**
   * ivRefreshBtn and ivStartVideo share the MaterialButton type, so mixing them up, here or in the
   * constructor arguments, still compiles.
   */
  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartVideo;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final LinearLayout llBeforeRecord;

  /**
   * Typed as ConstraintLayout, so the view with id ll_recorded must be one. Any other type throws
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final ConstraintLayout llRecorded;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Only bind calls this, after every lookup has returned non-null.
   */
  private ItemVideoViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton ivRecordBtnVideo, @NonNull MaterialButton ivRefreshBtn,
      @NonNull MaterialButton ivStartVideo, @NonNull ImageView ivThumbnail,
      @NonNull LinearLayout llBeforeRecord, @NonNull ConstraintLayout llRecorded,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.ivRecordBtnVideo = ivRecordBtnVideo;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartVideo = ivStartVideo;
    this.ivThumbnail = ivThumbnail;
    this.llBeforeRecord = llBeforeRecord;
    this.llRecorded = llRecorded;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. When attachToParent is true, parent must be
    // non-null for the addView step.
    View root = inflater.inflate(R.layout.item_video_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoViewHolderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // For example, if only scroll_view is missing, the first seven lookups succeed and their
      // views are dropped when the block breaks out.
      id = R.id.iv_record_btn_video;
      MTKRoundImageButton ivRecordBtnVideo = rootView.findViewById(id);
      if (ivRecordBtnVideo == null) {
        break missingId;
      }

      id = R.id.iv_refresh_btn;
      MaterialButton ivRefreshBtn = rootView.findViewById(id);
      if (ivRefreshBtn == null) {
        break missingId;
      }

      id = R.id.iv_start_video;
      MaterialButton ivStartVideo = rootView.findViewById(id);
      if (ivStartVideo == null) {
        break missingId;
      }

      // An iv_thumbnail that is not an ImageView throws ClassCastException on this assignment, not
      // at the null check.
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = rootView.findViewById(id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.ll_before_record;
      LinearLayout llBeforeRecord = rootView.findViewById(id);
      if (llBeforeRecord == null) {
        break missingId;
      }

      id = R.id.ll_recorded;
      ConstraintLayout llRecorded = rootView.findViewById(id);
      if (llRecorded == null) {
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

      // The argument order must match the constructor's. The two MaterialButton arguments can be
      // swapped without a compile error. The root cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ItemVideoViewHolderBinding((ConstraintLayout) rootView, ivRecordBtnVideo,
          ivRefreshBtn, ivStartVideo, ivThumbnail, llBeforeRecord, llRecorded, mainContainer,
          scrollView);
    }
    // Only a break reaches this line, so id is the first missing view's id, and its full resource
    // name forms the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
