package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationCompletionViewModel;

/**
 * The binding of nui_arena_account_migration_completion_view: the Arena account's e-mail, and the description of
 * what moved to it (the previous provider and its e-mail).
 */
public class NuiArenaAccountMigrationCompletionViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView arenaAccountEmailTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final Button confirmBtn;

  @Nullable
  private NUIArenaAccountMigrationCompletionViewModel viewModel;

  protected NuiArenaAccountMigrationCompletionViewBinding(@NonNull View root,
      @NonNull TextView arenaAccountEmailTextView, @NonNull TextView descriptionTextView,
      @NonNull Button confirmBtn) {
    super(null, root, 3);
    this.arenaAccountEmailTextView = arenaAccountEmailTextView;
    this.descriptionTextView = descriptionTextView;
    this.confirmBtn = confirmBtn;
  }

  @Nullable
  public NUIArenaAccountMigrationCompletionViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUIArenaAccountMigrationCompletionViewModel viewModel) {
    this.viewModel = viewModel;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    NUIArenaAccountMigrationCompletionViewModel model = viewModel;
    ObservableField<String> arenaAccountEmail = model == null ? null : model.getArenaAccountEmail();
    ObservableField<String> tpaEmail = model == null ? null : model.getTpaEmail();
    ObservableInt tpaProviderCode = model == null ? null : model.getTpaProviderCode();
    updateRegistration(0, arenaAccountEmail);
    updateRegistration(1, tpaEmail);
    updateRegistration(2, tpaProviderCode);

    arenaAccountEmailTextView.setText(arenaAccountEmail == null ? null : arenaAccountEmail.get());
    NUIArenaAccountMigrationBindingAdapterKt.setArenaAccountMigrationCompletionDescription(descriptionTextView,
        tpaProviderCode == null ? 0 : tpaProviderCode.get(), tpaEmail == null ? null : tpaEmail.get());
  }

  @NonNull
  public static NuiArenaAccountMigrationCompletionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_arena_account_migration_completion_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiArenaAccountMigrationCompletionViewBinding bind(@NonNull View rootView) {
    return new NuiArenaAccountMigrationCompletionViewBinding(rootView,
        rootView.findViewById(R.id.arenaAccountEmailTextView), rootView.findViewById(R.id.descriptionTextView),
        rootView.findViewById(R.id.confirmBtn));
  }
}
