/*
 * Cancels the daily verse alarm when a broadcast with any non-null action arrives, but only if
 * settings report the alarm as enabled.
 */
package study.bible.king.james;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WhichShining extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            AppUtils settings = AppUtils.INSTANCE;
            if (settings.isAlarmEnabled(context))
                settings.cancelAlarm(context);
        }
    }
}
