package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountMigrationNoticeViewModel;

/**
 * The binding of nui_arena_account_migration_notice_view: the view model's notice info, once loaded, gives the
 * description (the provider and e-mail of the account that moves) and the previous account's last access date.
 */
public class NuiArenaAccountMigrationNoticeViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView lastAccessDateTextView;

  @NonNull
  public final TextView migrationGuideLinkTextView;

  @NonNull
  public final Button createBtn;

  @Nullable
  private NUIArenaAccountMigrationNoticeViewModel viewModel;

  protected NuiArenaAccountMigrationNoticeViewBinding(@NonNull View root, @NonNull TextView titleTextView,
      @NonNull TextView descriptionTextView, @NonNull TextView lastAccessDateTextView,
      @NonNull TextView migrationGuideLinkTextView, @NonNull Button createBtn) {
    super(null, root, 1);
    this.titleTextView = titleTextView;
    this.descriptionTextView = descriptionTextView;
    this.lastAccessDateTextView = lastAccessDateTextView;
    this.migrationGuideLinkTextView = migrationGuideLinkTextView;
    this.createBtn = createBtn;
  }

  @Nullable
  public NUIArenaAccountMigrationNoticeViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUIArenaAccountMigrationNoticeViewModel viewModel) {
    this.viewModel = viewModel;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    ObservableField<NUIMigrationNoticeInfo> noticeInfo = viewModel == null ? null : viewModel.getMigrationNoticeInfo();
    updateRegistration(0, noticeInfo);
    NUIMigrationNoticeInfo info = noticeInfo == null ? null : noticeInfo.get();
    if (info != null) {
      NUIArenaAccountMigrationBindingAdapterKt.setArenaAccountMigrationNoticeDescription(descriptionTextView,
          info.getCurrentUser().getProviderCode(), info.getCurrentUser().getEmail());
      NUIArenaAccountMigrationBindingAdapterKt.setLastAccessDate(lastAccessDateTextView,
          info.getPrevUser().getLastAccessDate());
    }
  }

  @NonNull
  public static NuiArenaAccountMigrationNoticeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_arena_account_migration_notice_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiArenaAccountMigrationNoticeViewBinding bind(@NonNull View rootView) {
    return new NuiArenaAccountMigrationNoticeViewBinding(rootView, rootView.findViewById(R.id.titleTextView),
        rootView.findViewById(R.id.descriptionTextView), rootView.findViewById(R.id.lastAccessDateTextView),
        rootView.findViewById(R.id.migrationGuideLinkTextView), rootView.findViewById(R.id.createBtn));
  }
}
