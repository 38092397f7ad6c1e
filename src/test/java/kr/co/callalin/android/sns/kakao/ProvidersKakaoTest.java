package kr.co.callalin.android.sns.kakao;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.npaccount.sns.SocialKakaoTest;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.toy.listener.NPListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Kakao as the main sign-in: NPAccount.loginWithType signs the Kakao player in to its account. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersKakaoTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.server.setCountry("KR");
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ToyLoginResult kakaoLogin() {
        return ExampleHost.await(done -> NPAccount.getInstance().loginWithType(NXToyLoginType.LoginTypeKakao.getValue(),
                (NPListener) result -> done.accept((ToyLoginResult) result)));
    }

    @Test
    public void aKakaoPlayerSignsInToTheSameAccountAndLogsOutOfKakao() {
        ToyLoginResult first = kakaoLogin();
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        String playerId = kakao.getCurrentPlayerId();
        ToyLoginResult again = kakaoLogin();

        assertEquals(first.errorText, 0, first.errorCode);
        assertEquals(NXToyLoginType.LoginTypeKakao.getValue(), first.result.memberType);
        assertEquals(playerId, first.result.memberId);
        // the same Kakao player comes back to the same account
        assertEquals(first.result.guid, again.result.guid);
        assertEquals(NXToyLoginType.LoginTypeKakao.getValue(), NXToySessionManager.getInstance().getSession().getType());

        NXToyResult logout = ExampleHost.await(done -> NPAccount.getInstance().logout((NPListener) done::accept));

        assertEquals(0, logout.errorCode);
        assertNull(kakao.getCurrentPlayerId());
    }

    @Test
    public void aConnectedKakaoPlayerSeesItsProfileAndFriendsButCannotInviteAStranger() {
        kakaoLogin();
        NXPKakaoSocialManager social = NXPKakaoSocialManager.getInstance();
        String confirm = host.activity.getString(com.callalin.npaccount.R.string.confirm);
        ExampleHost.await(done -> {
            social.connect(host.activity, (NXPKakaoConnectionListener) done::accept);
            SocialKakaoTest.press(confirm);
        });

        NXPKakaoUserInfoResult user = ExampleHost.await(done -> social.getUserInfo(host.activity, (NXPKakaoUserInfoListener) done::accept));
        NXPKakaoFriendsResult friends = ExampleHost.await(done -> social.getFriends(host.activity, (NXPKakaoFriendsListener) done::accept));
        NXPKakaoFriendsResult invitable = ExampleHost.await(done -> social.getInvitableFriends(host.activity, 0, 10,
                (NXPKakaoFriendsListener) done::accept));
        NXToyResult invite = ExampleHost.await(done -> {
            social.sendInviteMessage(host.activity, "mk-nobody", "template-1", new HashMap<>(), (NPListener) done::accept);
            SocialKakaoTest.press(confirm);
        });

        assertEquals(user.errorText, 0, user.errorCode);
        assertEquals(System.getProperty("user.name"), user.result.nickname);
        assertEquals(NXPProviderManager.getInstance().getKakaoProvider().getAccessToken(), user.result.accessToken);
        assertEquals(0, friends.errorCode);
        assertEquals(0, invitable.errorCode);
        assertEquals(0, invitable.result.totalCount);
        assertEquals(NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode(), invite.errorCode);
    }
}
