package example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.platform.ui.base.NUIFragment;
import com.callalin.platform.ui.base.NUINavigationDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of pages on the SDK's NUINavigationDialogBase, as the SDK's multi-page screens are built: page n shows its
 * number and a "Next" button that pushes page n+1. Records why it closed.
 */
public class AccountNavigationScreen extends NUINavigationDialogBase {
    public final List<String> closes = new ArrayList<>();

    @Override
    public NUIFragment onCreateRootFragment(Bundle arguments) {
        return Page.of(1);
    }

    @Override
    public void willCloseDialog(CloseEventSource closeEventSource, android.app.Fragment fragment) {
        closes.add(closeEventSource.name());
    }

    /** One page: its number and a button to the next. */
    public static class Page extends NUIFragment {
        static Page of(int number) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putInt("number", number);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int number = getArguments().getInt("number");
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(40, 40, 40, 40);
            TextView text = new TextView(getActivity());
            text.setText("Page " + number);
            text.setTextColor(0xFF222222);
            layout.addView(text);
            Button next = new Button(getActivity());
            next.setText("Next");
            next.setOnClickListener(v -> getNavigationController().navigate(Page.of(number + 1), true));
            layout.addView(next);
            if (getNavigationController() != null) getNavigationController().setNavigationTitle("Step " + number);
            return layout;
        }
    }
}
