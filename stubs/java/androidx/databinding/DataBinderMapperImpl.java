// Stand-in for the mapper that an app's build generates from its data-binding layouts (androidx.databinding.DataBinderMapperImpl):
// the binding of each layout of the SDK that has one.
package androidx.databinding;

import android.view.View;

class DataBinderMapperImpl {

    ViewDataBinding getDataBinder(View view, int layoutId) {
        return null;
    }
}
