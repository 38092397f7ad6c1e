package example;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.platform.ui.common.NUIProgressBar;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kr.co.callalin.mdev.android.view.NXInputEditView;

/**
 * The account screens in the example game: finds the dialog on top, types into its fields and presses its views by
 * id name or text, and runs a script of such steps ("type id=text", "press id-or-text", "back").
 */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** The newest dialog fragment of the activity that is showing, or null. */
    public static DialogFragment top(Activity activity) {
        DialogFragment top = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) top = (DialogFragment) fragment;
            }
        }
        return top;
    }

    public static View root(DialogFragment fragment) {
        return fragment.getDialog().getWindow().getDecorView();
    }

    /** The newest showing dialog that is no progress spinner (a screen's or an alert's), or null. */
    public static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && !isSpinner(dialog)) top = dialog;
        }
        return top;
    }

    private static boolean isSpinner(Dialog dialog) {
        View content = dialog.getWindow().findViewById(android.R.id.content);
        return content instanceof ViewGroup && ((ViewGroup) content).getChildCount() == 1
                && ((ViewGroup) content).getChildAt(0) instanceof NUIProgressBar;
    }

    /** The first web view under view, or null. */
    public static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = webView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The name of the screen a dialog shows: its fragment's class, else its own. */
    public static String screenName(Activity activity, Dialog dialog) {
        if (dialog == null) return "(none)";
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) {
                return fragment.getClass().getSimpleName();
            }
        }
        return dialog.getClass().getSimpleName();
    }

    /** The shown view under root whose id is named name, or else whose text is text (ignoring case); null if none. */
    public static View find(View root, String name) {
        View byText = null;
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (name.equals(idName(view))) return view;
            if (byText == null && view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)) {
                byText = view;
            }
        }
        return byText;
    }

    /** The id names and texts of the shown views under root, for messages. */
    static List<String> names(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> names = new ArrayList<>();
        for (View view : views) {
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (id != null || !text.isEmpty()) names.add((id == null ? "" : id) + (text.isEmpty() ? "" : "'" + text + "'"));
        }
        if (ShadowToast.getTextOfLatestToast() != null) names.add("toast: " + ShadowToast.getTextOfLatestToast());
        return names;
    }

    static String idName(View view) {
        if (view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static void collect(View view, List<View> list) {
        if (view.getVisibility() != View.VISIBLE) return;
        list.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), list);
        }
    }

    /** Types the text into the field named by its id (an NXInputEditView or an EditText). */
    public static void type(View root, String idName, String text) {
        View view = find(root, idName);
        if (view instanceof NXInputEditView) ((NXInputEditView) view).setText(text);
        else if (view instanceof EditText) ((EditText) view).setText(text);
        else throw new IllegalArgumentException("no field " + idName + " on " + names(root));
        WebJobs.idle();
    }

    /** Presses the view named by its id or its text; runs the main looper until the SDK's requests answered. */
    public static void press(View root, String name) {
        View view = find(root, name);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on " + names(root));
        if (!view.isEnabled()) throw new IllegalStateException(name + " is disabled");
        // the screens swallow a click that comes soon after the one before it (NUIClickListener)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /**
     * Runs the main looper until no progress spinner shows (a request to the stand-in answered) and a little more,
     * so that the next screen shows; at most 20 s.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quiet = start;
        while (System.currentTimeMillis() - quiet < 400 && System.currentTimeMillis() - start < 20000) {
            if (busy()) quiet = System.currentTimeMillis();
            WebJobs.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a progress spinner (NUIProgressBar) shows in some dialog. */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && hasSpinner(dialog.getWindow().getDecorView())) return true;
        }
        return false;
    }

    private static boolean hasSpinner(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof NUIProgressBar) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (hasSpinner(group.getChildAt(i))) return true;
        }
        return false;
    }

    /** The texts shown on the dialog. */
    public static List<String> texts(DialogFragment fragment) {
        return texts(fragment.getDialog());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The non-empty texts of the shown views under root, in order. */
    public static List<String> texts(View root) {
        List<String> shown = new ArrayList<>();
        for (TextView view : LoginScreens.texts(root)) {
            String text = view.getText().toString();
            if (!text.isEmpty()) shown.add(text);
        }
        return shown;
    }

    /**
     * Runs the steps of the input on the dialog on top at each step: "type <id>=<text>", "press <id or text>",
     * "back" (the device's back key), "png" (saves target/<name>-<step>.png). Returns for each step the screen it ended on; then the top screen's texts,
     * its PNG (target/<name>.png), the latest toast, and the answer if one came.
     */
    public static Map<String, Object> run(ExampleHost host, String name, String[] steps, Supplier<Object> answer) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<String> screens = new ArrayList<>();
        settle();
        try {
            for (int i = 0; i < steps.length; i++) {
                Dialog top = topDialog();
                if (top == null) throw new IllegalStateException("no screen is showing for step " + steps[i]);
                View root = top.getWindow().getDecorView();
                if (steps[i].equals("type") && i + 1 < steps.length) {
                    String[] field = steps[++i].split("=", 2);
                    type(root, field[0], field.length > 1 ? field[1] : "");
                } else if (steps[i].equals("press") && i + 1 < steps.length) {
                    press(root, steps[++i]);
                } else if (steps[i].equals("png")) {
                    PolicyJobs.savePng(top.getWindow().getDecorView(), name + "-" + (i + 1));
                } else if (steps[i].equals("back")) {
                    DialogFragment fragment = top(host.activity);
                    if (fragment != null && fragment.getDialog() == top) ((com.callalin.platform.ui.base.NUIDialogBase) fragment).onBackPressed();
                    else top.onBackPressed();
                    settle();
                } else {
                    throw new IllegalArgumentException("unknown step " + steps[i]);
                }
                screens.add(steps[i] + " -> " + screenName(host.activity, topDialog()));
            }
        } catch (RuntimeException e) {
            screens.add("stopped: " + e.getMessage());
        }
        out.put("steps", screens);
        Dialog top = topDialog();
        if (top != null) {
            out.put("screen", screenName(host.activity, top));
            out.put("texts", texts(top));
            out.put("png", PolicyJobs.savePng(top.getWindow().getDecorView(), name));
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.put("toast", ShadowToast.getTextOfLatestToast());
        Object result = answer.get();
        if (result != null) out.put("result", result);
        return out;
    }
}
