/*
 * Binds the voice item layout to its ConstraintLayout root and nine required children: record,
 * refresh, start and stop buttons, a progress bar, two text views, and the main and scroll
 * containers. inflate inflates the layout and hands it to bind. bind resolves the nine ids in
 * alphabetical order and throws NullPointerException naming the first one missing. The constructor
 * is private, so every binding holds all ten views non-null.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sdk.sectionsurvey.R;

public final class ItemVoiceViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton ivRecordBtnVoice;

  /**
   * ivRefreshBtn, ivStartAudio and ivStopRecord are all MaterialButton, so swapping any two, here
   * or in the constructor call, compiles without complaint.
   */
  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartAudio;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ScrollView scrollView;

  /**
   * tvRecordSec is typed as LorralorTextView, while tvStatus is only a TextView. bind's cast is
   * checked against each declared type.
   */
  @NonNull
  public final LorralorTextView tvRecordSec;

  @NonNull
  public final TextView tvStatus;

  /**
   * Only bind calls this, so every argument has already passed its null check.
   */
  private ItemVoiceViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton ivRecordBtnVoice, @NonNull MaterialButton ivRefreshBtn,
      @NonNull MaterialButton ivStartAudio, @NonNull MaterialButton ivStopRecord,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ProgressBar pbRecord,
      @NonNull ScrollView scrollView, @NonNull LorralorTextView tvRecordSec,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivRecordBtnVoice = ivRecordBtnVoice;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartAudio = ivStartAudio;
    this.ivStopRecord = ivStopRecord;
    this.mainContainer = mainContainer;
    this.pbRecord = pbRecord;
    this.scrollView = scrollView;
    this.tvRecordSec = tvRecordSec;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout params. Attaching is done below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_voice_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceViewHolderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // For example, if pb_record is missing, five lookups succeed before the break, and
      // scroll_view, tv_record_sec and tv_status are never looked up.
      id = R.id.iv_record_btn_voice;
      MTKRoundImageButton ivRecordBtnVoice = rootView.findViewById(id);
      if (ivRecordBtnVoice == null) {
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

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      // A pb_record view that is not a ProgressBar throws ClassCastException on this assignment
      // rather than being reported as missing.
      id = R.id.pb_record;
      ProgressBar pbRecord = rootView.findViewById(id);
      if (pbRecord == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_record_sec;
      // The view with this id must be a LorralorTextView. A different view type throws
      // ClassCastException on assignment, not at the null check.
      LorralorTextView tvRecordSec = rootView.findViewById(id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_status;
      // Any TextView or TextView subclass with this id passes the cast.
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. The root must be a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new ItemVoiceViewHolderBinding((ConstraintLayout) rootView, ivRecordBtnVoice,
          ivRefreshBtn, ivStartAudio, ivStopRecord, mainContainer, pbRecord, scrollView,
          tvRecordSec, tvStatus);
    }
    // id still holds the id that failed its null check, and getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
