package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo;

/**
 * The binding of nui_top_app_bar_data: the title and close button, filled from its NUICommonTitleBarInfo.
 */
public final class NuiTopAppBarDataBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton closeBtn;

  @Nullable
  private NUICommonTitleBarInfo commonTitleBarInfo;

  private NuiTopAppBarDataBinding(@NonNull View rootView, @NonNull TextView title, @NonNull ImageButton closeBtn) {
    this.rootView = rootView;
    this.title = title;
    this.closeBtn = closeBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public NUICommonTitleBarInfo getCommonTitleBarInfo() {
    return commonTitleBarInfo;
  }

  public void setCommonTitleBarInfo(@Nullable NUICommonTitleBarInfo info) {
    commonTitleBarInfo = info;
    if (info != null) {
      title.setText(info.getTitle());
      title.setTextAlignment(info.getGravity());
    }
    closeBtn.setOnClickListener(info == null ? null : info.getOnCloseListener());
  }

  @NonNull
  public static NuiTopAppBarDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_top_app_bar_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiTopAppBarDataBinding bind(@NonNull View rootView) {
    return new NuiTopAppBarDataBinding(rootView, rootView.findViewById(R.id.title), rootView.findViewById(R.id.closeBtn));
  }
}
