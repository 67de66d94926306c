/*
 * Reschedules the daily verse alarm whenever a broadcast with a non-null action arrives, and
 * cancels the current alarm first when one is enabled. The time comes from the "verTime"
 * preference, defaulting to the two parts of getDefaultTime joined by ":". The frequency comes
 * from "verFreq", defaulting to "day".
 */
package study.bible.king.james;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlaceCovenant extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            AppUtils settings = AppUtils.INSTANCE;
            if (settings.isAlarmEnabled(context))
                settings.cancelAlarm(context);

            // Schedule the daily verse alarm from the saved time and frequency
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String dailyTime = prefs.getString("verTime", settings.getDefaultTime()[0] + ":" + settings.getDefaultTime()[1]);
            String dailyFrequency = prefs.getString("verFreq", "day");
            settings.scheduleAlarm(1, dailyTime, context, dailyFrequency,
                    "ZechariahKingdoms", 1, "verTime");
        }
    }

}
