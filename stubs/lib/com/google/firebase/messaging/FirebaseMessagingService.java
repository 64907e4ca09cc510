// Stand-in for Firebase's FirebaseMessagingService: a plain Service; no push service delivers
// messages here, a caller (e.g. a test) hands them to onMessageReceived directly, or starts the
// service with a push intent (as the legacy GCM receive does), which it hands on as the library does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The intent's extras become the message: gcm.notification.* the notification, the rest (but google.*, gcm.*, from, collapse_key) the data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle e = intent != null ? intent.getExtras() : null;
        if (e != null) {
            Map<String, String> datos = new HashMap<>();
            for (String k : e.keySet()) {
                if (!k.startsWith("google.") && !k.startsWith("gcm.") && !k.equals("from") && !k.equals("collapse_key") && e.get(k) != null) {
                    datos.put(k, String.valueOf(e.get(k)));
                }
            }
            RemoteMessage.Notification n = e.containsKey("gcm.notification.title") || e.containsKey("gcm.notification.body")
                    || e.containsKey("gcm.notification.click_action") ? new RemoteMessage.Notification(e.getString("gcm.notification.title"),
                    e.getString("gcm.notification.body"), e.getString("gcm.notification.click_action")) : null;
            onMessageReceived(new RemoteMessage(datos, n));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
