package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of nui_base_plate: the top app bar and the grid of recipes.
 */
public final class NuiBasePlateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NuiTopAppBarDataBinding appBar;

  @NonNull
  public final RecyclerView recipeRecycler;

  private NuiBasePlateBinding(@NonNull View rootView, @NonNull NuiTopAppBarDataBinding appBar,
      @NonNull RecyclerView recipeRecycler) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.recipeRecycler = recipeRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NuiBasePlateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_base_plate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiBasePlateBinding bind(@NonNull View rootView) {
    return new NuiBasePlateBinding(rootView,
        NuiTopAppBarDataBinding.bind(rootView.findViewById(R.id.appBar)),
        rootView.findViewById(R.id.recipeRecycler));
  }
}
