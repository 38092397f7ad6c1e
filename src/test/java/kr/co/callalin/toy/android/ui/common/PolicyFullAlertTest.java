package kr.co.callalin.toy.android.ui.common;

import android.os.Looper;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-window alert of the older screens, on the example game's activity. */
@RunWith(RobolectricTestRunner.class)
public class PolicyFullAlertTest {
    private ExampleHost host;
    private final List<String> heard = new ArrayList<>();
    private NXPFullAlertDialog alert;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        alert = new NXPFullAlertDialog(host.activity);
        alert.setTitle("Restore");
        alert.setMessage("Your data is back");
        alert.setPositiveButton("OK", v -> heard.add("positive"));
        alert.setNegativeButton("Cancel", v -> heard.add("negative"));
        alert.setOnCancelListener(d -> heard.add("cancel"));
        alert.setOnDismissListener(d -> heard.add("dismiss"));
        alert.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsItsTextsAndAButtonRunsItsListenerBeforeClosing() {
        assertEquals("Restore", ((TextView) alert.findViewById(com.callalin.platform.ui.R.id.title)).getText().toString());
        assertEquals("Your data is back", ((TextView) alert.findViewById(R.id.fullAlertViewContentsTextView)).getText().toString());

        alert.findViewById(R.id.fullAlertViewPositiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("positive", "dismiss"), heard);
        assertFalse(alert.isShowing());
    }

    @Test
    public void theCloseButtonCountsAsACancelNotAsTheNegativeButton() {
        alert.findViewById(com.callalin.platform.ui.R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(heard.contains("cancel"));
        assertFalse(heard.contains("negative"));
        assertFalse(alert.isShowing());
    }
}
