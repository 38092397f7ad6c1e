package com.callalin.platform.ui.auth.provider.naver;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.navercorp.nid.StandInNaverUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.ProvidersJobs;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

import static org.junit.Assert.assertEquals;

/** Naver sign-in through NPAccount.loginWithType: the Naver user's id and token sign in to its account. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersNaverTest {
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
    public void aNaverUserSignsInAndAGivenUpLoginIsTheUsersCancel() {
        Map<String, Object> cancelled = ProvidersJobs.loginWithProvider(host, "naver", "cancel");
        Map<String, Object> signedIn = ProvidersJobs.loginWithProvider(host, "naver", null);

        assertEquals(cancelled.toString(), NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(),
                ((ToyLoginResult) cancelled.get("login")).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), cancelled.get("sessionType"));
        ToyLoginResult login = (ToyLoginResult) signedIn.get("login");
        assertEquals(signedIn.toString(), 0, login.errorCode);
        assertEquals(StandInNaverUser.INSTANCE.getId(), login.result.memberId);
        assertEquals(NXToyLoginType.LoginTypeNaver.getValue(), signedIn.get("sessionType"));
    }
}
