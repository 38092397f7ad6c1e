package kr.co.callalin.npaccount.auth;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.toy.listener.NPListener;
import standin.ToyServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** Login: the game signs in through NPAccount against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {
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
    public void guestLoginStoresTheSessionTheServerMade() {
        ToyLoginResult result = host.signIn();

        assertEquals(0, result.errorCode);
        ToyServerStandIn.Account account = host.server.account(result.result.npSN);
        assertNotNull(account);
        assertEquals(account.guid, result.result.guid);
        assertEquals(account.npToken, result.result.npToken);
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        assertNotNull(session);
        assertEquals(account.guid, session.getUserId());
        assertEquals(account.npToken, session.getNptoken());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), session.getType());
    }

    @Test
    public void aSecondGuestLoginOnTheDeviceKeepsItsAccountWithANewToken() {
        ToyLoginResult first = host.signIn();
        ToyLoginResult second = host.signIn();

        assertEquals(first.result.guid, second.result.guid);
        assertEquals(1, host.server.accounts().size());
        assertEquals(second.result.npToken, NXToySessionManager.getInstance().getValidSession().getNptoken());
    }

    @Test
    public void theSessionHoldsTheSignedInAccountsCodesAndASecondAccountItsOwn() {
        ToyServerStandIn.Account guest = host.server.account(host.signIn().result.npSN);
        NXToySession guestSession = NXToySessionManager.getInstance().getSession();
        ExampleHost.await(done -> NPAccount.getInstance().logout((NPListener) done::accept));
        host.server.setCountry("KR");
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        ToyLoginResult kakao = ExampleHost.await(done -> NPAccount.getInstance().loginWithType(
                NXToyLoginType.LoginTypeKakao.getValue(), (NPListener) result -> done.accept((ToyLoginResult) result)));

        assertEquals(guest.npaCode, guestSession.getNpaCode());
        assertEquals(guest.umKey, guestSession.getUMKey());
        ToyServerStandIn.Account second = host.server.account(kakao.result.npSN);
        assertNotEquals(guest.npsn, second.npsn);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(second.npaCode, session.getNpaCode());
        assertEquals(second.umKey, session.getUMKey());
    }
}
