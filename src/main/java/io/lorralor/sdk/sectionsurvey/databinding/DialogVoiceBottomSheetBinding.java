/*
 * Binds the views of the dialog_voice_bottom_sheet layout: record, refresh, start, stop, cancel
 * and submit controls, two progress bars and two LorralorTextView labels. inflate builds the
 * layout and passes its root to bind. bind finds the ten required views by ID in order and throws
 * on the first absent one, naming it; otherwise it returns a binding whose fields are all set.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sdk.sectionsurvey.R;

public final class DialogVoiceBottomSheetBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivRecordBtn;

  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartAudio;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ProgressBar pbSubmit;

  @NonNull
  public final MaterialButton tvCancel;

  /**
   * Declared as LorralorTextView, so the layout must place that widget class, or a subclass of it,
   * under tv_record_sec.
   */
  @NonNull
  public final LorralorTextView tvRecordSec;

  @NonNull
  public final LorralorTextView tvStatus;

  @NonNull
  public final MaterialButton tvSubmit;

  private DialogVoiceBottomSheetBinding(@NonNull View rootView, @NonNull ImageView ivRecordBtn,
      @NonNull MaterialButton ivRefreshBtn, @NonNull MaterialButton ivStartAudio,
      @NonNull MaterialButton ivStopRecord, @NonNull ProgressBar pbRecord,
      @NonNull ProgressBar pbSubmit, @NonNull MaterialButton tvCancel,
      @NonNull LorralorTextView tvRecordSec, @NonNull LorralorTextView tvStatus,
      @NonNull MaterialButton tvSubmit) {
    this.rootView = rootView;
    this.ivRecordBtn = ivRecordBtn;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartAudio = ivStartAudio;
    this.ivStopRecord = ivStopRecord;
    this.pbRecord = pbRecord;
    this.pbSubmit = pbSubmit;
    this.tvCancel = tvCancel;
    this.tvRecordSec = tvRecordSec;
    this.tvStatus = tvStatus;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment; the caller must add getRoot to a
   * container itself.
   */
  @NonNull
  public static DialogVoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that bind receives the layout root and not the parent;
    // attachment, if requested, is done by hand just below.
    View root = inflater.inflate(R.layout.dialog_voice_bottom_sheet, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ten IDs in a fixed order; for example, a layout lacking both iv_start_audio and
   * tv_status reports iv_start_audio, which is checked first.
   */
  @NonNull
  public static DialogVoiceBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this block and skips the constructor, leaving id set to
    // the ID that failed.
    missingId: {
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

      id = R.id.iv_start_audio;
      MaterialButton ivStartAudio = rootView.findViewById(id);
      if (ivStartAudio == null) {
        break missingId;
      }

      id = R.id.iv_stop_record;
      MaterialButton ivStopRecord = rootView.findViewById(id);
      if (ivStopRecord == null) {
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

      id = R.id.tv_record_sec;
      // If the view under this ID is not a LorralorTextView, the assignment throws
      // ClassCastException instead of reaching the missing-view path.
      LorralorTextView tvRecordSec = rootView.findViewById(id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_status;
      LorralorTextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      MaterialButton tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new DialogVoiceBottomSheetBinding(rootView, ivRecordBtn, ivRefreshBtn, ivStartAudio,
          ivStopRecord, pbRecord, pbSubmit, tvCancel, tvRecordSec, tvStatus, tvSubmit);
    }
    // The resource name, not the raw integer, goes into the message, so the missing ID can be read
    // directly from the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
