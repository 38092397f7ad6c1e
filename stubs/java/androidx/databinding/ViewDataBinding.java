// Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime (not served): the base of a layout's
// data binding. The binding class applies its variables to the views in executeBindings(); a change of an observable
// it registered, or requestRebind(), runs that again on the view's next turn of the main loop.
package androidx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
    private final View root;
    private final Object[] observed;
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            requestRebind();
        }
    };
    private final ObservableList.OnListChangedCallback<ObservableList<?>> onListChange =
            new ObservableList.OnListChangedCallback<ObservableList<?>>() {
        @Override
        public void onChanged(ObservableList<?> sender) {
            requestRebind();
        }

        @Override
        public void onItemRangeChanged(ObservableList<?> sender, int start, int count) {
            requestRebind();
        }

        @Override
        public void onItemRangeInserted(ObservableList<?> sender, int start, int count) {
            requestRebind();
        }

        @Override
        public void onItemRangeMoved(ObservableList<?> sender, int from, int to, int count) {
            requestRebind();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<?> sender, int start, int count) {
            requestRebind();
        }
    };
    private boolean pendingRebind;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new Object[localFieldCount];
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Applies the binding's variables to its views. */
    protected abstract void executeBindings();

    public void executePendingBindings() {
        pendingRebind = false;
        executeBindings();
    }

    protected void requestRebind() {
        if (!pendingRebind) {
            pendingRebind = true;
            root.post(() -> {
                if (pendingRebind) {
                    executePendingBindings();
                }
            });
        }
    }

    /**
     * Observes the observable in the binding's slot localFieldId instead of the one there before; answers whether
     * it was another one.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observed[localFieldId] == observable) {
            return false;
        }
        unregister(localFieldId);
        observed[localFieldId] = observable;
        if (observable != null) {
            observable.addOnPropertyChangedCallback(onChange);
        }
        return true;
    }

    /** The same for an observable list: a change of its items runs the bindings again. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected boolean updateRegistration(int localFieldId, ObservableList list) {
        if (observed[localFieldId] == list) {
            return false;
        }
        unregister(localFieldId);
        observed[localFieldId] = list;
        if (list != null) {
            list.addOnListChangedCallback(onListChange);
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void unregister(int localFieldId) {
        Object old = observed[localFieldId];
        if (old instanceof Observable) {
            ((Observable) old).removeOnPropertyChangedCallback(onChange);
        } else if (old instanceof ObservableList) {
            ((ObservableList) old).removeOnListChangedCallback(onListChange);
        }
    }
}
