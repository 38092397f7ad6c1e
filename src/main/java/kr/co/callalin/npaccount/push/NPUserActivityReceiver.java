package kr.co.callalin.npaccount.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.callalin.platform.ui.push.NUIUserActivityDetection;

/**
 * Receives the activity transitions the SDK asked for and the alarms of pushes held back for them (extra
 * "pushId"), and after a reboot sets those alarms again.
 */
public class NPUserActivityReceiver extends BroadcastReceiver {

    /** The PendingIntent flags for this receiver's intents; mutable so the transition result can be added. */
    public static final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new NUIUserActivityDetection().notificationRestore(context);
            return;
        }
        new NUIUserActivityDetection().onReceive(context, intent);
    }
}
