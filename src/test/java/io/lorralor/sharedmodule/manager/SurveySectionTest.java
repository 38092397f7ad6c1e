package io.lorralor.sharedmodule.manager;

import com.callalin.core.session.NXToySessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import example.ExampleHost;
import example.SurveyJobs;
import io.lorralor.sharedmodule.model.KmmQuestion;
import io.lorralor.sharedmodule.model.KmmSurveyQuestion;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data side of the survey screen: a section from the survey server, its checks, its submission. */
@RunWith(RobolectricTestRunner.class)
public class SurveySectionTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // a fresh process: no enterToy answer kept from an earlier maintenance
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useSurvey", 1);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        SurveyJobs.signIn(host);
        ToyServerStandIn.Account account = SurveyJobs.signedInAccount(host);
        SurveyPaths.of(host.server).addPack("pack-1",
                section("s1", question("q1", "openEnd", true), question("q2", "openEnd", false)),
                section("s2", question("q3", "multipleChoice", true)));
    }

    @After
    public void tearDown() {
        // signed out again: the SDK keeps its session for the process's life
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private static JsonObject section(String id, JsonObject... questions) {
        JsonObject section = new JsonObject();
        section.addProperty("objectId", id);
        section.addProperty("title", "Section " + id);
        JsonArray list = new JsonArray();
        for (JsonObject question : questions) list.add(question);
        section.add("questions", list);
        return section;
    }

    private static JsonObject question(String id, String type, boolean required) {
        JsonObject question = new JsonObject();
        question.addProperty("objectId", id);
        question.addProperty("questionType", type);
        question.addProperty("required", required);
        question.addProperty("text", "Question " + id);
        return question;
    }

    /** Runs one of the SDK's suspending calls as its own code does: launched, answering on the UI thread. */
    private static void launch(Function2<CoroutineScope, Continuation<? super Unit>, Object> call) {
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT, call);
    }

    private static Optional<Throwable> loadSection(String sectionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("packId", "pack-1");
        params.put("participantId", "p-1");
        if (sectionId != null) params.put("sectionId", sectionId);
        return ExampleHost.await(done -> launch((scope, cont) -> KmmSurveyDataManager.INSTANCE.getSurveySection(params, null,
                error -> { done.accept(Optional.ofNullable(error)); return Unit.INSTANCE; }, cont)));
    }

    private static Object[] completeSection(String sectionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("packId", "pack-1");
        params.put("device", "aos");
        params.put("sectionId", sectionId);
        params.put("answers", KmmSurveyDataManager.INSTANCE.getFinalAnswersFromQuestionObjects());
        params.put("participantId", "p-1");
        return ExampleHost.await(done -> launch((scope, cont) -> KmmSurveyDataManager.INSTANCE.surveySectionCompletion(params, null,
                (completion, error) -> { done.accept(new Object[]{completion, error}); return Unit.INSTANCE; }, cont)));
    }

    private static KmmSurveyQuestion question(int index) {
        return (KmmSurveyQuestion) KmmSurveyDataManager.INSTANCE.getDataObjects().get(index);
    }

    @Test
    public void aSectionLoadsIsCheckedAndSubmittedToTheNextSectionThenCompletes() {
        assertFalse(loadSection(null).isPresent());
        assertEquals("s1", KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
        assertEquals(2, KmmSurveyDataManager.INSTANCE.getDataObjects().size());
        assertEquals(Integer.valueOf(2), question(1).getQuestionNumber());

        // the required question left empty is refused; the optional one is not
        List<KmmSurveyQuestion> invalid = KmmSurveyValidationManager.INSTANCE.invalidQuestionObjects();
        assertEquals(1, invalid.size());
        assertEquals("q1", invalid.get(0).getObjectId());

        question(0).setAnswers(List.of("an answer", " "));
        assertTrue(KmmSurveyValidationManager.INSTANCE.invalidQuestionObjects().isEmpty());

        Object[] next = completeSection("s1");
        assertNull(next[1]);
        assertEquals("s2", KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
        // blank answers are not sent
        assertEquals("[\"an answer\"]", SurveyPaths.of(host.server).answers("p-1", "s1").get("q1").toString());

        question(0).setAnswers(List.of("c1"));
        Object[] last = completeSection("s2");
        assertNull(last[1]);
        assertTrue(((io.lorralor.sharedmodule.model.KmmSurveyCompletion) last[0]).isFinished());
    }

    @Test
    public void aSectionThePackLacksComesBackAsTheServersError() {
        Optional<Throwable> error = loadSection("no-such-section");

        assertTrue(error.isPresent());
        assertEquals("no such section", error.get().getMessage());
    }

    @Test
    public void theSingleInterviewQuestionIsNumberedOneAndReplacesTheList() {
        Map<String, Object> params = new HashMap<>();
        params.put("objectId", "q3");
        KmmQuestion question = ExampleHost.await(done -> launch((scope, cont) -> KmmParseCloud.INSTANCE.getSingleInterviewQuestion(params,
                (q, error) -> { done.accept(q); return Unit.INSTANCE; }, cont)));

        assertEquals("q3", question.getObjectId());
        assertEquals(1, KmmSurveyDataManager.INSTANCE.getDataObjects().size());
        assertEquals(Integer.valueOf(1), question(0).getQuestionNumber());
        assertNull(KmmSurveyDataManager.INSTANCE.getSection());
    }
}
