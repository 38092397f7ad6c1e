package example;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/** Login and account jobs of the example game. */
final class AuthJobs {
    private AuthJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // input: the login type's name (Guest, Email, ...) or number; Guest without input
        jobs.put("loginWithType", (host, in) -> ExampleHost.<Object>await(done ->
                NPAccount.getInstance().loginWithType(loginType(in.length > 0 ? in[0] : "Guest"), (NPListener) done::accept)));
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
