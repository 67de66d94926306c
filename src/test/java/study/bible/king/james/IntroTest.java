/*
 * Checks how the InwardsBuried launcher chooses between TremblShield and HomeActivity from granted
 * permissions, stored preferences and whether an autostart activity is installed. It then walks
 * the TremblShield slides through its ViewPager. The forwarded intent carries the Perm_* and
 * Is_Chinese extras that decide which slides appear. The helpers find the slide on show through
 * the pager adapter and page forward with the shared next button. After each click the main looper
 * is idled so slide changes and dialogs settle before the next read.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import study.bible.king.james.azbsqjashc.TremblShield;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * These are the permission names the app requests; the request checks below compare recorded
     * requests with them.
     */
    private static final String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String STATE = "android.permission.READ_PHONE_STATE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // location is static and survives between tests. A fix stored by one test would change the
        // null checks in another, depending on test order.
        BibleApplication.location = null;
    }

    /** What the launcher opens, started as Android starts it. */
    private Intent launch() {
        Activity launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        // The launcher finishes after forwarding, so the next started activity is the only result
        // it leaves.
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The intro as the launcher opens it on a device that has granted nothing. */
    private TremblShield startIntro() {
        // The intro is built from the launcher's own intent, so its extras describe a device that
        // has granted nothing. It is made visible so the slide views exist when they are read.
        return Robolectric.buildActivity(TremblShield.class, launch()).setup().visible().get();
    }

    private static ViewPager pager(Activity intro) {
        return intro.findViewById(R.id.qalthougTime);
    }

    private static Fragment currentSlide(Activity intro) {
        ViewPager pager = pager(intro);
        // The adapter is asked for the item at the pager's current position, and that fragment is
        // treated as the slide on show.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(Fragment slide, int id) {
        return ((TextView) slide.getView().findViewById(id)).getText().toString();
    }

    /** Pages through the intro with its next button, noting each slide's title and the label. */
    private static List<String> walk(Activity intro) {
        List<String> seen = new ArrayList<>();
        Button next = intro.findViewById(R.id.button);
        for (int i = 0; i < pager(intro).getAdapter().getCount(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each entry reads as subtitle/label, for example "Location/Next". The click is
            // skipped on the last slide, so its label is recorded as Finish without finishing the
            // intro.
            seen.add(text(currentSlide(intro), R.id.subTitle) + "/" + next.getText());
            if (i < pager(intro).getAdapter().getCount() - 1) next.performClick();
        }
        return seen;
    }

    private static void clickSlideButton(Activity intro, String title) {
        // The loop pages forward until a slide with this subtitle shows, so callers must pass a
        // title the intro actually contains.
        while (!text(currentSlide(intro), R.id.subTitle).equals(title)) {
            intro.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // allowButton is each slide's own action. Depending on the slide it makes a permission
        // request, opens a settings screen or shows a dialog.
        currentSlide(intro).getView().findViewById(R.id.allowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheIntroUntilPermissionsAreGrantedOrRefused() {
        Intent intro = launch();
        assertEquals(TremblShield.class.getName(), intro.getComponent().getClassName());
        // Each get passes true as its default, so a missing extra fails the check just as a true
        // value would.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertFalse(intro.getBooleanExtra("Perm_State", true));
        assertFalse(intro.getBooleanExtra("Perm_Overlay", true));
        assertFalse(intro.getBooleanExtra("Is_Chinese", true));

        // A phone with a maker's autostart screen gets the autostart page until it was opened.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AppUtils.INSTANCE.autostartIntents[0].getComponent());
        // With the first autostart intent's activity registered, the launcher still opens the
        // intro even after both permissions and overlay are granted, and it sets Is_Chinese true.
        shadowOf(app).grantPermissions(LOCATION, STATE);
        ShadowSettings.setCanDrawOverlays(true);
        intro = launch();
        assertEquals(TremblShield.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("Is_Chinese", false));

        // Setting chinesePermission to 1, the value the autostart slide stores, makes the launcher
        // go home with Ref Splash.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("chinesePermission", 1).apply();
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));

        // "Never" skips the intro even with every permission missing.
        shadowOf(app).denyPermissions(LOCATION, STATE);
        ShadowSettings.setCanDrawOverlays(false);
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("neverPermissions", true).apply();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void introPagesAreTheListTheMissingPermissionsAndTheFinishSlide() {
        // With nothing granted the intro holds the list slide, one slide per missing permission
        // and the finish slide, whose label is Finish.
        assertEquals("[Permissions/Next, Location/Next, Phone state/Next, Display over other apps/Next, All set/Finish]",
                walk(startIntro()).toString());

        // Location and phone state are marked granted and overlay is not, and Is_Chinese and
        // Is_Xiaomi are set. Only the overlay and autostart slides then sit between the list and
        // the finish slide.
        Intent extras = new Intent(app, TremblShield.class)
                .putExtra("Perm_Location", true).putExtra("Perm_State", true).putExtra("Perm_Overlay", false)
                .putExtra("Is_Chinese", true).putExtra("Is_Xiaomi", true);
        assertEquals("[Permissions/Next, Display over other apps/Next, Autostart/Next, All set/Finish]",
                walk(Robolectric.buildActivity(TremblShield.class, extras).setup().visible().get()).toString());

        // Location and phone-state pages only when the app's modes ask for them; autostart done.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("find", 0).putInt("state", 0).apply();
        // Even with location and overlay not granted, find and state at 0 plus the Perm_Chinese
        // and Perm_Xiaomi flags leave only the list and finish slides.
        extras.putExtra("Perm_Chinese", true).putExtra("Perm_Xiaomi", true).putExtra("Perm_Location", false);
        assertEquals("[Permissions/Next, All set/Finish]",
                walk(Robolectric.buildActivity(TremblShield.class, extras).setup().visible().get()).toString());
    }

    @Test
    public void grantedLocationIsLookedUpAndStored() {
        TremblShield intro = startIntro();
        clickSlideButton(intro, "Location");
        // The Location slide asks for coarse location. Its recorded request code is later handed
        // back to the activity, as the system would do.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(LOCATION, request.requestedPermissions[0]);

        // The provider is enabled with a last fix, and the permission is granted, before the
        // result is delivered. The handler can then copy that fix into BibleApplication.location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.77);
        fix.setLongitude(35.23);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(app).grantPermissions(LOCATION);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(31.77, BibleApplication.location.getLatitude(), 1e-9);

        // Without a last fix the first new one is stored.
        BibleApplication.location = null;
        // With no last known fix, nothing is stored on the tap. location stays null until
        // simulateLocation delivers latitude 40.0 and the looper runs the listener.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        currentSlide(intro).getView().findViewById(R.id.allowButton).performClick();
        assertNull(BibleApplication.location);
        fix.setLatitude(40.0);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.0, BibleApplication.location.getLatitude(), 1e-9);
    }

    @Test
    public void deniedLocationTellsTheUserAndStoresNothing() {
        TremblShield intro = startIntro();
        clickSlideButton(intro, "Location");
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // A denied result shows a toast and leaves location null.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertNull(BibleApplication.location);

        // Asked again after a refusal, the slide first explains why.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        // The rationale flag makes the slide show a dialog first. Its message view is read and
        // compared with permission_rationale.
        currentSlide(intro).getView().findViewById(R.id.allowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.permission_rationale), rationale.getText().toString());
    }

    @Test
    public void phoneStateOverlayAndAutostartSlidesAskForTheirPermission() {
        // The autostart activity is registered before the intro starts, so the launcher sets
        // Is_Chinese and an Autostart slide exists.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AppUtils.INSTANCE.autostartIntents[0].getComponent());
        TremblShield intro = startIntro();
        clickSlideButton(intro, "Phone state");
        assertEquals(STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);

        clickSlideButton(intro, "Display over other apps");
        // The overlay slide does not make a runtime request. It opens the system overlay settings
        // for this package.
        Intent overlay = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        clickSlideButton(intro, "Autostart");
        // The autostart slide starts the first autostart intent's component and stores
        // chinesePermission 1, the value that later makes the launcher skip the intro.
        ComponentName miui = shadowOf(intro).getNextStartedActivity().getComponent();
        assertEquals(AppUtils.INSTANCE.autostartIntents[0].getComponent(), miui);
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app).getInt("chinesePermission", 0));
    }

    @Test
    public void finishOpensHomeAndNeverIsStoredOnlyWhenConfirmed() {
        TremblShield intro = startIntro();
        // On the All set slide, the button opens an AlertDialog. The negative button leaves
        // neverPermissions false; only the positive button stores true.
        clickSlideButton(intro, "All set");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));
        currentSlide(intro).getView().findViewById(R.id.allowButton).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));

        // On the last slide the next button acts as Finish. It starts HomeActivity with Ref
        // IntroActivity, unlike the launcher's Splash, and finishes the intro.
        intro.findViewById(R.id.button).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }
}
