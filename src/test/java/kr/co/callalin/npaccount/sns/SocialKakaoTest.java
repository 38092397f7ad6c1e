package kr.co.callalin.npaccount.sns;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import example.ExampleHost;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.toy.listener.NPListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Kakao social: a signed-in guest whose player is signed in to Kakao uses the guild chat; connecting needs more. */
@RunWith(RobolectricTestRunner.class)
public class SocialKakaoTest {
    private ExampleHost host;
    private NXPKakaoSocialManager kakao;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        host.server.setCountry("KR");
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();
        kakao = NXPKakaoSocialManager.getInstance();
        // the player signs in to Kakao (Kakao stays usable outside Korea once signed in)
        Integer login = ExampleHost.await(done -> NXPProviderManager.getInstance().getKakaoProvider()
                .login(host.activity, (NPAuthListener) (code, message, data) -> done.accept(code)));
        assertEquals(0, (int) login);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Presses the control with the text in the dialog on screen, as the user does. */
    public static void press(String text) {
        // a dialog shown before and closed since is not the one to press
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // the dialog's buttons swallow clicks closer together than 600 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no control " + text, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPlayerOnKakaoCreatesAGuildChatAndPostsToIt() {
        NXPKakaoConnectionStatusResult status = ExampleHost.await(done ->
                kakao.getConnectionStatus(host.activity, (NXPKakaoConnectionStatusListener) done::accept));

        NXPCreateKakaoGuildChatResult created = ExampleHost.await(done -> {
            kakao.createGuildChat(host.activity, "guild-1", "Guild", "nick", "world-1", null, null, null,
                    (NXPCreateKakaoGuildChatListener) done::accept);
            press(host.activity.getString(com.callalin.npaccount.R.string.npres_kakao_nickname_agreement_confirm));
        });
        NXToyResult posted = ExampleHost.await(done -> kakao.sendGuildChatFeedMessage(host.activity, "guild-1", "hello",
                null, "world-1", (NPListener) done::accept));
        NXToyResult deleted = ExampleHost.await(done -> kakao.deleteGuildChat(host.activity, "guild-1", "world-1",
                (NPListener) done::accept));

        // the guest's account has no Kakao link
        assertEquals(0, status.errorCode);
        assertFalse(status.result.isConnected);
        assertEquals(0, created.errorCode);
        assertEquals(0, posted.errorCode);
        assertEquals(0, deleted.errorCode);
        assertEquals(1, host.server.received("/sdk/kakao/sendGuildChatFeedMessage.nx").size());
    }

    @Test
    public void aGuestCannotConnectKakao() {
        NXPKakaoConnectionResult result = ExampleHost.await(done -> kakao.connect(host.activity, (NXPKakaoConnectionListener) done::accept));

        assertEquals(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode(), result.errorCode);
    }
}
