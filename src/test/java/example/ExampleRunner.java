package example;

import com.callalin.platform.ui.push.ShadowGooglePlay;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.services.NXPService;

/**
 * The example command: starts the SDK in the example game against the server stand-in, runs the job named by
 * -Djob with the input in -Dinput, and prints what came back. Run through ./example.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the example device is a phone with Google Play services
@Config(shadows = {ShadowGooglePlay.Availability.class, ShadowGooglePlay.Messaging.class, ShadowGooglePlay.Recognition.class,
        ShadowGooglePlay.Review.class}, instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.messaging",
        "com.google.android.gms.location", "com.google.android.play.core.review"})
public class ExampleRunner {
    private static final Map<String, BiFunction<ExampleHost, String[], Object>> JOBS = new LinkedHashMap<>();

    static {
        WebJobs.register(JOBS);
        JOBS.put("start", (host, in) -> start());
        JOBS.put("start-maintenance", (host, in) -> {
            host.server.setMaintenance(true);
            return start();
        });
        JOBS.put("checkMaintenance", (host, in) -> ExampleHost.<Object>await(done ->
                NPAccount.getInstance().checkMaintenance(in.length > 0 ? in[0] : "", (NXPCheckMaintenanceListener) done::accept)));
        SocialJobs.register(JOBS);
        AuthJobs.register(JOBS);
        CoreJobs.register(JOBS);
        StoreJobs.register(JOBS);
        PolicyJobs.register(JOBS);
        PushJobs.register(JOBS);
        SurveyJobs.register(JOBS);
        ProvidersJobs.register(JOBS);
        TermsJobs.register(JOBS);
        CommunityJobs.register(JOBS);
        AccountJobs.register(JOBS);
        HistoryJobs.register(JOBS);
        KrpcJobs.register(JOBS);
        MigrationJobs.register(JOBS);
        TurnstileJobs.register(JOBS);
        PlayNowJobs.register(JOBS);
        AccountMenuJobs.register(JOBS);
    }

    private static Object start() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept)));
        answer.put("isLoaded", NXPService.getInstance().isLoaded());
        answer.put("useSimpleSignUp", NXPService.getInstance().useSimpleSignUp());
        return answer;
    }

    @Test
    public void run() {
        String job = System.getProperty("job", "");
        String input = System.getProperty("input", "").trim();
        String[] in = input.isEmpty() ? new String[0] : input.split("\\s+");
        if (!JOBS.containsKey(job)) {
            System.out.println("jobs: " + String.join(", ", JOBS.keySet()));
            return;
        }
        ExampleHost host = new ExampleHost().start();
        try {
            Object answer = JOBS.get(job).apply(host, in);
            System.out.println("== " + job + " " + Arrays.toString(in));
            System.out.println(answer.getClass().getSimpleName() + " " + new GsonBuilder().setPrettyPrinting().create().toJson(answer));
        } finally {
            host.stop();
        }
    }
}
