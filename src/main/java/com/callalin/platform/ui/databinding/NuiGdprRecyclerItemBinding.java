package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem;

import kotlin.Unit;

/**
 * The binding of nui_gdpr_recycler_item: a term's check box and text, kept in step with its
 * NUIObservableTermsItem both ways (a tap checks the item; a change of the item redraws the row).
 */
public final class NuiGdprRecyclerItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView description;

  @Nullable
  private NUIObservableTermsItem termsItem;

  private NuiGdprRecyclerItemBinding(@NonNull View rootView, @NonNull CheckBox checkBox,
      @NonNull TextView description) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.description = description;
    checkBox.setOnCheckedChangeListener((button, isChecked) -> {
      if (termsItem != null) {
        termsItem.setChecked(isChecked);
      }
    });
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public NUIObservableTermsItem getTermsItem() {
    return termsItem;
  }

  public void setTermsItem(@Nullable NUIObservableTermsItem item) {
    // A recycled row stops following the item it showed before.
    if (termsItem != null && termsItem != item) {
      termsItem.setPropertyChanged(null);
    }
    termsItem = item;
    if (item == null) {
      return;
    }
    item.setPropertyChanged(changed -> {
      show(changed);
      return Unit.INSTANCE;
    });
    show(item);
  }

  private void show(@NonNull NUIObservableTermsItem item) {
    checkBox.setChecked(item.getChecked());
    checkBox.setEnabled(item.getEnabled());
    description.setEnabled(item.getEnabled());
    description.setText(item.getDescription());
  }

  @NonNull
  public static NuiGdprRecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_gdpr_recycler_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiGdprRecyclerItemBinding bind(@NonNull View rootView) {
    return new NuiGdprRecyclerItemBinding(rootView, rootView.findViewById(R.id.checkBox),
        rootView.findViewById(R.id.description));
  }
}
