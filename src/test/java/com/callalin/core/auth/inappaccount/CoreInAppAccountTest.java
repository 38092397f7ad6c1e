package com.callalin.core.auth.inappaccount;

import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.CoreJobs;
import example.ExampleHost;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The in-app account cache, on the device's preferences, as the sign-in leaves the session. */
@RunWith(RobolectricTestRunner.class)
public class CoreInAppAccountTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        NXPInAppAccount.INSTANCE.removeAllCachedAccount();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void savedAccountsAreListedNewestFirstAndObserversAreTold() {
        CoreJobs.signIn(host);
        NXToySession first = NXToySessionManager.getInstance().getSession();
        NXPInAppAccount.INSTANCE.saveInAppAccountCache(first);
        CoreJobs.signIn(host);
        NXToySession second = NXToySessionManager.getInstance().getSession();
        List<List<? extends NXToySession>> told = new ArrayList<>();
        NXPInAppAccount.INSTANCE.addObserver(told::add);

        NXPInAppAccount.INSTANCE.saveInAppAccountCache(second);

        List<NXToySession> list = NXPInAppAccount.INSTANCE.getCachedAccountList();
        assertEquals(2, list.size());
        assertEquals(second.getUserId(), list.get(0).getUserId());
        assertEquals(first.getNptoken(), NXPInAppAccount.INSTANCE.getCachedAccount(first.getUserId()).getNptoken());
        assertEquals(1, told.size());
        assertEquals(2, told.get(0).size());
    }

    @Test
    public void aSignOutDropsTheAccountButAnExplicitSwitchKeepsIt() {
        ToyServerStandIn.Account kept = CoreJobs.signIn(host);
        NXPInAppAccount.INSTANCE.saveInAppAccountCache(NXToySessionManager.getInstance().getSession());
        NXPInAppAccount.INSTANCE.clearCurrentSession();
        assertTrue(NXPInAppAccount.INSTANCE.isCachedAccount(kept.guid));

        ToyServerStandIn.Account dropped = CoreJobs.signIn(host);
        NXPInAppAccount.INSTANCE.saveInAppAccountCache(NXToySessionManager.getInstance().getSession());
        NXToySessionManager.getInstance().onUpdateUser(null);

        assertNull(NXPInAppAccount.INSTANCE.getCachedAccount(dropped.guid));
        assertNotNull(NXPInAppAccount.INSTANCE.getCachedAccount(kept.guid));
    }

    @Test
    public void aRefreshedTokenOfACachedAccountIsHandedOutOnce() {
        ToyServerStandIn.Account other = CoreJobs.signIn(host);
        NXPInAppAccount.INSTANCE.saveInAppAccountCache(NXToySessionManager.getInstance().getSession());
        CoreJobs.signIn(host);

        com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl.INSTANCE.onUpdateToken(other.guid, "new-token");

        NXToySession refreshed = NXPInAppAccount.INSTANCE.getTokenRefreshedAccount();
        assertEquals("new-token", refreshed.getNptoken());
        assertNull(NXPInAppAccount.INSTANCE.getTokenRefreshedAccount());
    }
}
