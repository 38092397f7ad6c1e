package example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;
import com.google.gson.JsonArray;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationDialog;
import standin.MigrationPaths;

import static org.robolectric.Shadows.shadowOf;

/** The move of a legacy account to an Arena account, from the login selector of the example game. */
public final class MigrationJobs {
    private MigrationJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // arenaMigration [<e-mail> [<password> [<code typed> | mailed]]]: the player's guest account has to move to
        // Arena; the selector's Guest button leads to the move (notice, sign-up or link, e-mail code, completion), then
        // the selector signs in with Arena. Saves target/arenaMigration-<step>.png.
        jobs.put("arenaMigration", (host, in) -> arenaMigration(host, in.length > 0 ? in[0] : "player@example.com",
                in.length > 1 ? in[1] : "secret123", in.length > 2 ? in[2] : "mailed"));
    }

    /**
     * A guest account that the server marks as one that must move to Arena (made now, on a new device id), the player
     * at the selector and at each screen of the move: answers what each screen showed, where the move stopped (when a
     * screen stayed with an error: its error line, and the selector's popup after the move's dialog was closed), and
     * the selector's answer with the session it left.
     */
    public static Map<String, Object> arenaMigration(ExampleHost host, String email, String password, String typedCode) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonArray types = new JsonArray();
        types.add("1");
        types.add("12");
        host.server.serviceInfo().add("useMemberships", types);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));

        // the player's old account: a guest of this device, which the server now moves to Arena
        NXToyCommonPreferenceController.getInstance().deleteUUID();
        ToyLoginResult old = host.signIn();
        MigrationPaths.of(host.server).mustMoveToArena(old.result.npSN);
        NXToySessionManager.getInstance().onUpdateUser(null);
        out.put("legacyGuid", old.result.guid);

        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NUILoginSelectDialog selector = LoginScreens.showLoginSelector(host, answer);
        AccountScreens.press(selector.getDialog().getWindow().getDecorView(), "Guest");

        // notice
        WebJobs.waitFor(() -> migrationDialog(host) != null && shown(host, R.id.createBtn)
                && !text(host, R.id.descriptionTextView).isEmpty() || answer.get() != null);
        DialogFragment dialog = migrationDialog(host);
        if (dialog == null) {
            out.put("stoppedAt", "selector");
            return finish(host, out, answer);
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        out.put("notice", text(host, R.id.descriptionTextView));
        out.put("lastPlayed", text(host, R.id.lastAccessDateTextView));
        out.put("noticePng", WebJobs.savePng(root, "arenaMigration-1-notice"));
        click(host, R.id.createBtn);

        // sign-up (or the e-mail and password of an Arena account to link)
        WebJobs.waitFor(() -> shown(host, R.id.emailComponent));
        ((EditText) root.findViewById(R.id.emailComponent).findViewById(R.id.inputEditText)).setText(email);
        ((EditText) root.findViewById(R.id.passwordComponent).findViewById(R.id.inputEditText)).setText(password);
        WebJobs.idle();
        out.put("signUpPng", WebJobs.savePng(root, "arenaMigration-2-signup"));
        click(host, R.id.createBtn);
        WebJobs.waitFor(() -> shown(host, R.id.codeEditText) || shown(host, R.id.confirmBtn)
                || !text(host, R.id.errorTextView).isEmpty());
        if (shown(host, R.id.codeEditText)) {
            // the e-mail code: the one this machine's mail box got, or what the input says
            String mailed = MigrationPaths.of(host.server).mailedCode(email);
            ((EditText) root.findViewById(R.id.codeEditText)).setText("mailed".equals(typedCode) ? mailed : typedCode);
            WebJobs.idle();
            out.put("codePng", WebJobs.savePng(root, "arenaMigration-3-code"));
            click(host, R.id.verifyBtn);
            WebJobs.waitFor(() -> shown(host, R.id.confirmBtn) || !text(host, R.id.errorTextView).isEmpty());
        }
        if (!shown(host, R.id.confirmBtn)) {
            out.put("stoppedAt", shown(host, R.id.codeEditText) ? "code" : "signUp");
            out.put("error", text(host, R.id.errorTextView));
            out.put("errorPng", WebJobs.savePng(root, "arenaMigration-error"));
            // the player gives up: the move's dialog closes and the selector shows why
            click(host, com.callalin.platform.ui.R.id.closeBtn);
            WebJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            Dialog popup = ShadowDialog.getLatestDialog();
            if (popup instanceof AlertDialog && popup.isShowing()) {
                out.put("popup", ((TextView) popup.findViewById(com.callalin.platform.ui.R.id.alertMessage)).getText().toString());
                popup.findViewById(com.callalin.platform.ui.R.id.positiveButton).performClick();
            }
            // and backs out of the selector
            Dialog window = selector.getDialog();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return finish(host, out, answer);
        }

        // completion
        out.put("completion", text(host, R.id.arenaAccountEmailTextView) + "\n" + text(host, R.id.descriptionTextView));
        out.put("completionPng", WebJobs.savePng(root, "arenaMigration-4-done"));
        click(host, R.id.confirmBtn);

        // the selector signs in with Arena: the player gives the Arena account's e-mail and password
        out.put("arenaForm", ProvidersJobs.playArenaForm(host, email + " " + password));
        return finish(host, out, answer);
    }

    private static Map<String, Object> finish(ExampleHost host, Map<String, Object> out, AtomicReference<NXToyResult> answer) {
        WebJobs.waitFor(() -> answer.get() != null);
        out.put("login", answer.get());
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        out.put("sessionGuid", session == null ? null : session.getUserId());
        out.put("sessionType", session == null ? null : session.getType());
        return out;
    }

    static DialogFragment migrationDialog(ExampleHost host) {
        return WebJobs.shownDialog(host.activity, "NUIArenaAccountMigrationDialog");
    }

    private static View view(ExampleHost host, int id) {
        DialogFragment dialog = migrationDialog(host);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView().findViewById(id);
    }

    private static boolean shown(ExampleHost host, int id) {
        View view = view(host, id);
        return view != null && view.isShown();
    }

    private static String text(ExampleHost host, int id) {
        View view = view(host, id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /** Presses the control of the move's dialog (after the 600 ms in which the SDK's buttons swallow a second click). */
    private static void click(ExampleHost host, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = view(host, id);
        if (view == null) throw new IllegalStateException("no control " + id + " in " + NUIArenaAccountMigrationDialog.TAG);
        view.performClick();
        WebJobs.idle();
    }
}
