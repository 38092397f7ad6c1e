package kr.co.callalin.npaccount.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.ui.localpush.GNPersistent;
import com.callalin.platform.ui.localpush.NUINotificationData;
import com.callalin.platform.ui.localpush.NUINotificationRestore;
import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl;
import com.callalin.platform.ui.push.model.NUINotificationMessage;

/**
 * The local push alarm (set by NUILocalPushService, which loads this class by name): when it fires, the stored
 * push is shown (or handed to the engine) and marked confirmed. After a reboot it sets the stored alarms again.
 */
public class NPNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new NUINotificationRestore().onReceive(context, intent);
            return;
        }

        int id = intent.getIntExtra("id", -1);
        NUINotificationData data = GNPersistent.INSTANCE.get(context, String.valueOf(id));
        // A cancelled push keeps its record without a time; a shown one is confirmed.
        if (data == null || data.getTime() == null || data.getConfirmedNotification()) {
            ToyLog.d("Local push " + id + " is cancelled or already shown.");
            return;
        }
        data.setConfirmedNotification(true);
        GNPersistent.INSTANCE.safe(context, data);

        Bundle bundle = new Bundle();
        bundle.putString("pushId", String.valueOf(id));
        bundle.putString("subject", data.getTitle());
        bundle.putString("body", data.getMessage());
        bundle.putString("meta", data.getMeta());
        NUINotificationMessage message = NUINotificationMessage.Companion.from(context, bundle);
        message.setLocalPush(true);

        new NUIBaseFcmMessagingServiceImpl().onLocalPush(context, bundle, message);
    }
}
