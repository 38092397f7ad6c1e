package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.web.NUIWebView;

/**
 * The binding of nui_batch_notice: a card (rootView, sized by the screen's orientation) over a dimmed screen, with
 * the notice's web view and a close button.
 */
public final class NuiBatchNoticeBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NUIWebView webView;

  @NonNull
  public final ImageButton btnClose;

  private NuiBatchNoticeBinding(@NonNull View root, @NonNull ConstraintLayout rootView, @NonNull NUIWebView webView,
      @NonNull ImageButton btnClose) {
    this.root = root;
    this.rootView = rootView;
    this.webView = webView;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static NuiBatchNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_batch_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiBatchNoticeBinding bind(@NonNull View root) {
    return new NuiBatchNoticeBinding(root, root.findViewById(R.id.rootView), root.findViewById(R.id.webView),
        root.findViewById(R.id.btnClose));
  }
}
