package io.lorralor.sdk.sectionsurvey.ui.dialog.video;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import example.ExampleHost;
import example.SurveyJobs;
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording sheet: a video question's record button opens it; without the recorder library it turns recording off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyRecordingTest {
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

    @Test
    public void theRecordingSheetOpensWithRecordingTurnedOffWithoutTheRecorderLibrary() {
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useSurvey", 1);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        SurveyJobs.signIn(host);
        SurveyJobs.addScreenPack(host, "pack-ui");
        MTKSectionSurveyActivity screen = SurveyJobs.showSurvey(host, "survey", "pack-ui", null, 1);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        RecyclerView list = screen.findViewById(io.lorralor.sdk.sectionsurvey.R.id.rv_cell_list);
        list.scrollToPosition(6);
        SurveyJobs.settleFor(300, () -> list.findViewHolderForAdapterPosition(6) != null);
        View video = list.findViewHolderForAdapterPosition(6).itemView;
        video.findViewById(io.lorralor.sdk.sectionsurvey.R.id.iv_record_btn_video).performClick();
        SurveyJobs.settleFor(300, () -> false);

        VideoDialogView sheet = (VideoDialogView) screen.getSupportFragmentManager().findFragmentByTag(VideoDialogView.Companion.getTAG());
        View root = sheet.requireView();
        assertFalse(root.findViewById(io.lorralor.sdk.sectionsurvey.R.id.iv_record_btn).isEnabled());
        assertEquals(View.GONE, root.findViewById(io.lorralor.sdk.sectionsurvey.R.id.fl_camera_container).getVisibility());
        assertEquals(screen.getString(io.lorralor.sdk.common.R.string.common_text_recording_unavailable),
                ((TextView) root.findViewById(io.lorralor.sdk.sectionsurvey.R.id.tv_record_status)).getText().toString());

        root.findViewById(io.lorralor.sdk.sectionsurvey.R.id.tv_cancel).performClick();
        SurveyJobs.settleFor(300, () -> false);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(VideoDialogView.Companion.getTAG()));
        assertTrue(!screen.isFinishing());
    }
}
