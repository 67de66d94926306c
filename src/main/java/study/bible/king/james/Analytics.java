/*
 * Singleton sink for the app's tracking calls: both methods only format their arguments into one
 * line and write it at info level, so nothing is sent or stored, and callers need no setup and no
 * call order.
 */
package study.bible.king.james;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Event and screen tracking. No analytics service is served, so every event and screen goes to the
 * Android log under the tag "Analytics".
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    /** Logs one event, e.g. "event Home menu / Click / Night". */
    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    /** Logs that a screen was shown, with the activity that shows it. */
    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen + " (" + activity.getClass().getSimpleName() + ")");
    }
}
