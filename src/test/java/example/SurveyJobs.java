package example;

import com.callalin.core.session.NXToySessionManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork;
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager;
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager;
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo;
import io.lorralor.sharedmodule.model.KmmSurveyQuestion;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.lorralor.MTKSDK;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

/** The survey SDK's jobs (MTKSDK and the survey screens) for the example runner. */
public final class SurveyJobs {
    private SurveyJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // survey-start [survey screenshot streaming]: the service turns the named features on (default survey)
        jobs.put("survey-start", (host, in) -> start(host, in.length == 0 ? new String[]{"survey"} : in));
        // survey-section [answer...]: a two-section pack; the first section is loaded, checked, answered and sent
        jobs.put("survey-section", SurveyJobs::section);
        // survey-room [commandID]: the screen-share room the survey server opened for a command
        jobs.put("survey-room", (host, in) -> room(host, in.length == 0 ? "cmd-1" : in[0]));
        // survey-video [url [control]]: a video attached to a question: its preview's play button opens the video
        // viewer (saved as target/survey-video.png); then the control (id name or text, default close_button) is pressed
        jobs.put("survey-video", (host, in) -> video(host, in.length > 0 ? in[0] : host.server.baseUrl() + "/media/clip.mp4",
                in.length > 1 ? in[1] : "close_button"));
    }

    /** The video preview that survey items show for an attached video, in the game's window, then its viewer. */
    public static Map<String, Object> video(ExampleHost host, String url, String control) {
        start(host, new String[]{"survey"});
        io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView preview =
                new io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView(host.activity, null);
        host.activity.setContentView(preview);
        // a question's attachment with a thumbnail of its own: the preview shows it and the play button opens the URL
        preview.loadThumbnailFrom(null, url);
        Map<String, Object> answer = new LinkedHashMap<>();
        press(preview, "video_play_button");
        android.content.Intent started = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        answer.put("started", started == null ? null : started.getComponent().getClassName());
        if (started == null) return answer;
        answer.put("uriString", started.getStringExtra("uriString"));
        android.app.Activity viewer = org.robolectric.Robolectric.buildActivity(
                io.lorralor.sdk.common.util.MTKVideoPlayerActivity.class, started).setup().get();
        android.view.View root = viewer.getWindow().getDecorView();
        answer.put("png", PolicyJobs.savePng(root, "survey-video"));
        press(root, control);
        answer.put("finished", viewer.isFinishing());
        return answer;
    }

    /** Presses the shown view with the id name (in the app's resources), else the one whose text is control. */
    static void press(android.view.View root, String control) {
        int id = root.getResources().getIdentifier(control, "id", root.getContext().getPackageName());
        android.view.View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            view.performClick();
        } else {
            LoginScreens.press(root, control);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static Map<String, Object> section(ExampleHost host, String[] in) {
        start(host, new String[]{"survey"});
        SurveyPaths.of(host.server).addPack("pack-1",
                section("s1", question("q1", "openEnd", true), question("q2", "openEnd", false)),
                section("s2", question("q3", "openEnd", true)));
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("packId", "pack-1");
        params.put("participantId", "p-1");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("loadError", String.valueOf(ExampleHost.<java.util.Optional<Throwable>>await(done -> launch((scope, cont) ->
                KmmSurveyDataManager.INSTANCE.getSurveySection(params, null,
                        error -> { done.accept(java.util.Optional.ofNullable(error)); return kotlin.Unit.INSTANCE; }, cont))).orElse(null)));
        answer.put("section", KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
        java.util.List<KmmSurveyQuestion> invalid = KmmSurveyValidationManager.INSTANCE.invalidQuestionObjects();
        answer.put("refusedBeforeAnswering", invalid.stream().map(KmmSurveyQuestion::getObjectId).collect(java.util.stream.Collectors.toList()));
        ((KmmSurveyQuestion) KmmSurveyDataManager.INSTANCE.getDataObjects().get(0))
                .setAnswers(java.util.Arrays.asList((Object[]) (in.length == 0 ? new String[]{"an answer"} : in)));
        answer.put("refusedAfterAnswering", KmmSurveyValidationManager.INSTANCE.invalidQuestionObjects().size());
        params.put("device", "aos");
        params.put("sectionId", "s1");
        params.put("answers", KmmSurveyDataManager.INSTANCE.getFinalAnswersFromQuestionObjects());
        Object[] sent = ExampleHost.await(done -> launch((scope, cont) -> KmmSurveyDataManager.INSTANCE.surveySectionCompletion(params, null,
                (completion, error) -> { done.accept(new Object[]{completion, error}); return kotlin.Unit.INSTANCE; }, cont)));
        answer.put("submitError", String.valueOf(sent[1]));
        answer.put("nextSection", KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
        answer.put("serverGot", String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s1")));
        return answer;
    }

    static Map<String, Object> room(ExampleHost host, String commandID) {
        start(host, new String[]{"screenshot"});
        SurveyPaths.of(host.server).openRoom(commandID);
        Object[] got = ExampleHost.await(done -> launch((scope, cont) -> KmmRemoteAppTestNetwork.INSTANCE.callGetJanusRoomInfo(commandID,
                (info, error) -> { done.accept(new Object[]{info, error}); return kotlin.Unit.INSTANCE; }, cont)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", String.valueOf(got[1]));
        if (got[0] != null) {
            KmmJanusRoomInfo info = (KmmJanusRoomInfo) got[0];
            answer.put("id", info.getId());
            answer.put("pin", info.getPin());
            answer.put("socketUrl", info.getSocketUrl());
        }
        return answer;
    }

    private static void launch(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> call) {
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, kotlinx.coroutines.Dispatchers.getDefault(),
                kotlinx.coroutines.CoroutineStart.DEFAULT, call);
    }

    private static com.google.gson.JsonObject section(String id, com.google.gson.JsonObject... questions) {
        com.google.gson.JsonObject section = new com.google.gson.JsonObject();
        section.addProperty("objectId", id);
        section.addProperty("title", "Section " + id);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (com.google.gson.JsonObject question : questions) list.add(question);
        section.add("questions", list);
        return section;
    }

    private static com.google.gson.JsonObject question(String id, String type, boolean required) {
        com.google.gson.JsonObject question = new com.google.gson.JsonObject();
        question.addProperty("objectId", id);
        question.addProperty("questionType", type);
        question.addProperty("required", required);
        question.addProperty("text", "Question " + id);
        return question;
    }

    /** enterToy with the features on, then a sign-in: MTKSDK logs in to the survey server. */
    static Map<String, Object> start(ExampleHost host, String[] features) {
        com.google.gson.JsonObject usage = host.server.serviceInfo().getAsJsonObject("lorralorUsage");
        for (String feature : features) {
            usage.addProperty("use" + Character.toUpperCase(feature.charAt(0)) + feature.substring(1), 1);
        }
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        String line = signIn(host);
        ToyServerStandIn.Account account = signedInAccount(host);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("log", line);
        SurveyPaths.Login login = SurveyPaths.of(host.server).login(account.npToken);
        answer.put("serverLogin", login == null ? null : login.features.toString());
        return answer;
    }

    /** Signs in as a guest through NPAccount, as a game does, and answers MTKSDK's log of its survey-server login. */
    public static String signIn(ExampleHost host) {
        return ExampleHost.await(done -> {
            MTKSDK.INSTANCE.setLogger(log -> { if (log.startsWith("lorralor: login")) done.accept(log); });
            host.signIn();
        });
    }

    /** The stand-in's account of the user the SDK's session holds. */
    public static ToyServerStandIn.Account signedInAccount(ExampleHost host) {
        return host.server.account(Long.parseLong(NXToySessionManager.getInstance().getSession().getUserId()));
    }
}
