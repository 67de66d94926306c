/*
 * Handles a broadcast only while settings report the app active; it then reads the telephony
 * EXTRA_STATE string from the intent without keeping it.
 */
package study.bible.king.james;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class RemembranceChariots extends BroadcastReceiver {

    private final AppUtils settings = AppUtils.INSTANCE;
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        if (!settings.isAppActive(context)) // only while the app is active
            return;

        intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    }
}
