package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of nui_user_consent_list_view: the top app bar and the list of consent placements.
 */
public final class NuiUserConsentListViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NuiTopAppBarDataBinding userConsentListTitle;

  @NonNull
  public final RecyclerView recyclerViewConsentList;

  private NuiUserConsentListViewBinding(@NonNull View rootView, @NonNull NuiTopAppBarDataBinding userConsentListTitle,
      @NonNull RecyclerView recyclerViewConsentList) {
    this.rootView = rootView;
    this.userConsentListTitle = userConsentListTitle;
    this.recyclerViewConsentList = recyclerViewConsentList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NuiUserConsentListViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_user_consent_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiUserConsentListViewBinding bind(@NonNull View rootView) {
    return new NuiUserConsentListViewBinding(rootView,
        NuiTopAppBarDataBinding.bind(rootView.findViewById(R.id.userConsentListTitle)),
        rootView.findViewById(R.id.recyclerViewConsentList));
  }
}
