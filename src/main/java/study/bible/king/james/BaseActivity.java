/*
 * Gives every screen that extends it a context, the app's preferences and the shared utility and
 * tracking objects. All of these are set before the framework's onCreate runs, so subclasses can
 * use them right after calling super.onCreate.
 */
package study.bible.king.james;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the shared helpers and the app's preferences.
 */
public class BaseActivity extends AppCompatActivity {
    protected final AppUtils utils = AppUtils.INSTANCE;
    protected final Analytics tracker = Analytics.INSTANCE;
    protected Context context;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        preferences = utils.getPreferences(this);
        // Every screen creation bumps the shared count that BibleApplication.getCount reports.
        BibleApplication.counter++;
        super.onCreate(savedInstanceState);
    }
}
