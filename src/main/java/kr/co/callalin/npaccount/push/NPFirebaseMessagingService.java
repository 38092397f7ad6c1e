package kr.co.callalin.npaccount.push;

import androidx.annotation.NonNull;

import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service (declared in the manifest): the OS hands it new tokens and arriving
 * messages, and it hands them on to the SDK's push handling.
 */
public class NPFirebaseMessagingService extends FirebaseMessagingService {

    private final NUIBaseFcmMessagingServiceImpl impl = new NUIBaseFcmMessagingServiceImpl();

    @Override
    public void onNewToken(@NonNull String token) {
        impl.onNewToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        impl.onMessageReceived(getApplicationContext(), remoteMessage);
    }
}
