package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;

/**
 * The data binding of nui_account_menu_initial: its root is the account menu's initial view, which
 * shows the signed-in account itself; the layout binds no variables.
 */
public class NuiAccountMenuInitialBinding extends ViewDataBinding {
  /** The top bar: back and close buttons and the title. */
  @NonNull
  public final View accountMenuTopContainer;

  protected NuiAccountMenuInitialBinding(@NonNull View root) {
    super(null, root, 0);
    this.accountMenuTopContainer = root.findViewById(R.id.account_menu_top_container);
  }

  @NonNull
  public static NuiAccountMenuInitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_account_menu_initial, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiAccountMenuInitialBinding bind(@NonNull View view) {
    return new NuiAccountMenuInitialBinding(view);
  }

  @Override
  protected void executeBindings() {
  }
}
