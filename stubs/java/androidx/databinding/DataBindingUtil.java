// Stand-in for androidx.databinding.DataBindingUtil of the data-binding runtime (not served): inflates a layout and
// hands back its data binding, which the app's mapper (DataBinderMapperImpl) finds by the layout's id.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class DataBindingUtil {
    private static final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /** The binding of the inflated layout, or null when the layout has none. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return (T) mapper.getDataBinder(root, layoutId);
    }
}
