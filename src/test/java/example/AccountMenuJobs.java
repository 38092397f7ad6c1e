package example;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.google.android.gms.games.StandInPlayGames;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.listener.NPListener;
import standin.TermsPaths;

/** The account menu in the example game. */
public final class AccountMenuJobs {
    private AccountMenuJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("accountMenu", AccountMenuJobs::accountMenu);
    }

    /**
     * A guest signs in (the service offers Guest, Google, Facebook and Play Games; the device's user is on Play
     * Games) and the game opens the account menu through NPAccount.showAccountMenu. Each input step presses a
     * control of the top screen by id name or text ('_' stands for a space in a text), or is "back" (the back key).
     * Leading options: "terms" (the service lists a required term the guest has not agreed, so that a link asks for
     * it), "other" (the Play Games user already has its own account, so choosing it changes the account),
     * "mimetor" (the service runs in the Mimetor environment). The top screen is saved as target/accountMenu-<n>.png when the menu opens and after each step. Answers the
     * screens, the menu's answer and the session. For example:
     * ./example.sh accountMenu account_menu_etc_link_account_btn Play_Games OK  (links Play Games to the guest)
     * ./example.sh accountMenu terms account_menu_etc_link_account_btn Play_Games back OK  (the link is undone)
     * ./example.sh accountMenu other account_menu_etc_link_account_btn Play_Games OK  (changes to that account)
     * ./example.sh accountMenu account_menu_sign_out_btn
     */
    public static Map<String, Object> accountMenu(ExampleHost host, String... in) {
        StandInPlayGames.reset();
        JsonArray types = new JsonArray();
        for (String type : new String[] {"1", "4", "5", "15"}) types.add(type);
        host.server.serviceInfo().add("useMemberships", types);
        int first = 0;
        List<String> options = List.of("terms", "mimetor", "other");
        while (first < in.length && options.contains(in[first])) first++;
        List<String> chosen = List.of(in).subList(0, first);
        if (chosen.contains("mimetor")) host.server.serviceInfo().addProperty("useMimetor", 1);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        if (chosen.contains("other")) {
            // the device's Play Games user already has an account of its own
            ExampleHost.<NXToyResult>await(done -> NPAccount.getInstance().loginWithType(
                    NXToyLoginType.LoginTypeGameCenter.getValue(), (NPListener) done::accept));
            NXToySessionManager.getInstance().onUpdateUser(null);
        }
        ToyLoginResult guest = host.signIn();
        if (chosen.contains("terms")) TermsPaths.of(host.server).addTerm(1, "Terms of Service", false, false, 0);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("guest", guest.result.guid);
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPAccount.getInstance().showAccountMenu(answer::set);
        AccountScreens.settle();
        List<Map<String, Object>> screens = new ArrayList<>();
        screens.add(screen(host, "open", 0));
        for (int i = first; i < in.length; i++) {
            Dialog top = AccountScreens.topDialog();
            String step = in[i];
            String done;
            if (top == null) {
                done = "no screen for " + step;
            } else if (step.equals("back")) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                done = step;
            } else {
                View root = top.getWindow().getDecorView();
                done = WebJobs.press(root, step);
                if (done.startsWith("no control")) done = WebJobs.press(root, step.replace('_', ' '));
            }
            AccountScreens.settle();
            screens.add(screen(host, done, screens.size()));
        }
        out.put("screens", screens);
        NXToyResult result = answer.get();
        Map<String, Object> menuAnswer = new LinkedHashMap<>();
        if (result != null) {
            menuAnswer.put("errorCode", result.errorCode);
            menuAnswer.put("errorText", result.errorText);
            if (result instanceof ToyLoginResult && ((ToyLoginResult) result).result != null) {
                menuAnswer.put("loginResultType", ((ToyLoginResult) result).result.loginResultType);
                menuAnswer.put("guid", ((ToyLoginResult) result).result.guid);
            }
        }
        out.put("answer", result == null ? "(none yet)" : menuAnswer);
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        out.put("session", session == null ? "(signed out)" : "guid " + session.getUserId() + ", login type " + session.getType());
        return out;
    }

    /** The top screen: its name (for the menu, its state's view), its texts and its PNG. */
    private static Map<String, Object> screen(ExampleHost host, String step, int n) {
        Map<String, Object> screen = new LinkedHashMap<>();
        screen.put("step", step);
        Dialog top = AccountScreens.topDialog();
        String name = AccountScreens.screenName(host.activity, top);
        View menuView = top == null ? null : menuView(top.getWindow().getDecorView());
        screen.put("screen", menuView == null ? name : name + "/" + menuView.getClass().getSimpleName());
        if (top != null) {
            List<String> texts = new ArrayList<>();
            LoginScreens.texts(top.getWindow().getDecorView()).forEach(text -> {
                if (text.getText().length() > 0) texts.add(text.getText().toString());
            });
            screen.put("texts", texts);
            screen.put("png", PolicyJobs.savePng(top.getWindow().getDecorView(), "accountMenu-" + n));
        }
        return screen;
    }

    /** The account menu state's view under view (NUIAccountMenu...View), or null. */
    private static View menuView(View view) {
        if (view.getClass().getSimpleName().startsWith("NUIAccountMenu")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
