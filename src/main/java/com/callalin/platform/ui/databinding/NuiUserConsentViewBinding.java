package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse;
import com.callalin.platform.ui.R;

/**
 * The binding of nui_user_consent_view: the consent popup's title, its text in a scroll view and the agree and
 * disagree buttons, the texts filled from its consent popup result set, the buttons calling its click listener.
 */
public final class NuiUserConsentViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ScrollView scrollViewContents;

  @NonNull
  public final TextView tvContents;

  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @Nullable
  private NXPGetConsentPopupResponse.ResultSet consentPopupResultSet;

  private NuiUserConsentViewBinding(@NonNull View rootView, @NonNull TextView tvTitle,
      @NonNull ScrollView scrollViewContents, @NonNull TextView tvContents, @NonNull Button btnNegative,
      @NonNull Button btnPositive) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.scrollViewContents = scrollViewContents;
    this.tvContents = tvContents;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public NXPGetConsentPopupResponse.ResultSet getConsentPopupResultSet() {
    return consentPopupResultSet;
  }

  public void setConsentPopupResultSet(@Nullable NXPGetConsentPopupResponse.ResultSet resultSet) {
    consentPopupResultSet = resultSet;
    NXPGetConsentPopupResponse.ContentsInfo info = resultSet == null ? null : resultSet.getContents_info();
    tvTitle.setText(info == null || info.getTitle() == null ? "" : info.getTitle());
    tvContents.setText(info == null || info.getContents() == null ? "" : info.getContents());
    btnNegative.setText(info == null || info.getCancel_button_name() == null ? "" : info.getCancel_button_name());
  }

  @Nullable
  private View.OnClickListener onClickListener;

  @Nullable
  public View.OnClickListener getOnClickListener() {
    return onClickListener;
  }

  public void setOnClickListener(@Nullable View.OnClickListener listener) {
    onClickListener = listener;
    btnNegative.setOnClickListener(listener);
    btnPositive.setOnClickListener(listener);
  }

  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_user_consent_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiUserConsentViewBinding bind(@NonNull View rootView) {
    return new NuiUserConsentViewBinding(rootView, rootView.findViewById(R.id.tvTitle),
        rootView.findViewById(R.id.scrollViewContents), rootView.findViewById(R.id.tvContents),
        rootView.findViewById(R.id.btnNegative), rootView.findViewById(R.id.btnPositive));
  }
}
