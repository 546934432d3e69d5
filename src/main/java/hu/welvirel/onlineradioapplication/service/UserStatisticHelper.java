/*
 * Stores two counters in a shared preferences file: the number of distinct days the app was used
 * and the number of page views. A lazily created singleton holds the preferences. If the first
 * getInstance call passes a null activity, every getter returns 0 and every increase does nothing
 * for the life of that instance.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserStatisticHelper {
    private SharedPreferences preferences;
    /**
     * Set by the first getInstance call; activities passed in later are ignored.
     */
    protected static UserStatisticHelper instance;

    private UserStatisticHelper(Activity activity) {
        if (activity == null) {
            return;
        }
        this.preferences = activity.getSharedPreferences("user_statistic", Context.MODE_MULTI_PROCESS);
    }

    public static UserStatisticHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new UserStatisticHelper(activity);
        }
        return instance;
    }

    public int getDailyUsage() {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt("day_usage_num", 0);
    }

    public void increaseDailyUsage() {
        if (preferences == null) {
            return;
        }
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
        String usageDate = dt.format(new Date());
        // The default uses dashes, which today's slash-separated date never equals, so the very
        // first call always counts.
        String lastUsageDate = preferences.getString("last_day_usage", "00-00-0000");
        // A day is counted once: a second call on the same date leaves the count unchanged.
        if (!lastUsageDate.equals(usageDate)) {
            int nextUsage = this.preferences.getInt("day_usage_num", 0) + 1;
            preferences.edit().putInt("day_usage_num", nextUsage).apply();
            preferences.edit().putString("last_day_usage", usageDate).apply();
        }
    }

    public int getPageViewNum() {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt("page_view_num", 0);
    }

    public void increasePageViewNum() {
        if (preferences == null) {
            return;
        }
        int pageView = this.preferences.getInt("page_view_num", 0) + 1;
        this.preferences.edit().putInt("page_view_num", pageView).apply();
    }
}
