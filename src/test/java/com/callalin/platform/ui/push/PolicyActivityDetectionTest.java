package com.callalin.platform.ui.push;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity-detection ask as the game starts it through NPAccount: the SDK's explanation, then the system's. */
@RunWith(RobolectricTestRunner.class)
public class PolicyActivityDetectionTest {
    private ExampleHost host;
    private final AtomicInteger heard = new AtomicInteger();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Dialog request() {
        NPAccount.getInstance().requestActivityDetection("SPECIFIC_CHANGE_POINT",
                "[{\"before\":\"WALKING\",\"after\":\"STILL\"}]", heard::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The analytics stand-in's agree log, once it has come. */
    private String agreeLog() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (String log : host.server.analytics()) {
                for (String line : log.split("\n")) {
                    if (line.contains("\"type\":\"GameScale_ActivityRecognitionAgree\"")) return line;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    @Test
    public void agreeingAsksTheSystemAndTheGrantIsLogged() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true);
        Dialog dialog = request();
        assertNotNull(dialog);
        ((Button) dialog.findViewById(R.id.permissionAgreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertArrayEquals(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, asked.requestedPermissions);
        assertEquals(0, heard.get());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.get());
        String log = agreeLog();
        assertNotNull(log);
        assertTrue(log, log.contains("\"permissiongrantresult\":1"));
    }

    @Test
    public void disagreeingSkipsTheSystemAndTheAnswerIsKeptForTheNextAsk() {
        Dialog dialog = request();
        ((Button) dialog.findViewById(R.id.permissionDisagreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        assertEquals(1, heard.get());
        String log = agreeLog();
        assertNotNull(log);
        assertTrue(log, log.contains("\"permissiongrantresult\":0"));

        // asked once: the next request answers at once, without a dialog
        Dialog again = request();
        assertTrue(again == dialog || again == null || !again.isShowing());
        assertEquals(2, heard.get());
    }
}
