package kr.co.callalin.npaccount.sns;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.toy.listener.NPListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Kakao social on an account signed in with Kakao: connecting links the player, disconnecting unlinks it. */
@RunWith(RobolectricTestRunner.class)
public class SocialKakaoConnectTest {
    private ExampleHost host;
    private NXPKakaoSocialManager kakao;
    private String confirm;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.server.setCountry("KR");
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        NXToyResult login = ExampleHost.await(done -> NPAccount.getInstance().loginWithType(
                NXToyLoginType.LoginTypeKakao.getValue(), (NPListener) done::accept));
        assertEquals(login.errorText, 0, login.errorCode);
        kakao = NXPKakaoSocialManager.getInstance();
        kakao.startKakao(host.activity);
        confirm = host.activity.getString(com.callalin.npaccount.R.string.confirm);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private NXPKakaoConnectionStatusResult status() {
        return ExampleHost.await(done -> kakao.getConnectionStatus(host.activity, (NXPKakaoConnectionStatusListener) done::accept));
    }

    @Test
    public void connectLinksThePlayerUntilDisconnect() {
        boolean before = status().result.isConnected;
        NXPKakaoConnectionResult connected = ExampleHost.await(done -> {
            kakao.connect(host.activity, (NXPKakaoConnectionListener) done::accept);
            SocialKakaoTest.press(confirm);
        });
        boolean linked = status().result.isConnected;
        NXPKakaoMessageSettingsResult settings = ExampleHost.await(done ->
                kakao.showKakaoMessageSettings(host.activity, (NXPKakaoMessageSettingsListener) done::accept));
        NXToyResult disconnected = ExampleHost.await(done -> {
            kakao.disconnect(host.activity, (NPListener) done::accept);
            SocialKakaoTest.press(confirm);
        });

        assertFalse(before);
        assertEquals(connected.errorText, 0, connected.errorCode);
        assertTrue(linked);
        assertEquals(0, settings.errorCode);
        assertTrue(settings.result.isAllowedMessage);
        assertEquals(disconnected.errorText, 0, disconnected.errorCode);
        assertFalse(status().result.isConnected);
    }

    @Test
    public void cancellingTheDisconnectPopupKeepsTheLink() {
        ExampleHost.await(done -> {
            kakao.connect(host.activity, (NXPKakaoConnectionListener) done::accept);
            SocialKakaoTest.press(confirm);
        });

        NXToyResult cancelled = ExampleHost.await(done -> {
            kakao.disconnect(host.activity, (NPListener) done::accept);
            SocialKakaoTest.press(host.activity.getString(com.callalin.npaccount.R.string.npres_cancel));
        });

        assertEquals(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(), cancelled.errorCode);
        assertTrue(status().result.isConnected);
    }
}
