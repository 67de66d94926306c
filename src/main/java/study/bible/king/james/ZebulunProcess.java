package study.bible.king.james;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the saved night mode and then opens SettingsActivity.
 */
public class ZebulunProcess extends BaseActivity {

    // var for tracking theme
    int modType;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get preferences
        preferences = this.getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // apply the saved theme mode
        modType = preferences.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);
        // open the settings screen
        Analytics.INSTANCE.trackEvent(this, "Settings", "Open", "From notification");
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        // With NO_HISTORY, the started screen is not kept in the back stack once the user leaves
        // it.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
