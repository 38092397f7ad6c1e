package com.callalin.npaccount.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.model.NUIError;

import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationBindingAdapterKt;
import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel;

/**
 * The binding of nui_arena_account_email_verification_view: the code field reports its text to the view model, the
 * verify button is enabled while the view model can verify, and the error line shows the view model's error message
 * (hidden when it has none).
 */
public class NuiArenaAccountEmailVerificationViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final EditText codeEditText;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final Button resendBtn;

  @NonNull
  public final Button verifyBtn;

  @NonNull
  public final TextView cancelClickableTextView;

  @Nullable
  private NUIArenaAccountEmailVerificationViewModel viewModel;

  protected NuiArenaAccountEmailVerificationViewBinding(@NonNull View root, @NonNull TextView descriptionTextView,
      @NonNull EditText codeEditText, @NonNull TextView errorTextView, @NonNull Button resendBtn,
      @NonNull Button verifyBtn, @NonNull TextView cancelClickableTextView) {
    super(null, root, 2);
    this.descriptionTextView = descriptionTextView;
    this.codeEditText = codeEditText;
    this.errorTextView = errorTextView;
    this.resendBtn = resendBtn;
    this.verifyBtn = verifyBtn;
    this.cancelClickableTextView = cancelClickableTextView;
    codeEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        NUIArenaAccountEmailVerificationViewModel model = viewModel;
        if (model != null) {
          model.getCodeTextChangeListener().onTextViewChanged(s);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Nullable
  public NUIArenaAccountEmailVerificationViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUIArenaAccountEmailVerificationViewModel viewModel) {
    this.viewModel = viewModel;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    NUIArenaAccountEmailVerificationViewModel model = viewModel;
    ObservableBoolean canVerify = model == null ? null : model.getCanVerify();
    ObservableField<NUIError> error = model == null ? null : model.getError();
    updateRegistration(0, canVerify);
    updateRegistration(1, error);

    verifyBtn.setEnabled(canVerify != null && canVerify.get());
    NUIError currentError = error == null ? null : error.get();
    NUIArenaAccountMigrationBindingAdapterKt.setErrorMessage(errorTextView,
        currentError == null ? null : currentError.getMessage(), true);
  }

  @NonNull
  public static NuiArenaAccountEmailVerificationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_arena_account_email_verification_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiArenaAccountEmailVerificationViewBinding bind(@NonNull View rootView) {
    return new NuiArenaAccountEmailVerificationViewBinding(rootView, rootView.findViewById(R.id.descriptionTextView),
        rootView.findViewById(R.id.codeEditText), rootView.findViewById(R.id.errorTextView),
        rootView.findViewById(R.id.resendBtn), rootView.findViewById(R.id.verifyBtn),
        rootView.findViewById(R.id.cancelClickableTextView));
  }
}
