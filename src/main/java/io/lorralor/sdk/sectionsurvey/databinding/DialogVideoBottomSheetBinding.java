/*
 * Gives typed access to the views of the dialog_video_bottom_sheet layout: a camera container,
 * front and rear camera choices, recording controls, three progress bars, and submit and cancel
 * buttons. A caller gets an instance in one of two ways. It can call inflate, which inflates the
 * layout and passes the new root to bind, or it can pass a root it already holds straight to bind.
 * bind looks up the twenty-one required child views by resource ID in a fixed order. It stops at
 * the first one it cannot find and throws an exception naming that ID, so every public field of a
 * returned binding is non-null.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.sectionsurvey.R;

/**
 * Holds references only; it creates no views and adds no listeners, so all behaviour for these
 * views is set up by whoever holds the binding.
 */
public final class DialogVideoBottomSheetBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flCameraContainer;

  @NonNull
  public final ImageView ivFrontCam;

  @NonNull
  public final ImageView ivRearCam;

  @NonNull
  public final ImageView ivRecordBtn;

  /**
   * Typed as MaterialButton even though its name starts with iv, so the view under this ID must be
   * a button, not an ImageView.
   */
  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartVideo;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final LinearLayout llCamDirection;

  @NonNull
  public final LinearLayout llFrontCam;

  @NonNull
  public final LinearLayout llRearCam;

  @NonNull
  public final ProgressBar pbCamera;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ProgressBar pbSubmit;

  @NonNull
  public final MaterialButton tvCancel;

  @NonNull
  public final TextView tvFrontCam;

  @NonNull
  public final TextView tvRearCam;

  @NonNull
  public final TextView tvRecordSec;

  @NonNull
  public final TextView tvRecordStatus;

  @NonNull
  public final MaterialButton tvSubmit;

  @NonNull
  public final View viewFrontBar;

  @NonNull
  public final View viewRearBar;

  /**
   * Private, so instances only come from bind, after every lookup has already returned a non-null
   * view; the constructor only stores the references.
   */
  private DialogVideoBottomSheetBinding(@NonNull View rootView,
      @NonNull FrameLayout flCameraContainer, @NonNull ImageView ivFrontCam,
      @NonNull ImageView ivRearCam, @NonNull ImageView ivRecordBtn,
      @NonNull MaterialButton ivRefreshBtn, @NonNull MaterialButton ivStartVideo,
      @NonNull MaterialButton ivStopRecord, @NonNull LinearLayout llCamDirection,
      @NonNull LinearLayout llFrontCam, @NonNull LinearLayout llRearCam,
      @NonNull ProgressBar pbCamera, @NonNull ProgressBar pbRecord, @NonNull ProgressBar pbSubmit,
      @NonNull MaterialButton tvCancel, @NonNull TextView tvFrontCam, @NonNull TextView tvRearCam,
      @NonNull TextView tvRecordSec, @NonNull TextView tvRecordStatus,
      @NonNull MaterialButton tvSubmit, @NonNull View viewFrontBar, @NonNull View viewRearBar) {
    this.rootView = rootView;
    this.flCameraContainer = flCameraContainer;
    this.ivFrontCam = ivFrontCam;
    this.ivRearCam = ivRearCam;
    this.ivRecordBtn = ivRecordBtn;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartVideo = ivStartVideo;
    this.ivStopRecord = ivStopRecord;
    this.llCamDirection = llCamDirection;
    this.llFrontCam = llFrontCam;
    this.llRearCam = llRearCam;
    this.pbCamera = pbCamera;
    this.pbRecord = pbRecord;
    this.pbSubmit = pbSubmit;
    this.tvCancel = tvCancel;
    this.tvFrontCam = tvFrontCam;
    this.tvRearCam = tvRearCam;
    this.tvRecordSec = tvRecordSec;
    this.tvRecordStatus = tvRecordStatus;
    this.tvSubmit = tvSubmit;
    this.viewFrontBar = viewFrontBar;
    this.viewRearBar = viewRearBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload here, unlike the voice binding, so callers always pass
   * parent and attachToParent.
   */
  @NonNull
  public static DialogVideoBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that parent only supplies layout parameters. With
    // attachment on, inflate would return parent rather than the layout root, and bind must
    // receive the layout root.
    View root = inflater.inflate(R.layout.dialog_video_bottom_sheet, parent, false);
    // When attachToParent is true, parent is dereferenced here, so a parent must be supplied in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the whole subtree under rootView, not only its direct children. The
   * order of the lookups decides which ID gets reported: a layout missing both fl_camera_container
   * and pb_record reports only fl_camera_container.
   */
  @NonNull
  public static DialogVideoBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the shared error
    // path below, with id still holding the ID that failed.
    missingId: {
      id = R.id.fl_camera_container;
      // findViewById casts to the declared type on assignment, so a view of another class under
      // this ID throws ClassCastException rather than the missing-view exception.
      FrameLayout flCameraContainer = rootView.findViewById(id);
      if (flCameraContainer == null) {
        break missingId;
      }

      id = R.id.iv_front_cam;
      ImageView ivFrontCam = rootView.findViewById(id);
      if (ivFrontCam == null) {
        break missingId;
      }

      id = R.id.iv_rear_cam;
      ImageView ivRearCam = rootView.findViewById(id);
      if (ivRearCam == null) {
        break missingId;
      }

      id = R.id.iv_record_btn;
      ImageView ivRecordBtn = rootView.findViewById(id);
      if (ivRecordBtn == null) {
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

      id = R.id.iv_stop_record;
      MaterialButton ivStopRecord = rootView.findViewById(id);
      if (ivStopRecord == null) {
        break missingId;
      }

      id = R.id.ll_cam_direction;
      LinearLayout llCamDirection = rootView.findViewById(id);
      if (llCamDirection == null) {
        break missingId;
      }

      id = R.id.ll_front_cam;
      LinearLayout llFrontCam = rootView.findViewById(id);
      if (llFrontCam == null) {
        break missingId;
      }

      id = R.id.ll_rear_cam;
      LinearLayout llRearCam = rootView.findViewById(id);
      if (llRearCam == null) {
        break missingId;
      }

      id = R.id.pb_camera;
      ProgressBar pbCamera = rootView.findViewById(id);
      if (pbCamera == null) {
        break missingId;
      }

      id = R.id.pb_record;
      ProgressBar pbRecord = rootView.findViewById(id);
      if (pbRecord == null) {
        break missingId;
      }

      id = R.id.pb_submit;
      ProgressBar pbSubmit = rootView.findViewById(id);
      if (pbSubmit == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      MaterialButton tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_front_cam;
      TextView tvFrontCam = rootView.findViewById(id);
      if (tvFrontCam == null) {
        break missingId;
      }

      id = R.id.tv_rear_cam;
      TextView tvRearCam = rootView.findViewById(id);
      if (tvRearCam == null) {
        break missingId;
      }

      id = R.id.tv_record_sec;
      TextView tvRecordSec = rootView.findViewById(id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_record_status;
      TextView tvRecordStatus = rootView.findViewById(id);
      if (tvRecordStatus == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      MaterialButton tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.view_front_bar;
      View viewFrontBar = rootView.findViewById(id);
      if (viewFrontBar == null) {
        break missingId;
      }

      id = R.id.view_rear_bar;
      View viewRearBar = rootView.findViewById(id);
      if (viewRearBar == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned views.
      return new DialogVideoBottomSheetBinding(rootView, flCameraContainer, ivFrontCam, ivRearCam,
          ivRecordBtn, ivRefreshBtn, ivStartVideo, ivStopRecord, llCamDirection, llFrontCam,
          llRearCam, pbCamera, pbRecord, pbSubmit, tvCancel, tvFrontCam, tvRearCam, tvRecordSec,
          tvRecordStatus, tvSubmit, viewFrontBar, viewRearBar);
    }
    // getResourceName turns the numeric ID into its full package:type/entry form for the message;
    // the local variable and the label share a name but live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
