package kr.co.callalin.npaccount.lorralor;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import standin.SurveyPaths;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service info turns the survey SDK on, NPAccount starts MTKSDK, a sign-in logs it in. */
@RunWith(RobolectricTestRunner.class)
public class SurveyStartTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        // a fresh process: no enterToy answer kept from an earlier maintenance
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();
        // signed out, as a game starts (the SDK keeps its session for the process's life)
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    @After
    public void tearDown() {
        // signed out again: the SDK keeps its session for the process's life
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    private void useSurvey(int survey, int screenshot) {
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useSurvey", survey);
        host.server.serviceInfo().getAsJsonObject("lorralorUsage").addProperty("useScreenshot", screenshot);
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    /** What a sign-in does to the session; the survey SDK follows the session. */
    private static void signIn(ToyServerStandIn.Account account) {
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(account.guid).setNpToken(account.npToken).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
    }

    @Test
    public void aSignInLogsTheSurveySdkInWithTheFeaturesTheServiceTurnedOn() {
        useSurvey(1, 0);
        ToyServerStandIn.Account account = host.server.newAccount();

        String line = ExampleHost.await(done -> {
            MTKSDK.INSTANCE.setLogger(log -> { if (log.startsWith("lorralor: login")) done.accept(log); });
            signIn(account);
        });

        assertEquals("lorralor: login succeeded", line);
        SurveyPaths.Login login = SurveyPaths.of(host.server).login(account.npToken);
        assertEquals(account.guid, login.memberSn);
        assertEquals("1000", login.serviceId);
        assertTrue(login.features.get("survey").getAsBoolean());
        assertFalse(login.features.get("capture").getAsBoolean());
        assertFalse(login.features.get("recording").getAsBoolean());
    }

    @Test
    public void theGamesNxLogsReachTheSurveySdkOnceLoggedInAndMalformedOnesAreDropped() {
        useSurvey(1, 0);
        ToyServerStandIn.Account account = host.server.newAccount();
        java.util.List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>();
        ExampleHost.await(done -> {
            MTKSDK.INSTANCE.setLogger(log -> { lines.add(log); if (log.startsWith("lorralor: login")) done.accept(log); });
            signIn(account);
        });

        MTKSDK.INSTANCE.handleNXLog("not json");
        MTKSDK.INSTANCE.handleNXLog("{\"type\":\"stage\",\"stage\":{\"id\":3}}");

        assertEquals("lorralor: nx log KmmNXLogModel(key='stage', data={\"id\":3})", lines.get(lines.size() - 1));
        assertEquals(1, lines.stream().filter(line -> line.startsWith("lorralor: nx log")).count());
    }

    @Test
    public void aServiceWithEveryFeatureOffGetsNoSurveyLogin() {
        useSurvey(0, 0);
        ToyServerStandIn.Account account = host.server.newAccount();

        // the session observer decides at once; nothing is posted
        signIn(account);

        assertNull(SurveyPaths.of(host.server).login(account.npToken));
        assertTrue(host.server.received("/login").isEmpty());
    }

    @Test
    public void aTokenTheServerDidNotGiveIsRefused() {
        useSurvey(1, 1);
        ToyServerStandIn.Account account = host.server.newAccount();
        host.server.expireTokens();

        String line = ExampleHost.await(done -> {
            MTKSDK.INSTANCE.setLogger(log -> { if (log.startsWith("lorralor: login")) done.accept(log); });
            signIn(account);
        });

        assertTrue(line, line.startsWith("lorralor: login failed"));
        assertNull(SurveyPaths.of(host.server).login(account.npToken));
    }
}
