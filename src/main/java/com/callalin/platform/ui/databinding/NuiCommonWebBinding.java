package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of nui_common_web: the title bar above the page (headerToolbar), the page's container and the bar
 * that shows and hides with scrolling when there is no title bar (toolbar).
 */
public final class NuiCommonWebBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NuiWebToolbarBinding headerToolbar;

  @NonNull
  public final FrameLayout webViewContainer;

  @NonNull
  public final NuiWebToolbarBinding toolbar;

  private NuiCommonWebBinding(@NonNull View rootView, @NonNull NuiWebToolbarBinding headerToolbar,
      @NonNull FrameLayout webViewContainer, @NonNull NuiWebToolbarBinding toolbar) {
    this.rootView = rootView;
    this.headerToolbar = headerToolbar;
    this.webViewContainer = webViewContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NuiCommonWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NuiCommonWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_common_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiCommonWebBinding bind(@NonNull View rootView) {
    return new NuiCommonWebBinding(rootView,
        NuiWebToolbarBinding.bind(rootView.findViewById(R.id.headerToolbar)),
        rootView.findViewById(R.id.webViewContainer),
        NuiWebToolbarBinding.bind(rootView.findViewById(R.id.toolbar)));
  }
}
