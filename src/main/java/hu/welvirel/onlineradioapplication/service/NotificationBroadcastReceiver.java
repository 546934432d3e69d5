/*
 * Answers any broadcast sent to it, the notification's Delete action or swipe included, by sending
 * a DESTROY_APP broadcast.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("K", "DESTROY_APP");
        context.sendBroadcast(new Intent("DESTROY_APP"));
    }
}
