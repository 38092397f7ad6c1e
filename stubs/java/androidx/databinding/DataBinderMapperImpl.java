// Stand-in for the mapper that an app's build generates from its data-binding layouts (androidx.databinding.DataBinderMapperImpl):
// the binding of each layout of the SDK that has one.
package androidx.databinding;

import android.view.View;

class DataBinderMapperImpl {

    ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == com.callalin.platform.ui.R.layout.nui_account_menu_initial) return com.callalin.platform.ui.databinding.NuiAccountMenuInitialBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_account_menu_change) return com.callalin.platform.ui.databinding.NuiAccountMenuChangeBinding.bind(view);
        return null;
    }
}
