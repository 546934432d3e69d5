/*
 * Handles Firebase Cloud Messaging callbacks. Token refreshes are only logged. A message with a
 * notification payload becomes a local notification whose tap opens MainActivity_, carrying the
 * data payload as JSON. Data-only messages show nothing.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;

import java.util.Map;

public class RadioFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("NOTIFICATIONTOKEN", "token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("NOTIFICATIONARRIVED", "ARRIVED");
        // Only messages that carry a notification payload are displayed.
        if(remoteMessage.getNotification() != null)
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }

    private void showNotification(String title, String message, Map<String, String> data){
        Intent intent = new Intent(this, MainActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity gets a push_notification flag set to true and the whole data map serialized
        // by Gson as one JSON string.
        intent.putExtra("push_notification", true);
        intent.putExtra("notification_content", new Gson().toJson(data));
        Log.d("NOTIFICATIONCONTENT", new Gson().toJson(data));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with those of the newest message.
        PendingIntent pi = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "radio_noti_channel")
                .setSmallIcon(R.drawable.ic_radio_white_32dp)
                .setOnlyAlertOnce(true)
                .setContentText(message)
                .setContentTitle(title)
                .setContentIntent(pi);

        NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE);

        // On API 26 and later the high-importance channel is created on every message; its id
        // matches the one given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("radio_noti_channel", "radio_noti_channel", NotificationManager.IMPORTANCE_HIGH );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 makes each new push replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }

}
