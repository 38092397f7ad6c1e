package kr.co.callalin.toy.android.ui.auth.arena.migration;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.MigrationJobs;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A guest account that must move to Arena: the selector's Guest button leads through the move, then Arena signs in. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersArenaMigrationTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    @Test
    public void theMovedAccountSignsInWithArena() {
        Map<String, Object> answer = MigrationJobs.arenaMigration(host, "player@example.com", "secret123", "mailed");

        assertTrue(answer.toString(), String.valueOf(answer.get("notice")).contains("Guest"));
        assertTrue(answer.toString(), String.valueOf(answer.get("completion")).startsWith("player@example.com"));
        ToyLoginResult login = (ToyLoginResult) answer.get("login");
        assertEquals(answer.toString(), 0, login.errorCode);
        // the Arena member signs in to the account that moved
        assertEquals(answer.get("legacyGuid"), login.result.guid);
        assertEquals(answer.get("legacyGuid"), answer.get("sessionGuid"));
        assertEquals(NXToyLoginType.LoginTypeNXArena.getValue(), answer.get("sessionType"));
    }
}
