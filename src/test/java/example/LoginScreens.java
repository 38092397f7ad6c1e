package example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;

import kr.co.callalin.npaccount.NPAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/** The login selector in the example game: shows it with the service's login types, finds and presses its views. */
public final class LoginScreens {
    private LoginScreens() {
    }

    /**
     * Shows the selector through NPAccount (the SDK's own delegate, with the login types the service info listed:
     * enterToy must have run); answers land in result.
     */
    public static NUILoginSelectDialog showLoginSelector(ExampleHost host, AtomicReference<NXToyResult> result) {
        NPAccount.getInstance().showLoginSelector(result::set);
        WebJobs.idle();
        return (NUILoginSelectDialog) host.activity.getFragmentManager().findFragmentByTag(NUILoginSelectDialog.TAG);
    }

    /** Every view with a text under root that is shown, in order. */
    public static List<TextView> texts(View root) {
        List<TextView> list = new ArrayList<>();
        collect(root, list);
        return list;
    }

    private static void collect(View view, List<TextView> list) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) list.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), list);
        }
    }
}
