/*
 * Turns an alarm broadcast into AlarmScreenActivity_ in a new task and passes on the RADIO extra;
 * DAY is only logged.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.welvirel.onlineradioapplication.activity.AlarmScreenActivity_;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,  Intent intent) {
        Log.e("AlarmReceiver", "RADIOID:"+intent.getStringExtra("RADIO") + " DAY:"+intent.getStringExtra("DAY") + " TIME:"+context);

        Intent newIntent = new Intent(context.getApplicationContext(), AlarmScreenActivity_.class);
        // A receiver has no activity task of its own, so NEW_TASK is needed to start an activity
        // from it.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("RADIO",intent.getStringExtra("RADIO"));
        context.startActivity(newIntent);
    }
}
