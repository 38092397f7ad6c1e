package example;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult;
import kr.co.callalin.npaccount.security.NPNgsx;

import static org.robolectric.Shadows.shadowOf;

/** The example game's jobs of the social area: livestream, game security, network report. */
final class SocialJobs {
    private SocialJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // livestream [stream [body]]: turns livestream on in the service, starts, subscribes and waits for the event
        jobs.put("livestream", (host, in) -> {
            host.server.serviceInfo().getAsJsonObject("livestreamUsage").addProperty("useIM", 1);
            enterToy();
            NPAccount account = NPAccount.getInstance();
            String stream = in.length > 0 ? in[0] : "guild-1";
            String body = in.length > 1 ? String.join(" ", Arrays.copyOfRange(in, 1, in.length)) : "{}";
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("notifyConnectGame", account.notifyConnectGameLivestream("world-1", "channel-1"));
            NPLivestreamEventResult event = ExampleHost.await(done -> {
                account.registerLivestreamEvent("example", result -> {
                            done.accept(result);
                });
                answer.put("subscribe", account.subscribeLivestream(stream, body));
            });
            answer.put("event", event.getResult().getEventName());
            answer.put("eventBody", event.getResult().getBody());
            answer.put("unsubscribe", account.unsubscribeLivestream(stream, body));
            NPLivestreamEventResult target = ExampleHost.await(done -> {
                account.registerLivestreamSdkTargetEvent("lorralor", done::accept);
                answer.put("subscribeSdkTarget", account.subscribeLivestreamSdkTarget("lorralor"));
            });
            answer.put("sdkTargetEvent", target.getResult().getEventName());
            return answer;
        });
        // gameSecurity [contentId [nickName]]: starts (which starts the module), runs it and asks for the token
        jobs.put("gameSecurity", (host, in) -> {
            enterToy();
            NPAccount account = NPAccount.getInstance();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("run", ExampleHost.<List<Object>>await(done -> account.runGameSecurity(
                    in.length > 0 ? in[0] : "content-1", in.length > 1 ? in[1] : "player",
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            account.onPauseGameSecurity();
            account.onResumeGameSecurity();
            answer.put("token", ExampleHost.<Object>await(done -> account.getNgsmToken((NXPGetNgsmTokenListener) done::accept)));
            return answer;
        });
        // ngsx [gameCode]: the NGS-X module: initialize, run, a detection from its native side, token
        jobs.put("ngsx", (host, in) -> {
            NPNgsx ngsx = new NPNgsx();
            int gameCode = in.length > 0 ? Integer.parseInt(in[0]) : 1000;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("initialize", ExampleHost.<List<Object>>await(done -> ngsx.initialize(host.activity, gameCode,
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            answer.put("run", ExampleHost.<List<Object>>await(done -> ngsx.run("npa-code", "guid-1",
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            answer.put("detected", ExampleHost.<Object>await(done -> {
                ngsx.setNgsDetect(done::accept);
                com.callalin.ngsx.NgsX.getInst().onDetectCallback("detected by the example", false);
            }));
            answer.put("token", ExampleHost.<Object>await(done -> ngsx.getNgsToken(host.activity, done::accept)));
            return answer;
        });
        // ping [country [sampleRate]]: starts with the sample rate and prints the NXLog_PingReport logs sent
        jobs.put("ping", (host, in) -> {
            host.server.setCountry(in.length > 0 ? in[0] : "KR");
            host.server.serviceInfo().addProperty("networkCheckSampleRate", in.length > 1 ? Integer.parseInt(in[1]) : 100);
            enterToy();
            List<String> reports = new ArrayList<>();
            for (int i = 0; i < 1000 && reports.size() < 11; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                reports.clear();
                for (String body : host.server.analytics()) {
                    for (String line : body.split("\n")) if (line.contains("\"type\":\"NXLog_PingReport\"")) reports.add(line);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return reports;
        });
    }

    private static Object enterToy() {
        return ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }
}
