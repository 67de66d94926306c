/*
 * Hosts the preferences defined in R.xml.pref in a fragment placed over the whole content area,
 * with an Up button that closes the screen. The fragment listens to the preference manager's
 * shared preferences only between onResume and onPause. When the "verTime" or "verFreq" key
 * changes, it sends PlaceCovenant an explicit broadcast whose action is the name of the changed
 * key.
 */
package study.bible.king.james;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings screen: R.xml.pref over the default shared preferences. A new daily verse time or
 * frequency reschedules the daily verse alarm.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.setupWindow(context, getWindow());
        tracker.trackScreen(this, "Settings");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.screen_settings_title);
        }
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is added in onResume and removed in onPause, so only changes made while
            // this screen is in front reach onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Comparing from the constant side keeps a null key from throwing, and every key other
            // than these two is ignored.
            if ("verTime".equals(key) || "verFreq".equals(key)) {
                // PlaceCovenant cancels the daily verse alarm and sets it again from these values.
                requireContext().sendBroadcast(new Intent(key).setClass(requireContext(), PlaceCovenant.class));
            }
        }
    }
}
