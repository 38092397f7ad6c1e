// Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime (not served): the base of a layout's
// data binding. The binding class applies its variables to the views in executeBindings(); a change of an observable
// it registered, or requestRebind(), runs that again on the view's next turn of the main loop.
package androidx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
    private final View root;
    private final Observable[] observed;
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            requestRebind();
        }
    };
    private boolean pendingRebind;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new Observable[localFieldCount];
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
        Observable old = observed[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(onChange);
        }
        observed[localFieldId] = observable;
        if (observable != null) {
            observable.addOnPropertyChangedCallback(onChange);
        }
        return true;
    }
}
