package com.callalin.platform.ui.policy.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import example.ExampleHost;
import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions as the game asks for them through NPAccount, its activity forwarding the answer. */
@RunWith(RobolectricTestRunner.class)
public class PolicyRuntimePermissionTest {
    private static final int CODE = 4321;
    private ExampleHost host;
    private final AtomicReference<int[]> answer = new AtomicReference<>();
    private final AtomicReference<String[]> answered = new AtomicReference<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Dialog request(String... permissions) {
        NPRequestPermissionInfo info = new NPRequestPermissionInfo();
        info.setTitle("Camera for the photo board");
        for (String permission : permissions) info.addPermission(permission, "to take photos");
        NPAccount.getInstance().requestPermissions(host.activity, info, CODE, (code, names, results) -> {
            answered.set(names);
            answer.set(results);
        });
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingAsksTheSystemAndTheForwardedAnswerComesBack() {
        Dialog dialog = request(Manifest.permission.CAMERA);

        assertTrue(dialog.isShowing());
        assertEquals("Camera for the photo board",
                ((TextView) dialog.findViewById(R.id.permissionConfirmMessageTop)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.permissionConfirmMessage)).getText().toString()
                .contains("Camera: to take photos"));
        ((Button) dialog.findViewById(R.id.permissionAgreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertNull(answer.get());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.activity.onRequestPermissionsResult(CODE, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answered.get());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answer.get());
    }

    @Test
    public void disagreeingAnswersDeniedWithoutAskingTheSystem() {
        Dialog dialog = request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        ((Button) dialog.findViewById(R.id.permissionDisagreeButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, answered.get());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}, answer.get());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void grantedPermissionsAnswerAtOnceAndOtherRequestCodesAreIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(Manifest.permission.CAMERA);

        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answer.get());

        answer.set(null);
        host.activity.onRequestPermissionsResult(CODE + 1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer.get());
        assertNotNull(answered.get());
    }
}
