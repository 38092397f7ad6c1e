package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.R;

/** The views of layout mtk_status_item (MTKAppTestStatusItem's title and detail lines). */
public final class MtkStatusItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  private MtkStatusItemBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull TextView detailText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkStatusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mtk_status_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new MtkStatusItemBinding((LinearLayout) root, root.findViewById(R.id.title_text),
        root.findViewById(R.id.detail_text));
  }
}
