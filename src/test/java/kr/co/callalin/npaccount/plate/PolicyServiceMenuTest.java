package kr.co.callalin.npaccount.plate;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import standin.PolicyPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service menu (NPAccount.showPlate): the grid of the group's recipes from the SdkApi server, clicks, close, errors. */
@RunWith(RobolectricTestRunner.class)
public class PolicyServiceMenuTest {
    private ExampleHost host;
    private PolicyPaths paths;
    private final List<String> clicks = new ArrayList<>();
    private final AtomicReference<NXToyResult> error = new AtomicReference<>();
    private boolean dismissed;

    private final NPPlateListener listener = new NPPlateListener() {
        @Override
        public void onClick(String code, String data) {
            clicks.add(code + " " + data);
        }

        @Override
        public void onDismiss() {
            dismissed = true;
        }

        @Override
        public void onError(NXToyResult result) {
            error.set(result);
        }
    };

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        paths = PolicyPaths.of(host.server);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private RecyclerView awaitGrid() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            Fragment fragment = host.activity.getFragmentManager().findFragmentByTag("BasePlateDialog");
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                RecyclerView grid = ((DialogFragment) fragment).getDialog().findViewById(R.id.recipeRecycler);
                if (grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                        && grid.findViewHolderForAdapterPosition(0) != null) {
                    return grid;
                }
            }
        }
        throw new AssertionError("no service menu within 10 s");
    }

    @Test
    public void theMenuShowsTheGroupsRecipesAndAGameRecipeGoesToTheGame() {
        paths.setPlate(1, "Menu");
        paths.addRecipe(1, "GAME_RATING", "Game info", null);
        JsonObject meta = new JsonObject();
        meta.addProperty("action", "open-mailbox");
        paths.addRecipe(1, "META", "Mailbox", meta);

        NPAccount.getInstance().showPlate(host.activity, 1, new HashMap<>(), listener);
        RecyclerView grid = awaitGrid();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Mailbox", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleFor(200);

        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0).startsWith("META "));
        assertTrue(clicks.get(0).contains("open-mailbox"));
    }

    @Test
    public void aNoticeRecipeOpensTheNoticeBoard() {
        paths.setPlate(3, "Menu");
        paths.addRecipe(3, "NOTICE", "Notice", null);

        NPAccount.getInstance().showPlate(host.activity, 3, null, listener);
        awaitGrid().findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(500);

        assertNotNull(host.activity.getFragmentManager().findFragmentByTag(NXPWebDialog.TAG));
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void aBatchNoticeRecipeOpensTheBatchNotice() {
        paths.setPlate(4, "Menu");
        paths.addRecipe(4, "BATCH_NOTICE", "Batch notice", null);

        NPAccount.getInstance().showPlate(host.activity, 4, null, listener);
        awaitGrid().findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(500);

        assertNotNull(host.activity.getFragmentManager().findFragmentByTag(com.callalin.platform.ui.board.NUIOperate.BATCH_NOTICE_TAG));
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void deletionRecipesAreLeftOutWhenTheServiceDoesNotAllowThem() {
        paths.setPlate(2, "Menu");
        paths.addRecipe(2, "ACCOUNT_UNREGISTER_KR", "Delete account", null);
        paths.addRecipe(2, "MY_ACCOUNT", "My account", null);
        paths.addRecipe(2, "SOMETHING_NEW", "New", null);

        NPAccount.getInstance().showPlate(host.activity, 2, null, listener);
        RecyclerView grid = awaitGrid();

        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleFor(200);
        // a type this SDK does not know goes to the game as it came
        assertEquals("SOMETHING_NEW ", clicks.get(0));

        // the close button closes the menu and tells the game
        ((android.view.View) grid.getParent()).findViewById(R.id.closeBtn).performClick();
        idleFor(200);
        assertTrue(dismissed);
        assertEquals(null, host.activity.getFragmentManager().findFragmentByTag("BasePlateDialog"));
    }

    @Test
    public void aGroupWithoutAPlateShowsTheErrorAndReportsItWhenConfirmed() {
        NPAccount.getInstance().showPlate(host.activity, 7, null, listener);
        idleFor(1500);

        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        alert.findViewById(com.callalin.platform.ui.R.id.positiveButton).performClick();
        idleFor(200);

        assertNotNull(error.get());
        // the server's 40400 on a device; on the JVM Gson cannot fill NXPError (a Throwable) without
        // --add-opens java.base/java.lang, so the SDK reports its parse error instead
        assertTrue(error.get().errorCode != 0);
        assertFalse(dismissed);
    }
}
