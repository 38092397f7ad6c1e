package example;

import android.app.DialogFragment;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;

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
        answer.put("png", PolicyJobs.savePng(history.getDialog().getWindow().getDecorView(), "loginHistory"));
        answer.put("texts", AccountScreens.texts(history));
        for (String press : new String[] {"agree", "cancel"}) {
            if (!input.contains(press)) continue;
            AccountScreens.press(history.getDialog().getWindow().getDecorView(), press);
            boolean showing = history.getDialog() != null && history.getDialog().isShowing();
            answer.put("after " + press, showing ? AccountScreens.texts(history) : "closed");
            if (showing) answer.put("png " + press, PolicyJobs.savePng(history.getDialog().getWindow().getDecorView(), "loginHistory-" + press));
        }
        return answer;
    }

    /** Shows the login selector through NPAccount, presses its history button and returns the dialog it opened. */
    public static DialogFragment openFromSelector(ExampleHost host) {
        NUILoginSelectDialog selector = LoginScreens.showLoginSelector(host, new AtomicReference<NXToyResult>());
        selector.getDialog().findViewById(R.id.btnLoginHistory).performClick();
        WebJobs.idle();
        return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("NPDialogBase");
    }
}
