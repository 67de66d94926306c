/*
 * Decides at launch whether TremblShield or HomeActivity opens, after starting the
 * MasterFoundations service in the foreground. It checks the location and phone-state permissions,
 * the overlay permission, and whether an autostart step is needed and done. TremblShield opens
 * only when at least one of its pages is due and neverPermissions is not set, and it receives the
 * computed states as extras. The launcher finishes itself either way, so Back from the next screen
 * does not return to it.
 */
package study.bible.king.james;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import pub.devrel.easypermissions.EasyPermissions;

import study.bible.king.james.azbsqjashc.TremblShield;

/**
 * The launcher. It starts the toolbar service, then opens the permission intro when one of its
 * pages is due, else the home screen, and closes itself.
 */
public class InwardsBuried extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.trackScreen(this, "Splash");

        // Nothing else starts the toolbar notification.
        ContextCompat.startForegroundService(this, new Intent(this, MasterFoundations.class));

        boolean locationGranted = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean stateGranted = EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE);
        // Before Android 6.0 the overlay permission is granted at install, so it counts as
        // granted.
        boolean overlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        // The autostart slide records its step as chinesePermission, for either kind of phone.
        boolean autostartDone = preferences.getInt("chinesePermission", 0) == 1;
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        // A Xiaomi phone is never also counted as Chinese, so at most one of the two flags is set.
        // Other makers are detected by whether one of their autostart screens resolves.
        boolean isChinese = !isXiaomi && hasAutostartScreen();
        // The string resources hold the modes used when no value is stored, and they must parse as
        // integers or launch throws.
        int findMode = preferences.getInt("find", Integer.parseInt(getString(R.string.gadmonisReadest)));
        int stateMode = preferences.getInt("state", Integer.parseInt(getString(R.string.lbrancFnb)));

        // The same rules by which TremblShield picks its permission pages.
        boolean pageDue = (!locationGranted && findMode == 1)
                || (!stateGranted && stateMode == 1)
                || (!overlayGranted && stateMode == 1)
                || ((isChinese || isXiaomi) && !autostartDone);

        Intent intent;
        // With location denied and find set to 1 the intro opens. With every permission granted on
        // a phone of neither kind it does not, and neverPermissions set to true skips it in every
        // case.
        if (pageDue && !preferences.getBoolean("neverPermissions", false)) {
            intent = new Intent(this, TremblShield.class);
            intent.putExtra("Perm_Location", locationGranted);
            intent.putExtra("Perm_State", stateGranted);
            intent.putExtra("Perm_Overlay", overlayGranted);
            intent.putExtra("Perm_Chinese", autostartDone);
            intent.putExtra("Perm_Xiaomi", autostartDone);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Is_Xiaomi", isXiaomi);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("Ref", "Splash");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Whether one of the phone makers' autostart settings screens, which the autostart slide
     * opens, is on this device.
     */
    private boolean hasAutostartScreen() {
        // Stops at the first intent that resolves. MATCH_DEFAULT_ONLY counts only activities that
        // accept the default category, as startActivity requires.
        for (Intent intent : utils.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return true;
            }
        }
        return false;
    }
}
