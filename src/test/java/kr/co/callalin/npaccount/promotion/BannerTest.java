package kr.co.callalin.npaccount.promotion;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import example.CommunityJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import standin.CommunityPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Banners through the game's NXBannerManager, against the stand-in's banner paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.signIn();
        CommunityJobs.exampleBanners(host);
    }

    @After
    public void tearDown() {
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    /** The stand-in's count of the banner's clicks, once it has one (at most 5 s). */
    private int clicks(int group, int sn, int btnType) {
        long end = System.currentTimeMillis() + 5000;
        while (CommunityPaths.of(host.server).bannerClicks(group, sn, btnType) == 0 && System.currentTimeMillis() < end) {
            example.WebJobs.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return CommunityPaths.of(host.server).bannerClicks(group, sn, btnType);
    }

    @Test
    public void aMetaBannersButtonIsCountedAndItsInfoGoesToTheGame() {
        CommunityJobs.BannerEvents listener = new CommunityJobs.BannerEvents();
        CommunityJobs.showBanner(host, CommunityJobs.BANNER_GROUP, listener);

        CommunityJobs.press(host, "Go");

        assertEquals(List.of("click shop=summer"), listener.events);
        // the count is sent on its own, nobody waits for its answer
        assertEquals(1, clicks(CommunityJobs.BANNER_GROUP, 11, NXBannerManager.REQ_BANNER_CLICK_BTN));
        assertNull(CommunityJobs.fragment(host.activity, "NPFullBannerDialog"));
    }

    @Test
    public void getBannersAnswersTheGroupsBanners() {
        NXToyBannerListResult result = ExampleHost.await(done ->
                NXBannerManager.getInstance().getBanners(CommunityJobs.BANNER_GROUP, r -> done.accept((NXToyBannerListResult) r)));

        assertEquals(0, result.errorCode);
        assertEquals(2, result.result.bannerList.size());
        assertEquals("Summer sale", result.result.bannerList.get(0).bannerName);
    }

    @Test
    public void anEmptyGroupAndBannersHiddenForTodayShowNothing() {
        CommunityJobs.BannerEvents empty = new CommunityJobs.BannerEvents();
        CommunityJobs.showBanner(host, 9, empty);
        String today = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
        NXBannerManager.getInstance().setNotShowDateForBanner(11, today);
        NXBannerManager.getInstance().setNotShowDateForBanner(12, today);
        CommunityJobs.BannerEvents hidden = new CommunityJobs.BannerEvents();
        CommunityJobs.showBanner(host, CommunityJobs.BANNER_GROUP, hidden);

        assertEquals(List.of("failed " + NXToyErrorCode.NOT_REGISTERED_BANNER.getCode()), empty.events);
        assertEquals(List.of("failed " + NXToyErrorCode.HAVENT_SHOW_BANNER.getCode()), hidden.events);
    }

    @Test
    public void closingBannerQuitsOrHandsTheStartAnswersBannerToTheGame() {
        ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        CommunityJobs.BannerEvents quit = new CommunityJobs.BannerEvents();
        NXBannerManager.getInstance().showEndingBanner(host.activity, quit);
        CommunityJobs.press(host, "Quit");
        CommunityJobs.BannerEvents claim = new CommunityJobs.BannerEvents();
        NXBannerManager.getInstance().showEndingBanner(host.activity, claim);
        CommunityJobs.press(host, "Claim");

        assertEquals(List.of("exit"), quit.events);
        assertEquals(List.of("click gift=login"), claim.events);
        assertEquals(1, clicks(NXBannerManager.BANNER_GROUPCODE_ENDING_BANNER, 21, NXBannerManager.REQ_ENDINGBANNER_CLICK_BTN));
    }
}
