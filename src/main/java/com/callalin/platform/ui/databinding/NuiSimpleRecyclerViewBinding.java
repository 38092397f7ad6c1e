package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The views of layout nui_simple_recycler_view: the title bar and the list.
 */
public final class NuiSimpleRecyclerViewBinding implements ViewBinding {
    @NonNull private final View root;
    @NonNull public final RelativeLayout topContainer;
    @NonNull public final RecyclerView simpleListView;

    private NuiSimpleRecyclerViewBinding(@NonNull View root, @NonNull RelativeLayout topContainer,
                                         @NonNull RecyclerView simpleListView) {
        this.root = root;
        this.topContainer = topContainer;
        this.simpleListView = simpleListView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiSimpleRecyclerViewBinding bind(@NonNull View rootView) {
        return new NuiSimpleRecyclerViewBinding(rootView, rootView.findViewById(R.id.topContainer),
                rootView.findViewById(R.id.simpleListView));
    }
}
