package io.lorralor.sharedmodule.manager;

import com.callalin.core.session.NXToySessionManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import example.ExampleHost;
import example.SurveyJobs;
import io.lorralor.sharedmodule.model.KmmRecording;
import io.lorralor.sharedmodule.model.KmmUserImageUpload;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload side: media answers go up in 5 MiB parts to presigned URLs; each part's ETag comes back. */
@RunWith(RobolectricTestRunner.class)
public class SurveyUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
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
    }

    @After
    public void tearDown() {
        // signed out again: the SDK keeps its session for the process's life
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    interface SuspendCall {
        Object call(Continuation<Object> continuation) throws Throwable;
    }

    /** Calls one of the SDK's suspending functions and waits (running the UI thread) for what it returns. */
    private static Object call(SuspendCall suspendCall) {
        Object[] outcome = ExampleHost.await(done -> {
            Continuation<Object> continuation = new Continuation<Object>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    done.accept(new Object[]{result});
                }
            };
            Object direct;
            try {
                direct = suspendCall.call(continuation);
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
            if (direct != IntrinsicsKt.getCOROUTINE_SUSPENDED()) done.accept(new Object[]{direct});
        });
        if (outcome[0] instanceof Result.Failure) throw new AssertionError(((Result.Failure) outcome[0]).exception);
        return outcome[0];
    }

    private File file(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = folder.newFile("media-" + size + ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void anImageGoesUpInPartsWithTheirETagsAndBecomesAnUploadObject() throws Exception {
        File image = file(6 * 1024 * 1024 + 100);

        Object answer = call(cont -> KmmSurveyDataManager.INSTANCE.makeUserUploadImage("q1", "image", image.getPath(),
                List.of(640, 480), Map.of("Make", "example"), 0, null, null, cont));

        assertTrue(answer instanceof KmmUserImageUpload);
        List<JsonObject> objects = SurveyPaths.of(host.server).mediaObjects();
        assertEquals(1, objects.size());
        JsonObject s3Info = objects.get(0).getAsJsonObject("s3Info");
        assertEquals(2, s3Info.getAsJsonArray("parts").size());
        SurveyPaths.Upload upload = SurveyPaths.of(host.server).upload(s3Info.get("uploadId").getAsString());
        assertArrayEquals(Files.readAllBytes(image.toPath()), upload.joined());
    }

    @Test
    public void aRecordingIsRegisteredWithItsTranscriptionMark() throws Exception {
        File recording = file(1000);

        Object answer = call(cont -> KmmSurveyDataManager.INSTANCE.makeRecordingObject("q2", "voice", recording.getPath(),
                3.5, "aos", "", null, null, cont));

        assertTrue(answer instanceof KmmRecording);
        JsonObject object = SurveyPaths.of(host.server).mediaObjects().get(0);
        assertEquals("/makeRecordingS3Object", object.get("route").getAsString());
        assertEquals("NO TRANSCRIPTION AVAILABLE", object.get("transcription").getAsString());
        assertEquals(1, object.getAsJsonObject("s3Info").getAsJsonArray("parts").size());
    }
}
