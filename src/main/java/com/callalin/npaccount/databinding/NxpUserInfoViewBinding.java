package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

/**
 * The binding of nxp_user_info_view: the signed-in account (title, login type, name, account code), the close
 * button, and the login history's controls; the layout binds no variables.
 */
public class NxpUserInfoViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView userLoginType;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userNpaCode;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final Button btnDeleteLoginHistory;

  @NonNull
  public final Switch switchLoginHistoryExposure;

  protected NxpUserInfoViewBinding(@NonNull View root) {
    super(null, root, 0);
    this.title = root.findViewById(R.id.title);
    this.userLoginType = root.findViewById(R.id.userLoginType);
    this.userName = root.findViewById(R.id.userName);
    this.userNpaCode = root.findViewById(R.id.userNpaCode);
    this.closeBtn = root.findViewById(R.id.closeBtn);
    this.btnDeleteLoginHistory = root.findViewById(R.id.btnDeleteLoginHistory);
    this.switchLoginHistoryExposure = root.findViewById(R.id.switchLoginHistoryExposure);
  }

  @NonNull
  public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nxp_user_info_view, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NxpUserInfoViewBinding bind(@NonNull View view) {
    return new NxpUserInfoViewBinding(view);
  }

  @Override
  protected void executeBindings() {
  }
}
