package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.databinding.NuiCommonInputTextViewBinding;
import com.callalin.platform.ui.model.NUIError;

import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaSignUpViewModel;

/**
 * The binding of nui_arena_account_sign_up_view: the e-mail and password fields report their text to the view
 * model, the create button is enabled while the view model can request, and the error line shows the view model's
 * error message (hidden when it has none).
 */
public class NuiArenaAccountSignUpViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView subTitleTextView;

  @NonNull
  public final NuiCommonInputTextViewBinding emailComponent;

  @NonNull
  public final NuiCommonInputTextViewBinding passwordComponent;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView termsNoticeTextView;

  @NonNull
  public final Button createBtn;

  @Nullable
  private NUIArenaSignUpViewModel viewModel;

  protected NuiArenaAccountSignUpViewBinding(@NonNull View root, @NonNull TextView titleTextView,
      @NonNull TextView subTitleTextView, @NonNull NuiCommonInputTextViewBinding emailComponent,
      @NonNull NuiCommonInputTextViewBinding passwordComponent, @NonNull TextView errorTextView,
      @NonNull TextView termsNoticeTextView, @NonNull Button createBtn) {
    super(null, root, 2);
    this.titleTextView = titleTextView;
    this.subTitleTextView = subTitleTextView;
    this.emailComponent = emailComponent;
    this.passwordComponent = passwordComponent;
    this.errorTextView = errorTextView;
    this.termsNoticeTextView = termsNoticeTextView;
    this.createBtn = createBtn;
  }

  @Nullable
  public NUIArenaSignUpViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUIArenaSignUpViewModel viewModel) {
    this.viewModel = viewModel;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    NUIArenaSignUpViewModel model = viewModel;
    ObservableBoolean canRequest = model == null ? null : model.getCanRequest();
    ObservableField<NUIError> error = model == null ? null : model.getError();
    updateRegistration(0, canRequest);
    updateRegistration(1, error);

    emailComponent.setTextChangeListener(model == null ? null : model.getEmailTextChangeListener());
    passwordComponent.setTextChangeListener(model == null ? null : model.getPasswordTextChangeListener());
    createBtn.setEnabled(canRequest != null && canRequest.get());
    NUIError currentError = error == null ? null : error.get();
    NUIArenaAccountMigrationBindingAdapterKt.setErrorMessage(errorTextView,
        currentError == null ? null : currentError.getMessage(), true);
  }

  @NonNull
  public static NuiArenaAccountSignUpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_arena_account_sign_up_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiArenaAccountSignUpViewBinding bind(@NonNull View rootView) {
    return new NuiArenaAccountSignUpViewBinding(rootView, rootView.findViewById(R.id.titleTextView),
        rootView.findViewById(R.id.subTitleTextView),
        NuiCommonInputTextViewBinding.bind(rootView.findViewById(R.id.emailComponent)),
        NuiCommonInputTextViewBinding.bind(rootView.findViewById(R.id.passwordComponent)),
        rootView.findViewById(R.id.errorTextView), rootView.findViewById(R.id.termsNoticeTextView),
        rootView.findViewById(R.id.createBtn));
  }
}
