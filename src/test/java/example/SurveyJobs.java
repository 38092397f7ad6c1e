package example;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPUpdatedUser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.lorralor.MTKSDK;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

/** The survey SDK's jobs (MTKSDK and the survey screens) for the example runner. */
final class SurveyJobs {
    private SurveyJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // survey-start [survey screenshot streaming]: the service turns the named features on (default survey)
        jobs.put("survey-start", (host, in) -> start(host, in.length == 0 ? new String[]{"survey"} : in));
    }

    /** enterToy with the features on, then a sign-in: MTKSDK logs in to the survey server. */
    static Map<String, Object> start(ExampleHost host, String[] features) {
        com.google.gson.JsonObject usage = host.server.serviceInfo().getAsJsonObject("lorralorUsage");
        for (String feature : features) {
            usage.addProperty("use" + Character.toUpperCase(feature.charAt(0)) + feature.substring(1), 1);
        }
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        ToyServerStandIn.Account account = host.server.newAccount();
        String line = ExampleHost.await(done -> {
            MTKSDK.INSTANCE.setLogger(log -> { if (log.startsWith("lorralor: login")) done.accept(log); });
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId(account.guid)
                    .setNpToken(account.npToken).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
        });
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("log", line);
        SurveyPaths.Login login = SurveyPaths.of(host.server).login(account.npToken);
        answer.put("serverLogin", login == null ? null : login.features.toString());
        return answer;
    }
}
