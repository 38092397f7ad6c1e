package kr.co.callalin.toy.android.ui.baseplate;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older service menu as the game opens it through NPAccount: each item's code opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PolicyOlderServiceMenuTest {
    private ExampleHost host;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();
        PolicyPaths paths = PolicyPaths.of(host.server);
        JsonObject meta = new JsonObject();
        meta.addProperty("mailbox", "7");
        paths.addBasePlateItem(1, "Service menu", "account", "My account", null);
        paths.addBasePlateItem(1, "Service menu", "META_JS", "Mailbox", meta);
        paths.addBasePlateItem(1, "Service menu", "account_withdrawal", "Leave", null);
        NPAccount.getInstance().showBasePlate(host.activity, 1, new HashMap<>(), (key, result) ->
                heard.add(key + " " + result.requestTag + (result instanceof NXToyPlateActionPerformedResult
                        ? " " + ((NXToyPlateActionPerformedResult) result).result : "")));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private DialogFragment awaitDialog(String tag) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anItemsCodeOpensItsScreenAndMetaGoesToTheGame() {
        DialogFragment menu = awaitDialog(NXPBasePlateDialog.TAG);
        assertNotNull(menu);
        View root = menu.getDialog().getWindow().getDecorView();

        withText(root, "My account").performClick();
        assertNotNull(awaitDialog("NPUserInfoDialog"));

        withText(root, "Mailbox").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("meta_js " + NXToyRequestTag.PlateButtonClick.getValue() + " {\"mailbox\":\"7\"}", heard.get(0));
        assertTrue(!menu.isAdded() || menu.getDialog() == null || !menu.getDialog().isShowing());
    }

    @Test
    public void closingReportsPlateClosed() {
        DialogFragment menu = awaitDialog(NXPBasePlateDialog.TAG);
        menu.getDialog().findViewById(com.callalin.platform.ui.R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" " + NXToyRequestTag.PlateClosed.getValue(), heard.get(0));
    }

    @Test
    public void withdrawalShowsTheAccountAndAnUnofferedDeletionLeavesItOpen() {
        DialogFragment menu = awaitDialog(NXPBasePlateDialog.TAG);
        withText(menu.getDialog().getWindow().getDecorView(), "Leave").performClick();
        DialogFragment unregister = awaitDialog("NXPNexonUnregisterDialog");
        assertNotNull(unregister);
        View root = unregister.getDialog().getWindow().getDecorView();
        assertNotNull(withText(root, "Signed in as a guest"));

        assertTrue(root.findViewById(com.callalin.npaccount.R.id.nexon_unregister_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unregister.getDialog().isShowing());
        assertTrue(heard.isEmpty());
    }
}
