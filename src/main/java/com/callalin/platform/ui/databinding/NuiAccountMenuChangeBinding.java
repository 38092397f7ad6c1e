package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;

/**
 * The data binding of nui_account_menu_change: its root is the account menu's change-account view,
 * which its state fills; the layout binds no variables.
 */
public class NuiAccountMenuChangeBinding extends ViewDataBinding {

  protected NuiAccountMenuChangeBinding(@NonNull View root) {
    super(null, root, 0);
  }

  @NonNull
  public static NuiAccountMenuChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_account_menu_change, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiAccountMenuChangeBinding bind(@NonNull View view) {
    return new NuiAccountMenuChangeBinding(view);
  }

  @Override
  protected void executeBindings() {
  }
}
