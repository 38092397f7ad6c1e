package kr.co.callalin.npaccount.community;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.community.NXPCommunity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.CommunityJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import standin.CommunityPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The community through its game facade NPCommunity, against the stand-in's community and badge paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.signIn();
    }

    @After
    public void tearDown() {
        // the device's community memory outlives the test (the preferences are the SDK's, not the test app's)
        NXPCommunity.INSTANCE.setLastAccessCommunityId(0);
        NXPCommunity.INSTANCE.setRegionChangeAlertShown(false);
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    @Test
    public void aMetaBannerHandsItsMetaToTheGameAndClosesTheCommunity() {
        CommunityJobs.exampleCommunity(host, CommunityJobs.country()).issueBoaraKey();
        List<String> clicks = new ArrayList<>();
        List<NXToyCloseResult> closes = new ArrayList<>();
        List<NXToyResult> failures = new ArrayList<>();

        NPCommunity.Companion.showCommunity(host.activity, clicks::add, closes::add, failures::add);
        Map<String, Object> screen = CommunityJobs.press(host, "Reward");

        assertEquals(List.of("reward=gem100"), clicks);
        assertEquals(1, closes.size());
        assertEquals("community", closes.get(0).screenName);
        assertTrue(failures.isEmpty());
        assertEquals(false, screen.get("communityShowing"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBoardTabLoadsTheCommunitysBoardPageForTheUserAndCloseTellsTheGame() {
        CommunityJobs.exampleCommunity(host, CommunityJobs.country()).issueBoaraKey();
        List<NXToyCloseResult> closes = new ArrayList<>();
        NPCommunity.Companion.showCommunity(host.activity, meta -> { }, closes::add, result -> { });

        Map<String, Object> page = (Map<String, Object>) CommunityJobs.press(host, "BOARD").get("page");
        CommunityJobs.press(host, "community_close_button");

        String url = (String) page.get("url");
        assertTrue(url, url.startsWith(host.server.baseUrl() + "/sdk/board_main?"));
        assertTrue(url, url.contains("npsn=" + NXToySessionManager.getInstance().getSession().getUserId()));
        assertTrue(url, url.contains("isGuest=true"));
        assertEquals(200, page.get("status"));
        assertEquals(1, closes.size());
        assertEquals("community", closes.get(0).screenName);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aThreadLinkOpensTheCommunityOfTheThreadAtThatThread() {
        CommunityPaths paths = CommunityJobs.exampleCommunity(host, "ZZ");
        paths.issueBoaraKey();
        long threadId = paths.addThread(CommunityJobs.COMMUNITY_ID, CommunityJobs.BOARD_ID, "Free board", "Raid tonight");

        NPCommunity.Companion.showCommunity(host.activity, Map.of("threadId", String.valueOf(threadId)), meta -> { }, result -> { }, result -> { });
        Map<String, Object> page = (Map<String, Object>) CommunityJobs.press(host).get("page");

        String url = (String) page.get("url");
        assertTrue(url, url.startsWith(host.server.baseUrl() + "/sdk/board_view?"));
        assertTrue(url, url.contains("thread=" + threadId));
        assertEquals(200, page.get("status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void movingToAnotherRegionsCommunityRemembersItAndShowsIt() {
        CommunityPaths paths = CommunityJobs.exampleCommunity(host, CommunityJobs.country());
        paths.issueBoaraKey();
        paths.addCommunity(8, "other", "Other Community", "ZZ");
        paths.addBanner(8, 1, "Other news", "WEB_LINK", host.server.baseUrl() + "/board/notice?gid=1000&locale=en_US");

        NPCommunity.Companion.showCommunity(host.activity, meta -> { }, result -> { }, result -> { });
        CommunityJobs.press(host, "REGION_CHANGE", "Other Community", "Move");
        Map<String, Object> moved = CommunityJobs.press(host, "OK");
        CommunityJobs.press(host, "HOME");
        List<String> texts = (List<String>) CommunityJobs.press(host).get("texts");

        assertEquals(List.of("Move to the chosen community?", "Cancel", "OK"), moved.get("popupBefore"));
        assertEquals(8L, com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().getLastAccessCommunityId());
        assertTrue(host.server.received("/api/v1/community").stream().anyMatch(r -> r.query.contains("moveId=8")));
        assertTrue(String.valueOf(texts), texts.contains("Other news"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTabBannerOnTheType4HomeShowsItsBoardsThreadsUnderTheBoardTitleThatOpensTheBoard() {
        CommunityPaths paths = CommunityJobs.exampleCommunity(host, CommunityJobs.country());
        paths.issueBoaraKey();
        CommunityJobs.exampleType4Home(paths);
        paths.addThread(CommunityJobs.COMMUNITY_ID, 71, "Guild board", "Recruiting");

        NPCommunity.Companion.showCommunity(host.activity, meta -> { }, result -> { }, result -> { });
        List<String> home = (List<String>) CommunityJobs.press(host).get("texts");
        List<String> board = (List<String>) CommunityJobs.press(host, "Boards").get("texts");
        Map<String, Object> page = (Map<String, Object>) CommunityJobs.press(host, "community_thread_title").get("page");

        assertTrue(String.valueOf(home), home.contains("Recruiting") && home.contains("Hello"));
        assertTrue(String.valueOf(board), board.contains("Free board") && board.contains("Hello") && !board.contains("Recruiting"));
        String url = (String) page.get("url");
        assertTrue(url, url.startsWith(host.server.baseUrl() + "/sdk/board_list?") && url.contains("board=" + CommunityJobs.BOARD_ID));
    }

    @Test
    public void theBadgeCountsTheRecordsWaitingInTheUsersCommunity() {
        CommunityPaths paths = CommunityJobs.exampleCommunity(host, CommunityJobs.country());
        paths.issueBoaraKey();
        paths.addRecord(CommunityJobs.COMMUNITY_ID);
        paths.addRecord(CommunityJobs.COMMUNITY_ID);

        NXPCommunityAlarmInfoResult result = ExampleHost.await(done ->
                NPCommunity.Companion.getCommunityAlarmInfo(host.activity, (NXPCommunityAlarmInfoListener) done::accept));

        assertEquals(0, result.errorCode);
        assertEquals(2, result.result.newRecordNum);
    }

    @Test
    public void withoutTheServedBoaraKeyTheBadgeFailsWithNoCount() {
        CommunityJobs.exampleCommunity(host, CommunityJobs.country());

        NXPCommunityAlarmInfoResult result = ExampleHost.await(done ->
                NPCommunity.Companion.getCommunityAlarmInfo(host.activity, (NXPCommunityAlarmInfoListener) done::accept));

        assertTrue(result.errorCode != 0);
        assertEquals(0, result.result.newRecordNum);
    }

    @Test
    public void aCountryWithoutCommunityShowsComingSoonThenFailsWithRestrictCountry() {
        CommunityJobs.exampleCommunity(host, "ZZ");
        List<NXToyResult> failures = new ArrayList<>();

        NPCommunity.Companion.showCommunity(host.activity, meta -> { }, result -> { }, failures::add);
        Map<String, Object> screen = CommunityJobs.press(host, "OK");

        assertEquals(List.of("The community is coming soon in your region.", "OK"), screen.get("popupBefore"));
        assertEquals(1, failures.size());
        assertEquals(NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode(), failures.get(0).errorCode);
        assertFalse((Boolean) screen.get("communityShowing"));
    }

    @Test
    public void aCommunityUnderMaintenanceShowsTheWindowInThreeTimeZones() {
        CommunityJobs.exampleCommunity(host, CommunityJobs.country()).setMaintenance(CommunityJobs.COMMUNITY_ID,
                "2026.12.18 09:00", "2026.12.18 11:00", "Server update");

        NPCommunity.Companion.showCommunity(host.activity, meta -> { }, result -> { }, result -> { });
        Map<String, Object> screen = CommunityJobs.press(host);

        assertEquals(true, screen.get("communityShowing"));
        assertEquals(List.of("[KST] 2026.12.18 09:00 - 2026.12.18 11:00\n[PST] 2026.12.17 16:00 - 2026.12.17 18:00\n"
                + "[EST] 2026.12.17 19:00 - 2026.12.17 21:00", "Server update"), screen.get("texts"));
    }
}
