package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsAgreementViewModel;

/**
 * The binding of nui_rich_content_terms_agreement_view: the header, the description lines, the list of terms and the two buttons.
 */
public final class NuiRichContentTermsAgreementViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NuiTopAppBarDataBinding headerView;

  @NonNull
  public final LinearLayout termsVisibleLayout;

  @NonNull
  public final RecyclerView headerRecyclerView;

  @NonNull
  public final RecyclerView termsRecyclerView;

  @NonNull
  public final Button outlinedButton;

  @NonNull
  public final Button filledButton;

  @Nullable
  private NUITermsAgreementViewModel viewModel;

  private NuiRichContentTermsAgreementViewBinding(@NonNull View rootView, @NonNull NuiTopAppBarDataBinding headerView,
      @NonNull LinearLayout termsVisibleLayout, @NonNull RecyclerView headerRecyclerView,
      @NonNull RecyclerView termsRecyclerView,
      @NonNull Button outlinedButton, @NonNull Button filledButton) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.termsVisibleLayout = termsVisibleLayout;
    this.headerRecyclerView = headerRecyclerView;
    this.termsRecyclerView = termsRecyclerView;
    this.outlinedButton = outlinedButton;
    this.filledButton = filledButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public NUITermsAgreementViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUITermsAgreementViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @NonNull
  public static NuiRichContentTermsAgreementViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_rich_content_terms_agreement_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiRichContentTermsAgreementViewBinding bind(@NonNull View rootView) {
    return new NuiRichContentTermsAgreementViewBinding(rootView,
        NuiTopAppBarDataBinding.bind(rootView.findViewById(R.id.headerView)),
        rootView.findViewById(R.id.termsVisibleLayout), rootView.findViewById(R.id.headerRecyclerView),
        rootView.findViewById(R.id.termsRecyclerView),
        rootView.findViewById(R.id.outlinedButton), rootView.findViewById(R.id.filledButton));
  }
}
