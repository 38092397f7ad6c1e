package kr.co.callalin.toy.android.ui.auth.arena.migration;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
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
import standin.MigrationPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    @Test
    public void aWrongCodeLeavesTheArenaAccountUnlinkedUntilTheRightCodeOnALaterTry() {
        Map<String, Object> wrong = MigrationJobs.arenaMigration(host, "late@example.com", "secret123", "000000");

        assertEquals(wrong.toString(), "code", wrong.get("stoppedAt"));
        assertEquals("The code is not correct.", wrong.get("error"));
        assertNull(MigrationPaths.of(host.server).linkedGuid("late@example.com"));
        // closing the move is the player's cancel, which the selector shows
        assertTrue(wrong.toString(), String.valueOf(wrong.get("popup")).endsWith("(" + AuthErrorCode.UserCancel.value + ")"));
        assertNull(NXToySessionManager.getInstance().getValidSession());

        // the next move finds the address taken but unverified: the mailed code verifies it and it is linked
        Map<String, Object> linked = MigrationJobs.arenaMigration(host, "late@example.com", "secret123", "mailed");
        ToyLoginResult login = (ToyLoginResult) linked.get("login");
        assertEquals(linked.toString(), 0, login.errorCode);
        assertEquals(linked.get("legacyGuid"), login.result.guid);
        assertEquals(linked.get("legacyGuid"), MigrationPaths.of(host.server).linkedGuid("late@example.com"));
    }

    @Test
    public void anArenaAccountOfAnotherGameAccountOrAWrongPasswordIsNotLinked() {
        Map<String, Object> first = MigrationJobs.arenaMigration(host, "taken@example.com", "secret123", "mailed");
        assertEquals(first.toString(), 0, ((NXToyResult) first.get("login")).errorCode);

        Map<String, Object> taken = MigrationJobs.arenaMigration(host, "taken@example.com", "secret123", "mailed");
        assertEquals(taken.toString(), "signUp", taken.get("stoppedAt"));
        assertTrue(taken.toString(), String.valueOf(taken.get("error")).contains("cannot be linked"));

        Map<String, Object> wrongPassword = MigrationJobs.arenaMigration(host, "taken@example.com", "other-password", "mailed");
        assertEquals(wrongPassword.toString(), "signUp", wrongPassword.get("stoppedAt"));
        assertEquals("The e-mail address or the password is not correct.", wrongPassword.get("error"));

        // the Arena account still belongs to the first game account only
        assertEquals(first.get("legacyGuid"), MigrationPaths.of(host.server).linkedGuid("taken@example.com"));
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ((NXToyResult) taken.get("login")).errorCode);
    }
}
