package example;

import android.app.DialogFragment;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

/** The login history of the example game's device, opened with the login selector's history button. */
public final class HistoryJobs {
    private HistoryJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("loginHistory", HistoryJobs::loginHistory);
    }

    /**
     * Input: "kept" first signs in a guest, keeps the account on the device (NPInAppAccount) and signs out keeping
     * it; "agree" or "cancel" then presses that button of the dialog's notice. Opens the selector through NPAccount,
     * presses its history button, saves target/loginHistory.png (target/loginHistory-agree.png after Agree) and
     * answers the texts the dialog shows.
     */
    static Object loginHistory(ExampleHost host, String[] in) {
        List<String> input = Arrays.asList(in);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        if (input.contains("kept")) {
            host.signIn();
            NPInAppAccount.getInstance().saveInAppAccountCache();
            NPInAppAccount.getInstance().clearCurrentUser();
        }

        DialogFragment history = openFromSelector(host);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dialog", history.getClass().getSimpleName());
        answer.put("png", LoginScreens.savePng(history.getDialog(), "loginHistory").getPath());
        answer.put("texts", texts(history));
        for (String press : new String[] {"agree", "cancel"}) {
            if (!input.contains(press)) continue;
            LoginScreens.press(history.getDialog().getWindow().getDecorView(), press);
            boolean showing = history.getDialog() != null && history.getDialog().isShowing();
            answer.put("after " + press, showing ? texts(history) : "closed");
            if (showing) answer.put("png " + press, LoginScreens.savePng(history.getDialog(), "loginHistory-" + press).getPath());
        }
        return answer;
    }

    /** Shows the login selector through NPAccount, presses its history button and returns the dialog it opened. */
    public static DialogFragment openFromSelector(ExampleHost host) {
        NUILoginSelectDialog selector = LoginScreens.showLoginSelector(host, new AtomicReference<NXToyResult>());
        selector.getDialog().findViewById(R.id.btnLoginHistory).performClick();
        LoginScreens.idle();
        return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("NPDialogBase");
    }

    /** The texts the dialog shows, in order. */
    public static List<String> texts(DialogFragment dialog) {
        List<String> shown = new ArrayList<>();
        for (TextView view : LoginScreens.texts(dialog.getDialog().getWindow().getDecorView())) shown.add(view.getText().toString());
        return shown;
    }
}
