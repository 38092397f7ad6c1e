package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The views of layout nui_simple_recycler_item: title, description, switch and arrow.
 */
public final class NuiSimpleRecyclerItemBinding implements ViewBinding {
    @NonNull private final View root;
    @NonNull public final TextView title;
    @NonNull public final TextView desc;
    @NonNull public final CompoundButton onOffSwitch;
    @NonNull public final ImageView rightArrowIcon;

    private NuiSimpleRecyclerItemBinding(@NonNull View root, @NonNull TextView title, @NonNull TextView desc,
                                         @NonNull CompoundButton onOffSwitch, @NonNull ImageView rightArrowIcon) {
        this.root = root;
        this.title = title;
        this.desc = desc;
        this.onOffSwitch = onOffSwitch;
        this.rightArrowIcon = rightArrowIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiSimpleRecyclerItemBinding bind(@NonNull View rootView) {
        return new NuiSimpleRecyclerItemBinding(rootView, rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.desc), rootView.findViewById(R.id.onOffSwitch),
                rootView.findViewById(R.id.rightArrowIcon));
    }
}
