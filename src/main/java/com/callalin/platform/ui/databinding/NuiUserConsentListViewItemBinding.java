package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.board.NUIUserConsentListDialog;

/**
 * The binding of nui_user_consent_list_view_item: one consent placement with its subtitle, description, agreement
 * switch and external link, filled from its consent info; the switch and the link call its click listener.
 */
public final class NuiUserConsentListViewItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView subTitleView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final Switch switchUserAgreement;

  @NonNull
  public final TextView tvExternalLink;

  @Nullable
  private NUIUserConsentListDialog.UserConsentInfo userConsentInfo;

  private NuiUserConsentListViewItemBinding(@NonNull View rootView, @NonNull TextView subTitleView,
      @NonNull TextView tvDescription, @NonNull Switch switchUserAgreement, @NonNull TextView tvExternalLink) {
    this.rootView = rootView;
    this.subTitleView = subTitleView;
    this.tvDescription = tvDescription;
    this.switchUserAgreement = switchUserAgreement;
    this.tvExternalLink = tvExternalLink;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public NUIUserConsentListDialog.UserConsentInfo getUserConsentInfo() {
    return userConsentInfo;
  }

  public void setUserConsentInfo(@Nullable NUIUserConsentListDialog.UserConsentInfo info) {
    userConsentInfo = info;
    subTitleView.setText(info == null ? "" : info.getSubtitle());
    tvDescription.setText(info == null ? "" : info.getDescription());
    tvExternalLink.setText(info == null ? "" : info.getButtonName());
  }

  public boolean getIsSwitchEnabled() {
    return switchUserAgreement.isEnabled();
  }

  public void setIsSwitchEnabled(boolean enabled) {
    switchUserAgreement.setEnabled(enabled);
  }

  public boolean getIsUserAgreement() {
    return switchUserAgreement.isChecked();
  }

  public void setIsUserAgreement(boolean agreed) {
    switchUserAgreement.setChecked(agreed);
  }

  @Nullable
  public CharSequence getLinkTitle() {
    return tvExternalLink.getText();
  }

  public void setLinkTitle(@Nullable CharSequence title) {
    tvExternalLink.setText(title);
  }

  public void setOnClickListener(@Nullable View.OnClickListener listener) {
    switchUserAgreement.setOnClickListener(listener);
    tvExternalLink.setOnClickListener(listener);
  }

  @NonNull
  public static NuiUserConsentListViewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_user_consent_list_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiUserConsentListViewItemBinding bind(@NonNull View rootView) {
    return new NuiUserConsentListViewItemBinding(rootView, rootView.findViewById(R.id.subTitleView),
        rootView.findViewById(R.id.tvDescription), rootView.findViewById(R.id.switchUserAgreement),
        rootView.findViewById(R.id.tvExternalLink));
  }
}
