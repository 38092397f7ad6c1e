package com.callalin.platform.ui.common;

import android.app.UiModeManager;
import android.content.Context;
import android.view.View;

import com.callalin.platform.ui.util.NUIThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import example.AccountScreens;
import example.ExampleHost;
import kotlin.Unit;
import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared screens and settings: the alert, the pages of a navigation screen, locale, country and colour mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountSharedScreensTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAlertRunsTheListenerOfThePressedButtonAndCloses() {
        List<String> pressed = new ArrayList<>();
        NUIAlertDialog dialog = new NUIAlertDialog(host.activity);
        dialog.setMessage("Do you want to sign out?");
        dialog.setPositiveButton("OK", v -> pressed.add("positive"));
        dialog.setNegativeButton("Cancel", v -> pressed.add("negative"));
        dialog.show();

        AccountScreens.press(dialog.getWindow().getDecorView(), "Cancel");

        assertEquals(Arrays.asList("negative"), pressed);
        assertFalse(dialog.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNavigationScreenPushesAndPopsItsPages() {
        Map<String, Object> out = (Map<String, Object>) example.AccountJobs.navigation(host,
                new String[] {"press", "Next", "press", "Next", "press", "backBtn", "press", "backBtn", "press", "closeBtn"});

        assertEquals(Arrays.asList("Next -> AccountNavigationScreen", "Next -> AccountNavigationScreen",
                "backBtn -> AccountNavigationScreen", "backBtn -> AccountNavigationScreen", "closeBtn -> (none)"), out.get("steps"));
        assertEquals(Arrays.asList("CloseButton"), out.get("closes"));
    }

    @Test
    public void theBackButtonShowsOnlyAboveTheFirstPage() {
        example.AccountNavigationScreen screen = new example.AccountNavigationScreen();
        screen.showDialog(host.activity, "navigation");
        AccountScreens.settle();
        assertEquals(View.INVISIBLE, screen.getBackButtonVisibility());

        AccountScreens.press(AccountScreens.root(screen), "Next");
        assertEquals(View.VISIBLE, screen.getBackButtonVisibility());
        assertEquals("Step 2", screen.getNavigationTitle());

        // the device's back key pops the page; at the first page it closes the screen
        screen.onBackPressed();
        AccountScreens.settle();
        assertEquals(View.INVISIBLE, screen.getBackButtonVisibility());
        screen.onBackPressed();
        AccountScreens.settle();
        assertEquals(Arrays.asList("DeviceBackButton"), screen.closes);
    }

    @Test
    public void localeIsTheOneSetAndTheCountryTheOneTheServerReports() {
        NPAccount.getInstance().setLocale("ko_KR");
        host.server.setCountry("JP");

        List<Object> located = ExampleHost.await(done -> NPAccount.getInstance().loadLocatedCountry((error, country, number) -> {
            done.accept(Arrays.asList(error.getErrorCode(), country));
            return Unit.INSTANCE;
        }));

        assertEquals("ko_KR", NPAccount.getInstance().getLocale());
        assertEquals(Arrays.asList(0, "JP"), located);
    }

    @Test
    public void darkModeAddsTheDarkThemeToPageUrls() {
        NPAccount.getInstance().setUserInterfaceStyle(2);

        assertEquals(2, NPAccount.getInstance().getUserInterfaceStyle());
        UiModeManager uiMode = (UiModeManager) host.activity.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());
        // the system applies the night mode the SDK asked for, as a device does
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals("https://page.example/term/3?theme=dark", NUIThemeUtils.toCurrentColorSystemUrl("https://page.example/term/3", host.activity));

        NPAccount.getInstance().setUserInterfaceStyle(1);
        RuntimeEnvironment.setQualifiers("+notnight");
        assertEquals("https://page.example/term/3", NUIThemeUtils.toCurrentColorSystemUrl("https://page.example/term/3", host.activity));
    }
}
