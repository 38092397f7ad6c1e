package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo;

/**
 * The binding of nui_web_toolbar: a web dialog's bar with the back button, the title and the close button, the
 * title and close action filled from its NUICommonTitleBarInfo.
 */
public final class NuiWebToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton closeBtn;

  private NuiWebToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn, @NonNull TextView title,
      @NonNull ImageButton closeBtn) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.title = title;
    this.closeBtn = closeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  public void setCommonTitleBarInfo(@Nullable NUICommonTitleBarInfo info) {
    if (info != null) {
      title.setText(info.getTitle());
      title.setTextAlignment(info.getGravity());
    }
    closeBtn.setOnClickListener(info == null ? null : info.getOnCloseListener());
  }

  @NonNull
  public static NuiWebToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_web_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiWebToolbarBinding bind(@NonNull View rootView) {
    return new NuiWebToolbarBinding((LinearLayout) rootView, rootView.findViewById(R.id.backBtn),
        rootView.findViewById(R.id.title), rootView.findViewById(R.id.closeBtn));
  }
}
