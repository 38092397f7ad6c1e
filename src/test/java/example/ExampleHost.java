package example;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.listener.NPListener;
import standin.ToyServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on this machine, points the SDK's server settings (the app's meta-data) at it and
 * starts the example game's activity, as the tests and the example runner both do.
 */
public class ExampleHost {
    /** The SDK keeps its settings for the process's life, so each new stand-in comes back at the first one's port. */
    private static int port;
    public final ToyServerStandIn server = new ToyServerStandIn();
    public ExampleGameActivity activity;

    /** Declares the example game's activity as the app's launcher, as the game's manifest does. */
    public void declareLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName game = new android.content.ComponentName(app, ExampleGameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    public ExampleHost start() {
        String url = server.start(port);
        port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // the Play services version the app's manifest names (Robolectric leaves the resource reference unread)
        metaData.putInt("com.google.android.gms.version", app.getResources().getInteger(com.callalin.npaccount.R.integer.google_play_services_version));
        metaData.putString("npaccount.serviceId", "1000");
        metaData.putString("npaccount.clientId", "example-client");
        // NXLog analytics: the service id the logs carry, and the stand-in as the analytics host.
        metaData.putString("npaccount.analyticsServiceID", "example-analytics");
        metaData.putString("npaccount.analyticsRegionHost", url);
        // the example game sells through Google Play (market code gps)
        metaData.putString("npaccount.storeType", "gps");
        // the sign-in providers' servers (OAuth) are reached through the stand-in too
        metaData.putString("npaccount.oauthHost", url);
        // the patch library's servers are reached through the stand-in too
        metaData.putString("pub.bar.host", url);
        metaData.putString("npaccount.googleClientId", ProvidersJobs.GOOGLE_CLIENT_ID);
        metaData.putString("npaccount.googleRedirectUrl", "example.game");
        metaData.putString("com.facebook.sdk.ApplicationId", ProvidersJobs.FACEBOOK_APP_ID);
        metaData.putString("npaccount.googleGameAppId", ProvidersJobs.GOOGLE_GAME_APP_ID);
        metaData.putString("npaccount.naverOAuthClientId", "example-naver-client");
        metaData.putString("npaccount.naverOAuthClientSecret", "example-naver-secret");
        metaData.putString("npaccount.naverOAuthClientName", "Example Game");
        metaData.putString("npaccount.beanfunClientId", "example-beanfun-game");
        metaData.putString("npaccount.lineLoginChannelId", "example-line-channel");
        metaData.putString("npaccount.beanfunGameName", "Example Game");
        for (NXPApplicationConfigInterface.ServerType type : NXPApplicationConfigInterface.ServerType.values()) {
            metaData.putString("npaccount.server." + type.name(), url);
        }
        app.getApplicationInfo().metaData = metaData;
        // the same meta-data for code that reads it through the package manager
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // the SDK keeps the session for the process's life; this host's server knows nobody yet
        NXToySessionManager.getInstance().onUpdateUser(null);
        return this;
    }

    /**
     * Signs in as a guest through NPAccount (NXToyAuthManager's sign-in against the stand-in), as a game does, and
     * returns the answer; the SDK's session then holds the account's guid and npToken. Fails unless it succeeded.
     */
    public ToyLoginResult signIn() {
        ToyLoginResult result = await(done -> NPAccount.getInstance().loginWithType(
                NXToyLoginType.LoginTypeGuest.getValue(), (NPListener) answer -> done.accept((ToyLoginResult) answer)));
        if (result.errorCode != 0) throw new IllegalStateException("guest sign-in failed: " + result.errorCode + " " + result.errorText);
        return result;
    }

    public void stop() {
        server.stop();
    }

    /** Runs a call whose listener answers later, runs the main looper until it has answered and returns the answer. */
    public static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        return await(answer);
    }

    /** Runs the main looper until the answer has been set (at most 20 s) and returns it. */
    public static <T> T await(AtomicReference<T> answer) {
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (answer.get() == null) throw new IllegalStateException("no answer within 20 s");
        return answer.get();
    }
}
