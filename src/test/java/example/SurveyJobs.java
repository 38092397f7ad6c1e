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
        // survey-screen [pages|list] [control...]: the survey screen for a two-section pack (choice, multiple choice,
        // grid, range, text, image and video questions), saved as target/survey-screen.png; then each control (id name
        // or text) is pressed in turn, e.g. "survey-screen pages Red next_button skip_button"; "types" (or "types-rules",
        // with each question's rule) shows likert, smiley, rank-order and fill-blank questions instead, where "smiley:N"
        // presses the Nth face and "Gold=30" types 30 into the field beside Gold; a press that opens the grid's answer
        // screen (target/survey-grid.png) goes on there ("Sound:2" presses row Sound's column 2) until it closes
        jobs.put("survey-screen", SurveyJobs::screen);
        // survey-video [url [control]]: a video attached to a question: its preview's play button opens the video
        // viewer (saved as target/survey-video.png); then the control (id name or text, default close_button) is pressed
        // survey-pick [file]: on the survey screen the image question's upload button, photo, and the picker hands back the
        // file (default: a red 40x30 PNG written to the cache); it is uploaded and becomes the answer (target/survey-pick.png)
        jobs.put("survey-pick", (host, in) -> pick(host, in.length > 0 ? in[0] : null));
        // survey-image [url]: a picture attached to a question (default: a red 40x30 PNG in the cache): a press on it opens
        // the image viewer (saved as target/survey-image.png), where a tap closes it
        jobs.put("survey-image", (host, in) -> image(host, in.length > 0 ? in[0]
                : android.net.Uri.fromFile(redPng(new java.io.File(host.activity.getCacheDir(), "attached.png"))).toString()));
        jobs.put("survey-video", (host, in) -> video(host, in.length > 0 ? in[0] : host.server.baseUrl() + "/media/clip.mp4",
                in.length > 1 ? in[1] : "close_button"));
        // survey-voice [seconds]: a survey with a voice question: its record button opens the recording sheet, which
        // counts down, records for the seconds (default 1) and stops; the sheet is saved as target/survey-voice.png, then
        // its submit sends the take to the server, whose recording becomes the question's answer
        jobs.put("survey-voice", (host, in) -> voice(host, in.length > 0 ? Double.parseDouble(in[0]) : 1));
    }

    /** The example pack the survey screen shows: its first section asks one of each kind, its second one text. */
    public static void addScreenPack(ExampleHost host, String packId) {
        com.google.gson.JsonObject choice = question("q-choice", "multipleChoice", true);
        choice.add("choices", choices("Red", "Green", "Blue"));
        choice.add("multipleChoiceRule", rule("allowOneAnswer", true));
        com.google.gson.JsonObject many = question("q-many", "multipleChoice", false);
        many.add("choices", choices("Maps", "Music", "Chat"));
        com.google.gson.JsonObject grid = new com.google.gson.JsonObject();
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (String row : new String[]{"Graphics", "Sound"}) {
            com.google.gson.JsonObject asked = question("q-grid-" + row.toLowerCase(), "grid", false);
            asked.addProperty("text", row);
            com.google.gson.JsonObject columns = new com.google.gson.JsonObject();
            com.google.gson.JsonArray values = new com.google.gson.JsonArray();
            for (String value : new String[]{"1", "2", "3"}) values.add(value);
            columns.add("columnValues", values);
            columns.addProperty("allowOneAnswer", true);
            asked.add("gridRule", columns);
            com.google.gson.JsonObject section = new com.google.gson.JsonObject();
            section.addProperty("objectId", "s1");
            asked.add("section", section);
            rows.add(asked);
        }
        grid.add("grids", rows);
        com.google.gson.JsonObject range = question("q-range", "range", true);
        range.add("choices", choices("Never", "Sometimes", "Often", "Always", "Daily"));
        SurveyPaths.of(host.server).addPack(packId,
                section("s1", choice, many, grid, range, question("q-text", "openEnd", false),
                        question("q-image", "imageUpload", false), question("q-video", "video", false)),
                section("s2", question("q-more", "openEnd", true)));
    }

    /**
     * A pack whose one section asks a likert (required), a smiley, a rank-order and a fill-blank question; with rules,
     * the range questions' isIncrement, the rank order's random option and decimal fill-blank answers.
     */
    public static void addTypesPack(ExampleHost host, String packId, boolean withRules) {
        com.google.gson.JsonObject likert = question("q-likert", "likert", true);
        likert.add("choices", choices("Bad", "Poor", "Fair", "Good", "Great"));
        com.google.gson.JsonObject smiley = question("q-smiley", "smiley", false);
        com.google.gson.JsonObject rank = question("q-rank", "rankOrder", false);
        rank.add("choices", choices("Speed", "Story", "Art"));
        com.google.gson.JsonObject blank = question("q-blank", "fillBlank", false);
        blank.add("choices", choices("Gold", "Gems"));
        if (withRules) {
            likert.add("rangeRule", rule("isIncrement", true));
            smiley.add("rangeRule", rule("isIncrement", true));
            rank.add("rankOrderRule", rule("randomOption", true));
            com.google.gson.JsonObject decimal = new com.google.gson.JsonObject();
            decimal.addProperty("answerType", "decimal");
            blank.add("fillBlankRule", decimal);
        }
        SurveyPaths.of(host.server).addPack(packId, section("s1", likert, smiley, rank, blank));
    }

    private static com.google.gson.JsonArray choices(String... texts) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String text : texts) {
            com.google.gson.JsonObject choice = new com.google.gson.JsonObject();
            choice.addProperty("text", text);
            list.add(choice);
        }
        return list;
    }

    private static com.google.gson.JsonObject rule(String name, boolean value) {
        com.google.gson.JsonObject rule = new com.google.gson.JsonObject();
        rule.addProperty(name, value);
        return rule;
    }

    /**
     * The game shows the survey screen through NPAccount (packType "interview": the one question questionId);
     * answers the screen once its section is on it.
     */
    public static io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity showSurvey(ExampleHost host, String packType,
            String packId, String questionId, int scrollType) {
        boolean shown = NPAccount.getInstance().showSurvey(host.activity, packType, packId, "p-1", questionId, scrollType, SURVEY_REQUEST);
        if (!shown) return null;
        android.content.Intent started = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity screen = org.robolectric.Robolectric.buildActivity(
                io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity.class, started).setup().get();
        settle(() -> io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getDataObjects() != null
                && shownItems(screen) > 0);
        return screen;
    }

    public static final int SURVEY_REQUEST = 7001;

    /** Runs the UI thread until the condition holds (the SDK's calls answer from other threads), at most 10 s. */
    public static void settle(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** As settle, for at most millis. */
    public static void settleFor(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** How many items the screen's list or pager holds. */
    public static int shownItems(android.app.Activity screen) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        androidx.viewpager2.widget.ViewPager2 pager = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.view_pager);
        if (list != null && list.getVisibility() == android.view.View.VISIBLE && list.getAdapter() != null) return list.getAdapter().getItemCount();
        if (pager != null && pager.getVisibility() == android.view.View.VISIBLE && pager.getAdapter() != null) return pager.getAdapter().getItemCount();
        return 0;
    }

    /** survey-screen: the screen for the example pack, its PNG, then each control pressed in turn. */
    static Map<String, Object> screen(ExampleHost host, String[] in) {
        start(host, new String[]{"survey"});
        if (in.length > 0 && in[0].startsWith("types")) addTypesPack(host, "pack-ui", in[0].equals("types-rules"));
        else addScreenPack(host, "pack-ui");
        int scrollType = in.length > 0 && in[0].equals("pages") ? 0 : 1;
        io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity screen = showSurvey(host, "survey", "pack-ui", null, scrollType);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("shown", screen != null);
        if (screen == null) return answer;
        answer.put("section", io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
        answer.put("items", shownItems(screen));
        android.view.View root = screen.getWindow().getDecorView();
        answer.put("png", PolicyJobs.savePng(root, "survey-screen"));
        java.util.List<String> pressed = new java.util.ArrayList<>();
        // the grid's answer screen, while a press has it open, and the intent that started it
        android.app.Activity grid = null;
        android.content.Intent gridStarted = null;
        for (int i = 1; i < in.length; i++) {
            if (grid != null) {
                actOnGrid(grid, in[i]);
                pressed.add(in[i] + " -> grid, submit " + (grid.findViewById(io.lorralor.sdk.sectionsurvey.R.id.btn_submit).isEnabled() ? "on" : "off"));
                if (grid.isFinishing()) {
                    // closed: its result goes back to the survey screen
                    org.robolectric.Shadows.shadowOf(screen).receiveResult(gridStarted, org.robolectric.Shadows.shadowOf(grid).getResultCode(),
                            org.robolectric.Shadows.shadowOf(grid).getResultIntent());
                    settleFor(300, () -> false);
                    grid = null;
                }
                continue;
            }
            String before = io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getSection().getObjectId();
            act(screen, in[i]);
            // a press may send the section and load another: a while for the server's answer
            settleFor(2_000, () -> screen.isFinishing()
                    || !before.equals(io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getSection().getObjectId()));
            pressed.add(in[i] + " -> " + io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getSection().getObjectId());
            android.content.Intent started = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            if (started != null && io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity.class.getName().equals(started.getComponent().getClassName())) {
                gridStarted = started;
                grid = org.robolectric.Robolectric.buildActivity(io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity.class, started).setup().get();
                settleFor(100, () -> false);
                answer.put("gridPng", PolicyJobs.savePng(grid.getWindow().getDecorView(), "survey-grid"));
            }
        }
        answer.put("pressed", pressed);
        answer.put("invalidShown", io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.isInvalidQuestionCheckMode());
        answer.put("answers", String.valueOf(io.lorralor.sharedmodule.manager.KmmSurveyDataManager.INSTANCE.getFinalAnswersFromQuestionObjects()));
        answer.put("serverGot", String.valueOf(SurveyPaths.of(host.server).answers("p-1", "s1")));
        answer.put("finished", screen.isFinishing());
        if (in.length > 1) answer.put("pngAfter", PolicyJobs.savePng(screen.getWindow().getDecorView(), "survey-screen-after"));
        return answer;
    }

    /** survey-pick: the picker's result for the image question of the example pack, uploaded, and what the server made of it. */
    static Map<String, Object> pick(ExampleHost host, String path) {
        start(host, new String[]{"survey"});
        addScreenPack(host, "pack-ui");
        io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity screen = showSurvey(host, "survey", "pack-ui", null, 1);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (screen == null) return answer;
        org.robolectric.Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        list.scrollToPosition(5);
        settleFor(300, () -> list.findViewHolderForAdapterPosition(5) != null);
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(io.lorralor.sdk.sectionsurvey.R.id.upload_button).performClick();
        settleFor(300, () -> false);
        // the kind of media: video, photo
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settleFor(300, () -> false);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        answer.put("picker", picker == null ? null : picker.intent.getAction() + " " + picker.requestCode);
        if (picker == null) return answer;
        java.io.File file = path == null ? redPng(new java.io.File(screen.getCacheDir(), "picked.png")) : new java.io.File(path);
        org.robolectric.Shadows.shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        KmmSurveyQuestion question = KmmSurveyDataManager.INSTANCE.getSurveyQuestionWithId("q-image");
        settle(() -> question.getAnswers() != null);
        answer.put("answer", String.valueOf(question.getAnswers()));
        answer.put("serverMade", String.valueOf(SurveyPaths.of(host.server).mediaObjects()));
        answer.put("png", PolicyJobs.savePng(screen.getWindow().getDecorView(), "survey-pick"));
        return answer;
    }

    /** Writes a red 40x30 PNG to the file. */
    private static java.io.File redPng(java.io.File file) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return file;
    }

    /** A pack of one section asking one voice question (a 60 s limit), as the voice jobs and tests show it. */
    public static void addVoicePack(ExampleHost host, String packId) {
        com.google.gson.JsonObject voice = question("q-voice", "voice", true);
        com.google.gson.JsonObject limit = new com.google.gson.JsonObject();
        // the limit the guide names, and the one the sheet records to
        limit.addProperty("recordLimit", 60);
        limit.addProperty("recordingRuleListenTime", 60);
        voice.add("recordingRule", limit);
        SurveyPaths.of(host.server).addPack(packId, section("s1", voice));
    }

    /**
     * On the survey screen, the voice item's record button (with the microphone granted) opens the recording sheet;
     * the sheet's record button counts down and records, its stop button ends the take; answers the sheet.
     */
    public static io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView recordVoice(
            io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity screen, double seconds) {
        org.robolectric.Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        settleFor(300, () -> list.findViewHolderForAdapterPosition(0) != null);
        press(list.findViewHolderForAdapterPosition(0).itemView, "iv_record_btn_voice");
        if (!(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView)) return null;
        io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView sheet =
                (io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        press(sheet.getWindow().getDecorView(), "iv_record_btn");
        // the countdown: 3, 2, 1
        settle(() -> sheet.getCurrentRecordingStatus() == io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView.VoiceRecordingStatus.recording);
        settleFor((long) (seconds * 1000), () -> false);
        press(sheet.getWindow().getDecorView(), "iv_stop_record");
        settle(() -> sheet.binding.tvSubmit.isEnabled());
        // Robolectric's recorder writes no audio into the file the recorder opened: the bytes a device would have
        // recorded (4 KB of a tone's samples) stand in for them
        byte[] take = new byte[4096];
        for (int i = 0; i < take.length; i++) take[i] = (byte) (100 * Math.sin(i / 8.0));
        try {
            java.nio.file.Files.write(new java.io.File(sheet.getAudioFilePath()).toPath(), take);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return sheet;
    }

    /** survey-voice: the voice question's take, recorded on its sheet and sent; what the item and the server made of it. */
    static Map<String, Object> voice(ExampleHost host, double seconds) {
        start(host, new String[]{"survey"});
        addVoicePack(host, "pack-voice");
        io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity screen = showSurvey(host, "survey", "pack-voice", null, 1);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (screen == null) return answer;
        io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView sheet = recordVoice(screen, seconds);
        answer.put("sheet", sheet != null);
        if (sheet == null) return answer;
        answer.put("status", sheet.binding.tvStatus.getText().toString());
        answer.put("file", sheet.getAudioFilePath());
        answer.put("png", PolicyJobs.savePng(sheet.getWindow().getDecorView(), "survey-voice"));
        press(sheet.getWindow().getDecorView(), "tv_submit");
        KmmSurveyQuestion question = KmmSurveyDataManager.INSTANCE.getSurveyQuestionWithId("q-voice");
        settle(() -> question.getAnswers() != null);
        settleFor(300, () -> !sheet.isShowing());
        answer.put("sheetShowing", sheet.isShowing());
        answer.put("answer", String.valueOf(question.getAnswers()));
        answer.put("serverMade", String.valueOf(SurveyPaths.of(host.server).mediaObjects()));
        answer.put("pngAfter", PolicyJobs.savePng(screen.getWindow().getDecorView(), "survey-voice-after"));
        return answer;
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

    /**
     * The picture survey items show for an attached image, in the game's window; a press on it opens the image viewer,
     * where a tap closes it.
     */
    public static Map<String, Object> image(ExampleHost host, String url) {
        start(host, new String[]{"survey"});
        io.lorralor.sdk.common.custom.widget.MTKAttachedImageView picture =
                new io.lorralor.sdk.common.custom.widget.MTKAttachedImageView(host.activity, null);
        host.activity.setContentView(picture);
        picture.loadImageFrom(url, true);
        android.view.View image = picture.findViewById(io.lorralor.sdk.common.R.id.image_view);
        settle(image::hasOnClickListeners);
        Map<String, Object> answer = new LinkedHashMap<>();
        press(picture, "image_view");
        android.content.Intent started = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        answer.put("started", started == null ? null : started.getComponent().getClassName());
        if (started == null) return answer;
        answer.put("url", started.getStringExtra("INTENT_URL"));
        android.app.Activity viewer = org.robolectric.Robolectric.buildActivity(io.lorralor.sdk.common.util.MTKImageActivity.class, started).setup().get();
        android.view.View root = viewer.getWindow().getDecorView();
        answer.put("png", PolicyJobs.savePng(root, "survey-image"));
        // a tap on the page
        WebJobs.find(root, android.webkit.WebView.class).performClick();
        answer.put("finished", viewer.isFinishing());
        return answer;
    }

    /**
     * Presses the shown view with the id name (in the app's resources), else the shown text control (or the
     * nearest view around it that listens for clicks, as a tap on a choice's label reaches its box).
     */
    /**
     * On the survey screen's list, the control on the item that shows it (the list is scrolled to each item in turn):
     * "label=value" types the value into the field beside the label ("seek_bar=N" drags a range's bar to step N),
     * "smiley:N" presses the Nth face, anything else (an id name or a text) is pressed; a control on no item (the
     * screen's buttons) is pressed on the screen.
     */
    public static void act(android.app.Activity screen, String control) {
        String[] typed = control.split("=", 2);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        for (int position = 0; list != null && list.isShown() && position < list.getAdapter().getItemCount(); position++) {
            android.view.View item = holderAt(screen, position).itemView;
            if (control.startsWith("smiley:")) {
                android.view.ViewGroup faces = item.findViewById(io.lorralor.sdk.sectionsurvey.R.id.smiley_container);
                if (faces == null) continue;
                faces.getChildAt(Integer.parseInt(control.substring(7)) - 1).performClick();
                return;
            }
            android.view.View byId = item.findViewById(screen.getResources().getIdentifier(typed[0], "id", screen.getPackageName()));
            if (byId instanceof android.widget.SeekBar && typed.length == 2) {
                ((android.widget.SeekBar) byId).setProgress(Integer.parseInt(typed[1]));
                return;
            }
            if (byId != null && byId.isShown() && typed.length == 1) {
                press(item, control);
                return;
            }
            for (android.widget.TextView text : LoginScreens.texts(item)) {
                if (!text.getText().toString().equalsIgnoreCase(typed[0]) || text instanceof android.widget.EditText) continue;
                if (typed.length == 2) {
                    android.view.ViewGroup row = (android.view.ViewGroup) text.getParent();
                    for (int i = 0; i < row.getChildCount(); i++) {
                        if (row.getChildAt(i) instanceof android.widget.EditText) ((android.widget.EditText) row.getChildAt(i)).setText(typed[1]);
                    }
                } else {
                    press(item, control);
                }
                return;
            }
        }
        press(screen.getWindow().getDecorView(), control);
    }

    /**
     * On the grid's answer screen: "Row:column" presses the button of that row's column; a control (btn_submit) is
     * tapped, which does nothing while it is disabled.
     */
    public static void actOnGrid(android.app.Activity grid, String control) {
        android.view.View root = grid.getWindow().getDecorView();
        String[] cell = control.split(":", 2);
        if (cell.length == 2) {
            for (android.widget.TextView label : LoginScreens.texts(root)) {
                android.view.View button = label.getText().toString().equalsIgnoreCase(cell[0])
                        ? ((android.view.View) label.getParent()).findViewWithTag(cell[1]) : null;
                if (button == null) continue;
                button.performClick();
                return;
            }
            throw new IllegalArgumentException("no cell " + control);
        }
        android.view.View view = root.findViewById(root.getResources().getIdentifier(control, "id", grid.getPackageName()));
        if (view == null || view.isEnabled()) press(root, control);
    }

    /** The holder the survey screen's list shows at position, once scrolled to it. */
    public static androidx.recyclerview.widget.RecyclerView.ViewHolder holderAt(android.app.Activity screen, int position) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        list.scrollToPosition(position);
        settleFor(200, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }

    public static void press(android.view.View root, String control) {
        int id = root.getResources().getIdentifier(control, "id", root.getContext().getPackageName());
        android.view.View view = id == 0 ? null : root.findViewById(id);
        // a control that is not on the screen can't be pressed
        if (view != null && !view.isShown()) throw new IllegalArgumentException("not shown: " + control);
        if (view == null) {
            for (android.widget.TextView text : LoginScreens.texts(root)) {
                if (text.getText().toString().equalsIgnoreCase(control)) {
                    view = text;
                    break;
                }
            }
            while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
                view = (android.view.View) view.getParent();
            }
        }
        if (view == null) {
            // a dialog over the screen (the survey's confirmations)
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() != root) {
                press(dialog.getWindow().getDecorView(), control);
                return;
            }
            throw new IllegalArgumentException("no control " + control);
        }
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            // the toolbar's navigation button (back or close)
            android.view.ViewGroup bar = (android.view.ViewGroup) view;
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof android.widget.ImageButton) view = bar.getChildAt(i);
            }
        }
        view.performClick();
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
