package example;

import com.callalin.core.auth.inappaccount.NXPInAppAccount;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.log.model.DefaultCategory;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.networking.NXPNetworkCallback;
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.security.NUISecurity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;
import standin.ToyServerStandIn;

/**
 * The core layer's jobs for the example runner: requests, the diagnostics log, analytics, app start bookkeeping,
 * SDK keys, marketing event keys and the in-app account cache, each against the server stand-in.
 */
public final class CoreJobs {
    private CoreJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // core-requests [expired|waf|down]: a signed-in user's Bolt call through the request postman
        // (NPAccount.checkMaintenance) and one through the OkHttp Bolt manager (getCountry).
        jobs.put("core-requests", (host, in) -> {
            String mode = in.length > 0 ? in[0] : "";
            ToyServerStandIn.Account account = signIn(host);
            String oldToken = account.npToken;
            if (mode.equals("expired")) host.server.expireTokens();
            if (mode.equals("waf")) host.server.setWafBlocked(true);
            if (mode.equals("down")) host.stop();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("postman", checkMaintenance("server-1"));
            answer.put("okhttp", getCountry());
            answer.put("sdkApi", sdkApiCall());
            answer.put("tokenRefreshed", !oldToken.equals(NXToySessionManager.getInstance().getSession().getNptoken()));
            return answer;
        });
        // core-log [message]: a ToyLog entry with personal data in its features, as the log endpoint got it.
        jobs.put("core-log", (host, in) -> {
            String message = in.length > 0 ? String.join(" ", in) : "example log";
            Map<Object, Object> features = new LinkedHashMap<>();
            features.put("password", "secret-password");
            features.put("contact", "player@example.com");
            features.put("level", 3);
            ToyLog.INSTANCE.i(DefaultCategory.COMMON, message, features);
            return waitFor(() -> matching(host.server.logs(), message));
        });
        // core-analytics [type] [json]: NPAccount.sendNXLog and sendFunnel; the lines the analytics endpoint got.
        jobs.put("core-analytics", (host, in) -> {
            String type = in.length > 0 ? in[0] : "Example_Log";
            String data = in.length > 1 ? in[1] : "{\"stage\":1}";
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("sendNXLog", analytics(l -> NPAccount.getInstance().sendNXLog(type, data, l)));
            answer.put("sendFunnel", analytics(l -> NPAccount.getInstance().sendFunnel(type + "_Funnel", data, l)));
            NXPNXLog.INSTANCE.restartLogSender();
            answer.put("received", waitFor(() -> matching(host.server.analytics(), type)));
            return answer;
        });
        // core-start: what the app start bookkeeping stored (user agent, ad id).
        jobs.put("core-start", (host, in) -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("userAgent", NXToyCommonPreferenceController.getInstance().getUserAgent());
            answer.put("advertisingId", NXToyCommonPreferenceController.getInstance().getAdvertisingId());
            return answer;
        });
        // core-sdkkey name [key]: with the key stored on the stand-in (when given), what NUISecurity.getSdkKey returns.
        jobs.put("core-sdkkey", (host, in) -> {
            String name = in.length > 0 ? in[0] : "incart";
            if (in.length > 1) standin.CorePaths.of(host.server).putSdkKey(name, in[1]);
            return sdkKey(host.activity, name);
        });
        // core-eventkeys [title] [nxLogKey]: with the stand-in's marketing settings (tools adjust, firebaseAnalytics
        // and nxlog; the title's keys), NPAccount.trackingEvent; the lines the analytics endpoint got under the key.
        jobs.put("core-eventkeys", (host, in) -> {
            String title = in.length > 0 ? in[0] : "LevelUp";
            String key = in.length > 1 ? in[1] : "TOY_Example_" + title;
            standin.CorePaths paths = standin.CorePaths.of(host.server);
            paths.setMarketingTools(java.util.Arrays.asList("adjust", "firebaseAnalytics", "nxlog"), "example-adjust-token");
            paths.putEventKey(title, "nxLogKey", key);
            paths.putEventKey(title, "adjustKey", "adj-" + title);
            paths.putEventKey(title, "fAKey", "fa_" + title);
            NXPNXLog.INSTANCE.restartLogSender();
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("source", "example");
            NPAccount.getInstance().trackingEvent(title, parameters);
            return waitFor(() -> analyticsLines(host.server, key));
        });
        // core-inapp [save|remove]: signs a user in and saves (or saves and removes) it in the in-app account cache.
        jobs.put("core-inapp", (host, in) -> {
            signIn(host);
            NXToySession session = NXToySessionManager.getInstance().getSession();
            List<List<String>> told = new ArrayList<>();
            NXPInAppAccount.INSTANCE.addObserver(list -> {
                List<String> ids = new ArrayList<>();
                for (NXToySession s : list) ids.add(s.getUserId());
                told.add(ids);
            });
            NXPInAppAccount.INSTANCE.saveInAppAccountCache(session);
            if (in.length > 0 && in[0].equals("remove")) NXPInAppAccount.INSTANCE.removeCachedAccount(session);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("observersWereTold", told);
            answer.put("cachedCount", NXPInAppAccount.INSTANCE.getCachedCount());
            return answer;
        });
    }

    /**
     * NUISecurity.getSdkKey (internal to the SDK, a suspend function), run to its end: the key, or the NXPError it
     * failed with.
     */
    public static Object sdkKey(android.content.Context context, String keyName) {
        try {
            java.lang.reflect.Method method = null;
            for (java.lang.reflect.Method candidate : NUISecurity.class.getDeclaredMethods()) {
                if (candidate.getName().startsWith("getSdkKey")) method = candidate;
            }
            java.lang.reflect.Method getSdkKey = method;
            Object answer = kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> {
                        try {
                            return getSdkKey.invoke(NUISecurity.INSTANCE, context, keyName, continuation);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
            if (answer instanceof kotlin.Result) answer = kotlin.Result.class.getMethod("unbox-impl").invoke(answer);
            if (answer != null && answer.getClass().getName().equals("kotlin.Result$Failure")) {
                java.lang.reflect.Field exception = answer.getClass().getDeclaredField("exception");
                exception.setAccessible(true);
                return exception.get(answer);
            }
            return answer;
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user the stand-in knows, signed in on the device as the sign-in would leave the session. */
    public static ToyServerStandIn.Account signIn(ExampleHost host) {
        ToyServerStandIn.Account account = host.server.newAccount();
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(account.guid)
                .setNpToken(account.npToken)
                .setLoginType(NXToyLoginType.LoginTypeGuest.getValue())
                .build());
        return account;
    }

    public static Object checkMaintenance(String gameServerCode) {
        return ExampleHost.<Object>await(done ->
                NPAccount.getInstance().checkMaintenance(gameServerCode, (NXPCheckMaintenanceListener) done::accept));
    }

    /** The OkHttp Bolt manager's answer: the response, or the NXPError. */
    public static Object getCountry() {
        return ExampleHost.<Object>await(done -> NXPService.INSTANCE.getCountry(0, 450, new NXPNetworkCallback<NXPGetCountryResponse>() {
            @Override
            public void onSuccess(NXPGetCountryResponse response) {
                done.accept(response);
            }

            @Override
            public void onFailure(NXPError error) {
                done.accept(error);
            }
        }));
    }

    /** An SDK API (Inface) call through the OkHttp SdkApi manager: the answer, or the NXPError. */
    public static Object sdkApiCall() {
        return ExampleHost.<Object>await(done -> new com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager().enqueue$npaccount_sdk(
                new com.callalin.core_ktx.core.networking.rpcs.inface.security.request.NXPValidateTrustedDeviceRequest(),
                com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse.class,
                new NXPNetworkCallback<com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse>() {
                    @Override
                    public void onSuccess(com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse response) {
                        done.accept(response);
                    }

                    @Override
                    public void onFailure(NXPError error) {
                        done.accept(error);
                    }
                }));
    }

    public static NPAnalyticsResult analytics(java.util.function.Consumer<NPAnalyticsListener> call) {
        return ExampleHost.<NPAnalyticsResult>await(done -> call.accept(done::accept));
    }

    /** The lines the analytics endpoint got that contain the text. */
    public static List<String> analyticsLines(ToyServerStandIn server, String text) {
        return matching(server.analytics(), text);
    }

    static List<String> matching(List<String> bodies, String text) {
        List<String> found = new ArrayList<>();
        for (String body : bodies) {
            for (String line : body.split("\n")) if (line.contains(text)) found.add(line);
        }
        return found;
    }

    /** Waits (running the main looper) until the supplier gives a non-empty list, at most 20 s. */
    public static <T> List<T> waitFor(Supplier<List<T>> supplier) {
        return ExampleHost.await(done -> {
            new Thread(() -> {
                long end = System.currentTimeMillis() + 19000;
                List<T> list = supplier.get();
                while (list.isEmpty() && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    list = supplier.get();
                }
                done.accept(list);
            }).start();
        });
    }
}
