/*
 * Robolectric tests of the ad flow as the app starts it. launch() runs the launcher InwardsBuried
 * and the MasterFoundations service it starts, and home, the chapters-to-reader path and the verse
 * image are then built from the intents each one starts. Failures are read back from the
 * "Analytics" log tag through adFailures. BibleApplication's static flags and counters and
 * AdManager.INSTANCE.ad carry ad state across calls, so setUp resets them before every test. The
 * main looper is only advanced by hand, which is what lets the tests check timed loads and
 * retries.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The interstitial on home and the banner/native waterfall on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The page every fully failed waterfall ends on, compared with the last URL each WebView
     * loaded.
     */
    private static final String WEB_BANNER = "http://127.0.0.1:8080/a/study.bible.king.james.banner.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Process-wide state outlives a test in the same class loader.
        BibleApplication.setupDone = false;
        BibleApplication.admobEnabled = false;
        BibleApplication.facebookEnabled = false;
        BibleApplication.facebookNativeEnabled = false;
        BibleApplication.interstitialFailCount = 0;
        BibleApplication.interstitialLoaded = false;
        // An interstitial left by an earlier test would make the timing test's assertNull fail.
        AdManager.INSTANCE.ad = null;
        // adFailures reads the whole log, so entries from earlier tests must go.
        ShadowLog.clear();
    }

    /** The interstitial's listener holds home; let go of it as home's onDestroy does. */
    @After
    public void tearDown() {
        AdManager.INSTANCE.ad = null;
    }

    /** The launcher as Android starts it, with the toolbar service it starts; returns home's intent. */
    private Intent launch() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        ShadowSettings.setCanDrawOverlays(true);
        Activity launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MasterFoundations.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) delivers the start with flags 0 and start id 1 after create, as the
        // system would; the timing test relies on this step having switched the ad sources on.
        Robolectric.buildService(MasterFoundations.class, service).create().startCommand(0, 1);
        // The launcher's next started activity is home; callers build home from this intent.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
    }

    /** Genesis 1, as a tap on the first chapter of the chapters screen opens it. */
    private AmongPhysician openReader() {
        Intent book = new Intent(app, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, book).setup().get();
        ((GridView) chapters.findViewById(R.id.screen_chapters_grid)).performItemClick(null, 0, 0);
        // Robolectric only records the started activity, so the reader is built from the recorded
        // intent by hand.
        Intent intent = shadowOf(chapters).getNextStartedActivity();
        AmongPhysician reader = Robolectric.buildActivity(AmongPhysician.class, intent).setup().get();
        // Running the posted work lets the reader's ad attempts finish and log before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private VerseImageActivity openVerseImage() {
        Intent intent = new Intent(app, VerseImageActivity.class).putExtra("v_text", "In the beginning")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("ChapQuant", 50).putExtra("ref", "Verses");
        VerseImageActivity image = Robolectric.buildActivity(VerseImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return image;
    }

    /** The ad events logged so far, as "category / action" of each failure. */
    private List<String> adFailures() {
        List<String> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("Error: ") || item.msg.contains("Failed: ")) {
                // The message is assumed to start with "event "; for "event Admob / Banner /
                // Failed: x" this gives "Admob / Banner", everything up to the last " / ".
                failures.add(item.msg.substring("event ".length(), item.msg.lastIndexOf(" / ")));
            }
        }
        return failures;
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private void clickExitYes() {
        // The exit dialog is simply the latest dialog shown, so this must come right after
        // onBackPressed.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.yes).performClick();
        // Idling lets whatever the yes button posts, finishing or showing a prompt, run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsTheInterstitialAfterSevenSecondsAndItsFailuresRetryTwiceInAll() {
        HomeActivity home = openHome();
        // The toolbar service that the launcher starts switches the ad sources on.
        assertTrue(BibleApplication.admobEnabled && BibleApplication.facebookEnabled && BibleApplication.facebookNativeEnabled);

        // At 6 seconds there is still no ad and at 7 there is one, which pins the delay between 6
        // and 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(AdManager.INSTANCE.ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(AdManager.INSTANCE.ad);
        // No fill: the first load and two retries.
        assertEquals(3, BibleApplication.interstitialFailCount);
        assertEquals(3, adFailures().size());
        assertFalse(BibleApplication.interstitialLoaded);

        // The count is not reset, so a later load fails once and is not retried.
        assertEquals(AdManager.INSTANCE, AppUtils.INSTANCE.loadAd(home));
        shadowOf(Looper.getMainLooper()).idle();
        // 4 is the first round's 3 plus the single unretried failure, so the retry limit depends
        // on the running total, not on each load.
        assertEquals(4, BibleApplication.interstitialFailCount);

        // The exit path has no loaded ad to show, so yes closes the app at once.
        home.onBackPressed();
        clickExitYes();
        // exitRuns counts confirmed exits: 1 after this single yes.
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app).getInt("exitRuns", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitShowsAPendingPromptInsteadOfTheAd() {
        HomeActivity home = openHome();
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("promptPending", true).apply();
        home.onBackPressed();
        clickExitYes();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        assertFalse(home.isFinishing());
        // shouldFinish agrees with the activity state: home is not to finish while the prompt is
        // open.
        assertFalse(AppUtils.INSTANCE.shouldFinish(home));
    }

    @Test
    public void eachFailedSourceCountsAnAttemptAndPastSixTheWebBannerLoads() {
        launch();
        // With a Facebook app installed, Facebook native is tried first in each round.
        shadowOf(app.getPackageManager()).installPackage(facebookApp());
        AmongPhysician reader = openReader();
        // Each round tries three sources; two failed rounds make six attempts, after which the web
        // banner loads.
        List<String> cycle = List.of("Facebook / Native", "Admob / Native", "Admob / Banner");
        List<String> twice = new ArrayList<>(cycle);
        twice.addAll(cycle);
        assertEquals(twice, adFailures());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.iframe_banner).getVisibility());
        assertEquals(WEB_BANNER, loadedUrl(reader, R.id.iframe_banner));
        // No native or banner view was added, since every source failed.
        assertEquals(0, ((ViewGroup) reader.findViewById(R.id.adLayout)).getChildCount());

        // Cleared so the verse image's failures are counted on their own: the same six attempts.
        ShadowLog.clear();
        VerseImageActivity image = openVerseImage();
        assertEquals(twice, adFailures());
        assertEquals(WEB_BANNER, loadedUrl(image, R.id.iframe_view));

        // Without a Facebook app that source fails at once, still as an attempt.
        shadowOf(app.getPackageManager()).removePackage("com.facebook.katana");
        ShadowLog.clear();
        reader = openReader();
        // Only the four Admob attempts are logged, but the two silent Facebook attempts still
        // count, so six are still reached and the web banner loads.
        assertEquals(List.of("Admob / Native", "Admob / Banner", "Admob / Native", "Admob / Banner"), adFailures());
        assertEquals(WEB_BANNER, loadedUrl(reader, R.id.iframe_banner));
    }

    @Test
    public void noAdIsRequestedWhenPurchasedWithBannersOffOrOffline() {
        Intent homeIntent = launch();
        // Set after launch and before home is built, so home already sees the purchase.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", true).apply();
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // 8 seconds is past the 6 to 7 second interstitial delay, so a null ad means none was
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(AdManager.INSTANCE.ad);
        assertEquals(0, BibleApplication.interstitialFailCount);

        AmongPhysician reader = openReader();
        // A purchase hides the reader's whole footer, not just the banner.
        assertEquals(View.GONE, reader.findViewById(R.id.footer).getVisibility());
        assertNull(loadedUrl(reader, R.id.iframe_banner));
        VerseImageActivity image = openVerseImage();
        assertNull(loadedUrl(image, R.id.iframe_view));
        assertEquals(0, ((ViewGroup) image.findViewById(R.id.afterAds)).getChildCount());

        // noBanner alone, without a purchase, also leaves both web banners unloaded.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", false).putBoolean("noBanner", true).apply();
        assertNull(loadedUrl(openReader(), R.id.iframe_banner));
        assertNull(loadedUrl(openVerseImage(), R.id.iframe_view));

        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("noBanner", false).apply();
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(loadedUrl(openReader(), R.id.iframe_banner));
        assertNull(loadedUrl(openVerseImage(), R.id.iframe_view));
        // In all three cases no source was tried, so nothing failed since setUp.
        assertTrue(adFailures().isEmpty());
    }

    /**
     * Only the package name is set; installing it is enough for the app to find the Facebook app.
     */
    private static PackageInfo facebookApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        return info;
    }
}
