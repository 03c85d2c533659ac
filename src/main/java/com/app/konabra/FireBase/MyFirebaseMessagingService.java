/*
 * Turns each push's data map into a JSONObject. For the chat type it first flags the chat unread
 * and raises a notification. The event is posted afterwards in every case, so all pushes, chat or
 * not, reach EventBus subscribers.
 */
package com.app.konabra.FireBase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.konabra.Activity.MainActivity;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Pushes from the server. The token is stored for sign-in (device_token); each message's data
 * ("type", "message") is posted as OnRequestStatus. A chat message also marks the chat unread and
 * notifies, opening MainActivity on the chat.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channel id. Creating a channel again with an existing id does not make a second channel.
     */
    private static final String CHANNEL = "konabra";

    @Override
    public void onNewToken(String token) {
        new SharedHelper(this).setFireBaseToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        JSONObject data = new JSONObject(remoteMessage.getData());
        // "chat" is matched ignoring case. A push with no type gives "" and skips this block.
        if (data.optString("type").equalsIgnoreCase("chat")) {
            new SharedHelper(this).setSetMessageStatus("unread");
            notifyChat(data.optString("message"));
        }
        EventBus.getDefault().post(new OnRequestStatus(data));
    }

    private void notifyChat(String message) {
        Intent intent = new Intent(this, MainActivity.class).putExtra("shouldMove", "yes")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Apps targeting Android 12 or later must pass a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The id is fixed at 1, so each new chat notification replaces the previous one.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
