package example;

import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.auth.loginselector.NUILoginSelectDialog;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.listener.NPListener;

/** Login and account jobs of the example game. */
final class AuthJobs {
    private AuthJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // input: the login type's name (Guest, Email, ...) or number; Guest without input
        jobs.put("loginWithType", (host, in) -> ExampleHost.<Object>await(done ->
                NPAccount.getInstance().loginWithType(loginType(in.length > 0 ? in[0] : "Guest"), (NPListener) done::accept)));
        jobs.put("loginSelector", AuthJobs::loginSelector);
        // signs in as a guest first unless the input is "signed-out"
        jobs.put("logout", (host, in) -> {
            if (in.length == 0 || !in[0].equals("signed-out")) host.signIn();
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().logout((NPListener) done::accept));
        });
    }

    /**
     * The login selector with the login types of the stand-in's service info (input: the types to list, default
     * "1 4 5"; then "press <text>" presses a button). Saves target/loginSelector.png before pressing.
     */
    static Object loginSelector(ExampleHost host, String[] in) {
        JsonArray types = new JsonArray();
        int i = 0;
        for (; i < in.length && in[i].matches("\\d+"); i++) types.add(in[i]);
        if (types.size() == 0) for (String type : new String[] {"1", "4", "5"}) types.add(type);
        host.server.serviceInfo().add("useMemberships", types);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));

        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NUILoginSelectDialog dialog = LoginScreens.showLoginSelector(host, result);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("png", PolicyJobs.savePng(dialog.getDialog().getWindow().getDecorView(), "loginSelector"));
        List<String> shown = new ArrayList<>();
        for (TextView view : LoginScreens.texts(dialog.getDialog().getWindow().getDecorView())) shown.add(view.getText().toString());
        answer.put("texts", shown);
        if (i + 1 < in.length && in[i].equals("press")) {
            AccountScreens.press(dialog.getDialog().getWindow().getDecorView(), String.join(" ", Arrays.copyOfRange(in, i + 1, in.length)));
            answer.put("result", ExampleHost.await(result));
        }
        return answer;
    }

    static int loginType(String name) {
        if (name.matches("\\d+")) return Integer.parseInt(name);
        String wanted = name.startsWith("LoginType") ? name : "LoginType" + name;
        for (NXToyLoginType type : NXToyLoginType.values()) {
            if (type.name().equalsIgnoreCase(wanted)) return type.getValue();
        }
        throw new IllegalArgumentException("no login type " + name);
    }
}
