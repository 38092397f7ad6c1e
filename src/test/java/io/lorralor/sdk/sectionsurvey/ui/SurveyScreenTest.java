package io.lorralor.sdk.sectionsurvey.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.SurveyJobs;
import example.WebJobs;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.GridViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ImageUploadViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.MultipleChoiceViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.OpenEndViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RangeViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VideoViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VoiceViewHolder;
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView;
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity;
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager;
import io.lorralor.sharedmodule.model.KmmSurveyQuestion;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.SurveyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The survey screen over the game shows a section's questions, refuses a required question left empty,
 * sends the section and goes on to the next, goes back to the previous one, answers a grid on its own screen, and
 * hands the single interview question's answer back to the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyScreenTest {
    private static final int LIST = 1;
    private static final int PAGES = 0;
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private void signInWithSurvey(int useSurvey) {
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useSurvey", useSurvey);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        SurveyJobs.signIn(host);
    }

    private MTKSectionSurveyActivity show(int scrollType) {
        signInWithSurvey(1);
        SurveyJobs.addScreenPack(host, "pack-ui");
        return SurveyJobs.showSurvey(host, "survey", "pack-ui", null, scrollType);
    }

    private static String sectionId() {
        return KmmSurveyDataManager.INSTANCE.getSection() == null ? null : KmmSurveyDataManager.INSTANCE.getSection().getObjectId();
    }

    private static void pressAndWait(Activity screen, String control) {
        String before = sectionId();
        SurveyJobs.press(screen.getWindow().getDecorView(), control);
        SurveyJobs.settleFor(3_000, () -> screen.isFinishing() || !String.valueOf(before).equals(sectionId()));
    }

    /** The holder the list shows at position, once scrolled to it. */
    private static RecyclerView.ViewHolder holderAt(Activity screen, int position) {
        return SurveyJobs.holderAt(screen, position);
    }

    /** Answers the range item (list position 3) as a drag of its seek bar to step to does. */
    private static void rate(Activity screen, int step) {
        RangeViewHolder range = (RangeViewHolder) holderAt(screen, 3);
        android.widget.SeekBar bar = range.itemView.findViewById(io.lorralor.sdk.sectionsurvey.R.id.seek_bar);
        bar.setProgress(step);
        SurveyJobs.settleFor(100, () -> false);
    }

    /** Types into the text item at position, as the keyboard does while the field has focus. */
    private static void type(Activity screen, int position, String text) {
        OpenEndViewHolder item = (OpenEndViewHolder) holderAt(screen, position);
        android.widget.EditText field = item.itemView.findViewById(io.lorralor.sdk.common.R.id.edit_text);
        field.requestFocus();
        field.setText(text);
        SurveyJobs.settleFor(100, () -> false);
    }

    @Test
    public void aSectionIsShownRefusedWhileARequiredQuestionIsEmptyThenSentAndTheLastCompletesThePack() {
        MTKSectionSurveyActivity screen = show(LIST);

        assertEquals("s1", sectionId());
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < SurveyJobs.shownItems(screen); i++) kinds.add(holderAt(screen, i).getClass());
        assertEquals(Arrays.asList(MultipleChoiceViewHolder.class, MultipleChoiceViewHolder.class, GridViewHolder.class,
                RangeViewHolder.class, OpenEndViewHolder.class, ImageUploadViewHolder.class, VideoViewHolder.class), kinds);
        holderAt(screen, 0);
        assertTrue(new File(WebJobs.savePng(screen.getWindow().getDecorView(), "survey-screen-test")).length() > 0);

        // confirming is offered once the last required question (the range) is answered, and the required
        // choice still empty refuses the section: it is not sent, the screen marks what is missing
        assertFalse(screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.btn_confirm).isShown());
        rate(screen, 2);
        pressAndWait(screen, "btn_confirm");
        assertEquals("s1", sectionId());
        assertTrue(KmmSurveyDataManager.INSTANCE.isInvalidQuestionCheckMode());
        assertNull(SurveyPaths.of(host.server).answers("p-1", "s1"));

        holderAt(screen, 0);
        pressAndWait(screen, "Red");
        pressAndWait(screen, "btn_confirm");

        assertEquals("{\"q-choice\":[\"Red\"],\"q-range\":[\"3\"]}", String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s1")));
        assertEquals("s2", sectionId());
        assertEquals(1, SurveyJobs.shownItems(screen));

        type(screen, 0, "more maps");
        pressAndWait(screen, "btn_confirm");

        assertEquals("{\"q-more\":[\"more maps\"]}", String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s2")));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Likert, smiley, rank-order and fill-blank questions answered by presses on the screen, then sent. */
    @Test
    public void likertSmileyRankOrderAndFillBlankAreAnsweredByPressesAndSent() {
        MTKSectionSurveyActivity screen = showTypes(false);

        // the required likert holds the section back until a point is chosen
        assertFalse(screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.btn_confirm).isShown());
        for (String control : new String[]{"Great", "smiley:3", "Story", "Speed", "Art", "Gold=30", "Gems=12"}) {
            SurveyJobs.act(screen, control);
        }
        assertEquals("42", ((android.widget.TextView) holderAt(screen, 3).itemView.findViewById(
                io.lorralor.sdk.sectionsurvey.R.id.tv_totalNumber)).getText().toString());
        pressAndWait(screen, "btn_confirm");

        assertEquals("{\"q-likert\":[\"5\"],\"q-smiley\":[\"3\"],\"q-rank\":[\"Story\",\"Speed\",\"Art\"],"
                + "\"q-blank\":[{\"text\":\"Gold\",\"value\":30},{\"text\":\"Gems\",\"value\":12}]}",
                String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s1")));
        assertTrue(screen.isFinishing());
    }

    /** With their rules (isIncrement, a random rank order, decimal blanks) the same questions show and answer alike. */
    @Test
    public void theQuestionsRulesShowAndAnswerTheSameWay() {
        MTKSectionSurveyActivity screen = showTypes(true);

        for (String control : new String[]{"Poor", "smiley:1", "Art", "Story", "Speed", "Gold=2.5"}) {
            SurveyJobs.act(screen, control);
        }
        pressAndWait(screen, "btn_confirm");

        assertEquals("{\"q-likert\":[\"2\"],\"q-smiley\":[\"1\"],\"q-rank\":[\"Art\",\"Story\",\"Speed\"],"
                + "\"q-blank\":[{\"text\":\"Gold\",\"value\":2.5}]}",
                String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s1")));
    }

    private MTKSectionSurveyActivity showTypes(boolean withRules) {
        signInWithSurvey(1);
        SurveyJobs.addTypesPack(host, "pack-types", withRules);
        return SurveyJobs.showSurvey(host, "survey", "pack-types", null, LIST);
    }

    @Test
    public void pagesStepOneQuestionAtATime() {
        MTKSectionSurveyActivity screen = show(PAGES);
        androidx.viewpager2.widget.ViewPager2 pager = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.view_pager);

        // next is offered once the page's question passes its check
        assertFalse(screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.next_button).isShown());
        pressAndWait(screen, "Red");
        assertTrue(screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.next_button).isShown());
        pressAndWait(screen, "next_button");
        assertEquals(1, pager.getCurrentItem());
        // the optional question can be skipped; previous steps back
        pressAndWait(screen, "skip_button");
        assertEquals(2, pager.getCurrentItem());
        pressAndWait(screen, "prev_button");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theToolbarGoesBackToThePreviousSection() {
        MTKSectionSurveyActivity screen = show(LIST);
        rate(screen, 1);
        holderAt(screen, 0);
        pressAndWait(screen, "Red");
        pressAndWait(screen, "btn_confirm");
        assertEquals("s2", sectionId());

        pressAndWait(screen, "toolbar");
        pressAndWait(screen, "OK");

        assertEquals("s1", sectionId());
        assertEquals(7, SurveyJobs.shownItems(screen));
    }

    @Test
    public void theGridScreenAnswersEveryRowAndHandsTheAnswersBack() {
        MTKSectionSurveyActivity screen = show(LIST);
        GridViewHolder grid = (GridViewHolder) holderAt(screen, 2);
        SurveyJobs.press(grid.itemView, "btn_open_grid_answer");

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MtkGridQuestionScrollActivity.class.getName(), started.getComponent().getClassName());
        MtkGridQuestionScrollActivity gridScreen = Robolectric.buildActivity(MtkGridQuestionScrollActivity.class, started).setup().get();
        View submit = gridScreen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.btn_submit);
        ViewGroup rows = gridScreen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.ll_main_container);
        SurveyJobs.settleFor(100, () -> false);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals("row " + i, gridScreen.getResources().getDisplayMetrics().widthPixels, rows.getChildAt(i).getWidth());
        }
        List<RadioButton> buttons = new ArrayList<>();
        collect(gridScreen.getWindow().getDecorView(), buttons);
        assertEquals(6, buttons.size());
        // every row needs its answer before the answers can be sent
        assertFalse(submit.isEnabled());
        buttons.get(1).setChecked(true);
        assertFalse(submit.isEnabled());
        buttons.get(5).setChecked(true);
        assertTrue(submit.isEnabled());
        submit.performClick();

        assertTrue(gridScreen.isFinishing());
        Intent result = shadowOf(gridScreen).getResultIntent();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result);
        Map<String, List<Object>> answers = KmmSurveyDataManager.INSTANCE.getSurveyQuestionWithId("q-grid-graphics").getGridAnswers();
        assertEquals("{q-grid-graphics=[2], q-grid-sound=[3]}", String.valueOf(answers));
    }

    private static void collect(View view, List<RadioButton> into) {
        if (view instanceof RadioButton) into.add((RadioButton) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void theInterviewQuestionHandsItsAnswerBackToTheGame() {
        signInWithSurvey(1);
        SurveyJobs.addScreenPack(host, "pack-ui");
        MTKSectionSurveyActivity screen = SurveyJobs.showSurvey(host, "interview", null, "q-choice", LIST);

        assertEquals(1, SurveyJobs.shownItems(screen));
        pressAndWait(screen, "Green");
        pressAndWait(screen, "btn_confirm");

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("Green"), result.getSerializableExtra(MTKSectionSurveyActivity.INTERVIEW_RESULT_ANSWER));
        assertEquals("surveyQuestion", result.getStringExtra(MTKSectionSurveyActivity.INTERVIEW_RESULT_TYPE));
    }

    @Test
    public void withTheSurveyTurnedOffTheScreenDoesNotOpen() {
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useSurvey", 0);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();

        assertFalse(NPAccount.getInstance().showSurvey(host.activity, "survey", "pack-ui", "p-1", null, LIST, 1));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    /** Picking media: the image the picker hands back is uploaded to the presigned URLs and becomes the answer. */
    @Test
    public void aPickedImageIsUploadedAndBecomesTheQuestionsAnswer() throws Exception {
        MTKSectionSurveyActivity screen = show(LIST);
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageUploadViewHolder item = (ImageUploadViewHolder) holderAt(screen, 5);
        item.getBinding().uploadButton.performClick();
        SurveyJobs.settleFor(300, () -> false);
        // the kind of media: video, photo
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        SurveyJobs.settleFor(300, () -> false);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        File image = new File(screen.getCacheDir(), "picked.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        KmmSurveyQuestion question = KmmSurveyDataManager.INSTANCE.getSurveyQuestionWithId("q-image");
        SurveyJobs.settle(() -> question.getAnswers() != null);

        List<com.google.gson.JsonObject> objects = SurveyPaths.of(host.server).mediaObjects();
        assertEquals(1, objects.size());
        assertEquals("q-image", objects.get(0).get("questionId").getAsString());
        assertEquals("[40,30]", objects.get(0).get("size").toString());
        assertEquals(Arrays.asList(objects.get(0).get("objectId").getAsString()), question.getAnswers());
        assertEquals(1, item.getBinding().llImageList.getChildCount());
    }

    /**
     * The voice question: the take recorded on the item's sheet is uploaded to the presigned URLs, made the question's
     * recording on the server and its answer (recording, file, seconds), and the item shows it.
     */
    @Test
    public void aVoiceTakeIsUploadedAsTheQuestionsRecordingAndBecomesItsAnswer() {
        signInWithSurvey(1);
        SurveyJobs.addVoicePack(host, "pack-voice");
        MTKSectionSurveyActivity screen = SurveyJobs.showSurvey(host, "survey", "pack-voice", null, LIST);
        VoiceDialogView sheet = SurveyJobs.recordVoice(screen, 1);
        SurveyJobs.press(sheet.getWindow().getDecorView(), "tv_submit");
        KmmSurveyQuestion question = KmmSurveyDataManager.INSTANCE.getSurveyQuestionWithId("q-voice");
        SurveyJobs.settle(() -> question.getAnswers() != null);

        List<com.google.gson.JsonObject> objects = SurveyPaths.of(host.server).mediaObjects();
        assertEquals(1, objects.size());
        assertEquals("q-voice", objects.get(0).get("questionId").getAsString());
        assertEquals("voice", objects.get(0).get("type").getAsString());
        assertEquals(1, objects.get(0).getAsJsonObject("s3Info").getAsJsonArray("parts").size());
        double seconds = objects.get(0).get("duration").getAsDouble();
        assertTrue(String.valueOf(seconds), seconds >= 1 && seconds < 60);
        assertEquals(Arrays.asList(objects.get(0).get("objectId").getAsString(), new File(sheet.getAudioFilePath()).getName(), seconds),
                question.getAnswers());
        assertFalse(sheet.isShowing());
        VoiceViewHolder item = (VoiceViewHolder) holderAt(screen, 0);
        SurveyJobs.settleFor(100, () -> false);
        assertEquals(View.VISIBLE, item.getBinding().ivStartAudio.getVisibility());
        assertEquals(View.VISIBLE, item.getBinding().ivRefreshBtn.getVisibility());
    }

    /** With the microphone refused the voice item opens no sheet, and a later tap (granted) asks again and opens it. */
    @Test
    public void aRefusedMicrophoneOpensNoSheetAndTheItemCanAskAgain() {
        signInWithSurvey(1);
        SurveyJobs.addVoicePack(host, "pack-voice");
        MTKSectionSurveyActivity screen = SurveyJobs.showSurvey(host, "survey", "pack-voice", null, LIST);
        View record = holderAt(screen, 0).itemView.findViewById(io.lorralor.sdk.sectionsurvey.R.id.iv_record_btn_voice);
        record.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(MTKSectionSurveyActivity.REQUEST_RECORD_VOICE, asked.requestCode);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        SurveyJobs.settleFor(100, () -> false);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof VoiceDialogView);

        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        record.performClick();
        SurveyJobs.settleFor(100, () -> false);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof VoiceDialogView);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
