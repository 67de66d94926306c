package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceFragmentCompat;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import study.bible.king.james.azbsqjashc.TeachiManasse;
import study.bible.king.james.billing.BillingStandIn;

/** Favourites, notes and highlights lists, verse image, home menu and routes, settings, purchase, web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsAndPagesTest {
    /**
     * The displayed text runs on past this opening, so asserts use startsWith or contains with it.
     */
    private static final String JOHN = "For God so loved the world, that he gave his only begotten Son,";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences are read once per test instance, and JUnit builds a new instance for each
     * test.
     */
    private final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes this test's screens, so a night mode change does not recreate them in the next test. */
    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in lifecycle order. The night mode
        // default is process-wide, so it is put back to day afterwards.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Before
    public void setUp() {
        // The exit test sets counter to 3 to reach the ad path, so each test starts from 0.
        // Billing starts unpaid, which the purchase test relies on.
        BibleApplication.counter = 0;
        BillingStandIn.setPurchased(false);
    }

    /** Lets the loaders deliver: they read the provider on a background thread. */
    private static void settle() throws InterruptedException {
        // Twenty passes of a 40 ms sleep plus an idle give about 0.8 s for results to be posted
        // and delivered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // The controller is recorded before settle, so tearDown closes it even if settle or a
        // later assert fails.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        screens.add(controller);
        settle();
        return controller.get();
    }

    private HomeActivity home(String ref) throws InterruptedException {
        return open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", ref));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The short name has a leading dot for classes under the app package. Dropping the dot
        // gives names such as FavoritesActivity or azbsqjashc.TeachiManasse.
        return intent.getComponent().getShortClassName().substring(1);
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is the one the chooser would hand to the app the user picks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String texts(View view) {
        // This is a depth-first walk. A TextView gives [text], a group joins its children in
        // order, and any other view gives nothing, so a row reads like [John][3:][16][...].
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps the menu icon of a list row: the items of the menu that opens. */
    private static ListView menu(Activity list, int row) {
        ((ListView) list.findViewById(R.id.versiculosList)).getChildAt(row).findViewById(R.id.ver_menu).performClick();
        // The row's menu is an AlertDialog list, and its ListView is returned so entries can be
        // clicked by position.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String titles(ListView items) {
        StringBuilder out = new StringBuilder();
        // Titles are joined with a trailing comma, as in "Copy,Share,". split drops the empty
        // tail, so indexes match adapter positions.
        for (int i = 0; i < items.getAdapter().getCount(); i++) out.append(items.getAdapter().getItem(i)).append(',');
        return out.toString();
    }

    private static void rowMenu(Activity list, int row, String title) throws InterruptedException {
        ListView items = menu(list, row);
        // The position clicked is the index of the title among the menu's entries.
        shadowOf(items).performItemClick(Arrays.asList(titles(items).split(",")).indexOf(title));
        settle();
    }

    private String highlights() {
        StringBuilder out = new StringBuilder();
        // Each row becomes id:mark; from column 0 and the mark column, for example 9:1; in the
        // order the query returns them.
        try (Cursor c = app.getContentResolver().query(TogetherTemple.highlightsUri, null, null, null, null)) {
            while (c.moveToNext()) out.append(c.getInt(0)).append(':').append(c.getInt(c.getColumnIndexOrThrow("mark"))).append(';');
        }
        return out.toString();
    }

    private Intent johnImage() {
        // These are John 3:16 extras with imgBg 2. The saved picture's name ends in 43316, from
        // b_id 43, c_number 3 and v_number 16.
        return new Intent(app, VerseImageActivity.class).putExtra("ChapQuant", 21).putExtra("v_text", JOHN)
                .putExtra("b_name", "John").putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43).putExtra("imgBg", 2);
    }

    private static String reference(Intent reader) {
        // Formats a reader intent as, for example, "John 43 3:16 of 21 daily 0". Daily defaults to
        // -1, so a missing extra shows up in the text.
        return reader.getStringExtra("BookName") + " " + reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + ":"
                + reader.getIntExtra("Ver", 0) + " of " + reader.getIntExtra("ChapQuant", 0) + " daily " + reader.getIntExtra("Daily", -1);
    }

    @Test
    public void homeMenuOpensTheListsPagesAndOffers() throws Exception {
        HomeActivity home = home("Splash");
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads, R.id.menu_store};
        // The two arrays are paired by index. The store item also carries whoUrl str, so its entry
        // reads "azbsqjashc.TeachiManasse str".
        String[] opened = {"FavoritesActivity", "NotesActivity", "AnotherSake", "SettingsActivity", "PurchaseActivity", "azbsqjashc.TeachiManasse str"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            Intent intent = next(home);
            assertEquals(opened[i], screen(intent) + (intent.hasExtra("whoUrl") ? " " + intent.getStringExtra("whoUrl") : ""));
        }
        // Rate and more open store pages by URI. Share and feedback go through a chooser, so the
        // chosen intent is unwrapped before its extras are read.
        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=study.bible.king.james", next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals("market://search?q=bible", next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_share);
        assertTrue(chosen(next(home)).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=study.bible.king.james"));
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        assertEquals("feedback@example.com", chosen(next(home)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void nightModeIsKeptInModTypeAndAppliedByTheNextHome() throws Exception {
        shadowOf(home(null)).clickMenuItem(R.id.menu_night);
        // menu_night stores modType 2, where 1 is the default read here, and switches the global
        // default to night.
        assertEquals(2, prefs.getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        HomeActivity next = home(null);
        // A fresh MenuBuilder is filled by onCreateOptionsMenu so the night item's title can be
        // read; after the switch it offers Day mode.
        Menu menu = new MenuBuilder(next);
        next.onCreateOptionsMenu(menu);
        assertEquals("Day mode", menu.findItem(R.id.menu_night).getTitle().toString());
    }

    @Test
    public void nightModeFromTheMenuDarkensTheReaderAndDayBringsItBack() throws Exception {
        shadowOf(home(null)).clickMenuItem(R.id.menu_night);
        Intent john = new Intent(app, AmongPhysician.class).putExtra("Book", 43).putExtra("Chap", 3).putExtra("ChapQuant", 21).putExtra("BookName", "John");
        // The first child of the content frame is the reader's page. Its background is 0xFF121212
        // in night mode and white after the second toggle.
        View page = ((ViewGroup) open(AmongPhysician.class, john).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF121212, ((ColorDrawable) page.getBackground()).getColor());
        // Toggling again from a new home screen returns to day.
        shadowOf(home(null)).clickMenuItem(R.id.menu_night);
        page = ((ViewGroup) open(AmongPhysician.class, john).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void favouritesListShowsOpensCopiesSharesNotesAndRemoves() throws Exception {
        FavoritesActivity favorites = open(FavoritesActivity.class, null);
        ListView list = favorites.findViewById(R.id.versiculosList);
        // Row 1 holds John 3:16, and tapping it opens the reader at book 43, 3:16, with Daily 0.
        assertTrue(texts(list.getChildAt(1)).startsWith("[John][3:][16][" + JOHN));
        list.getChildAt(1).performClick();
        assertEquals("John 43 3:16 of 21 daily 0", reference(next(favorites)));

        rowMenu(favorites, 1, "Copy");
        // Copy puts a cross, the reference, a blank line and the quoted verse on the clipboard.
        // Share then sends exactly that text.
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("\u271D John 3:16\n\n\"" + JOHN));
        rowMenu(favorites, 1, "Share");
        assertEquals(copied, chosen(next(favorites)).getStringExtra(Intent.EXTRA_TEXT));
        // Note opens a dialog that shows the verse's stored note.
        rowMenu(favorites, 1, "Note");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The gospel in one verse"));
        rowMenu(favorites, 1, "Remove from favorites");
        // After removal the list count drops to 1 and the empty message shows.
        assertEquals(1, list.getCount());
        assertTrue(texts(favorites.getWindow().getDecorView()).contains("[No favorite verses yet]"));
    }

    @Test
    public void notesRowIsMarkedThroughTheColourSheetAndHighlightsUnmarkIt() throws Exception {
        NotesActivity notes = open(NotesActivity.class, null);
        String genesis = texts(((ListView) notes.findViewById(R.id.versiculosList)).getChildAt(1));
        // The Genesis 1:1 row shows its note text and stamp after the verse.
        assertTrue(genesis, genesis.startsWith("[Genesis][1:][1][In the beginning") && genesis.contains("[God is the maker of all things][2024-01-02]"));
        // In the notes list the row menu offers Mark and Add to favorites, not a remove entry.
        assertEquals("Copy,Share,Add to favorites,Mark,Note,", titles(menu(notes, 1)));
        ShadowDialog.getLatestDialog().dismiss();
        rowMenu(notes, 1, "Mark");
        // Yellow in the colour sheet stores the markYellow colour int as the mark for id 1. The
        // existing 9:1 row stays as it is.
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        settle();
        assertEquals("1:" + app.getColor(R.color.markYellow) + ";9:1;", highlights());

        // With this package installed, the highlights row menu shows the entry clicked below, and
        // its share intent is addressed to that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        AnotherSake marked = open(AnotherSake.class, null);
        ListView list = marked.findViewById(R.id.versiculosList);
        // Marked rows start with a block character before the book name.
        assertTrue(texts(list.getChildAt(1)).startsWith("[\u2588 Genesis][1:][1]"));
        list.getChildAt(2).performClick();
        assertEquals("Psalms 19 23:1 of 150 daily 0", reference(next(marked)));
        rowMenu(marked, 1, "WhatsApp");
        Intent shared = next(marked);
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271D Genesis 1:1"));
        rowMenu(marked, 1, "Remove mark");
        // Remove mark deletes id 1 from highlights, leaving 9:1, and the list count drops to 2.
        assertEquals("9:1;", highlights());
        assertEquals(2, list.getCount());
    }

    @Test
    public void verseImageReloadsOpensTheChapterAndGoesHome() throws Exception {
        VerseImageActivity image = open(VerseImageActivity.class, johnImage());
        TextView title = image.findViewById(R.id.verseTitle);
        assertEquals("\"" + JOHN + "\"", title.getText().toString());
        assertEquals("John 3:16", ((TextView) image.findViewById(R.id.verseNumber)).getText().toString());
        // The title size is getFitTextSize(15, text) in sp, multiplied by scaledDensity to give
        // pixels, compared within 0.01.
        assertEquals(AppUtils.INSTANCE.getFitTextSize(15, title.getText().toString()) * app.getResources().getDisplayMetrics().scaledDensity,
                title.getTextSize(), 0.01f);
        // Reload finishes this screen and starts a new one with the same verse and an imgBg from 0
        // to 4.
        image.findViewById(R.id.btn_reload).performClick();
        Intent reload = next(image);
        assertTrue(image.isFinishing());
        assertEquals(JOHN, reload.getStringExtra("v_text"));
        assertTrue(reload.getIntExtra("imgBg", -1) >= 0 && reload.getIntExtra("imgBg", -1) < 5);
        title.performClick();
        // Tapping the title opens the reader with Daily 1, where list taps pass 0.
        assertEquals("John 43 3:16 of 21 daily 1", reference(next(image)));
        // Back starts HomeActivity rather than only closing.
        image.onBackPressed();
        assertEquals("HomeActivity", screen(next(image)));

        // Opened without a verse: a random one from the data, and reload asks for another one.
        VerseImageActivity random = open(VerseImageActivity.class, null);
        // The number line has the form "Book c:v".
        assertTrue(((TextView) random.findViewById(R.id.verseNumber)).getText().toString().matches(".+ \\d+:\\d+"));
        random.findViewById(R.id.btn_reload).performClick();
        // Reload from a random verse starts with no extras, so the next screen picks its own
        // verse.
        assertNull(next(random).getExtras());
    }

    @Test
    public void shareAsImageSavesThePictureWhetherStorageIsGrantedOrDenied() throws Exception {
        VerseImageActivity image = open(VerseImageActivity.class, johnImage());
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        image.findViewById(R.id.btn_share).performClick();
        assertEquals(storage, shadowOf(image).getLastRequestedPermission().requestedPermissions[0]);
        // 12 and 14 are delivered as the permission results for the share buttons. A grant (0) and
        // a denial (-1) both end in a chooser with the picture.
        image.onRequestPermissionsResult(12, new String[]{storage}, new int[]{0});
        assertEquals("image/jpeg", chosen(next(image)).getType());

        image.findViewById(R.id.btn_whats).performClick();
        image.onRequestPermissionsResult(14, new String[]{storage}, new int[]{-1});
        Intent shared = chosen(next(image));
        Uri saved = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is served through the app's FileProvider under images, named from the
        // package and 43316. The read grant flag lets the receiving app open it.
        assertEquals("content://study.bible.king.james.fileprovider/images/study.bible.king.james_43316.jpg", saved.toString());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            // Decoding the saved file shows it has the verseImg view's width.
            assertEquals(image.findViewById(R.id.verseImg).getWidth(), picture.getWidth());
        }
    }

    @Test
    public void homeOpensTheScreenThatExtraDataNamesOnce() throws Exception {
        // Each ExtraData value opens its screen with no extras and is then cleared to an empty
        // string, so the route runs only once.
        String[] routes = {"Favorites", "Notes", "Random", "Settings", "Daily"};
        String[] screens = {"FavoritesActivity", "NotesActivity", "VerseImageActivity", "SettingsActivity", "VerseImageActivity"};
        for (int i = 0; i < routes.length; i++) {
            prefs.edit().putString("ExtraData", routes[i]).apply();
            Intent opened = next(home(null));
            assertEquals(screens[i], screen(opened));
            assertNull(opened.getExtras());
            assertEquals("", prefs.getString("ExtraData", null));
        }
        // The cache as ZechariahKingdoms stores it, read back in the order its readers take.
        prefs.edit().putString("dailyVerse", "43|John|3|16|2|21|John|" + JOHN).putString("ExtraData", "Daily").apply();
        // The fields split on | are indexed 0 to 7. The result takes index 5 (21), 7 (text), 0
        // (43), 1 (John), 3 (16), 2 (3), 5 again (21) and 4 (2).
        assertEquals(Arrays.asList("21", JOHN, "43", "John", "16", "3", "21", "2"), AppUtils.INSTANCE.getDailyVerse(app));
        // The Daily route opens VerseImageActivity with those values and from set to daily.
        Intent daily = next(home(null));
        assertEquals(JOHN, daily.getStringExtra("v_text"));
        assertEquals("John 43 3 16 21 2 daily", daily.getStringExtra("b_name") + " " + daily.getIntExtra("b_id", 0) + " " + daily.getIntExtra("c_number", 0) + " "
                + daily.getIntExtra("v_number", 0) + " " + daily.getIntExtra("ChapQuant", 0) + " " + daily.getIntExtra("imgBg", 0) + " " + daily.getStringExtra("from"));
    }

    @Test
    public void promoShowsOnTheListedRunsAndOnATapOfTheHomeTitle() throws Exception {
        // Only Splash starts raise numRun: 2 becomes 3 with the promo shown, then 4. The Chapters
        // start leaves it at 4 and shows no dialog.
        prefs.edit().putInt("numRun", 2).apply();
        home("Splash");
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ShadowDialog.reset();
        HomeActivity fourth = home("Splash");
        home("Chapters");
        assertEquals(4, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());
        // Tapping the toolbar title shows the promo regardless of the run count.
        fourth.findViewById(R.id.toolbar_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Dialog exitDialog(HomeActivity home) {
        // Back on home shows the exit dialog instead of finishing.
        home.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitDialogStaysExitsOffersMoreAppsOrShowsThePendingPromptForTheAd() throws Exception {
        HomeActivity home = home(null);
        Dialog dialog = exitDialog(home);
        // no dismisses the dialog and keeps home open, while yes finishes it. more opens the store
        // search and also finishes.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing() || home.isFinishing());
        exitDialog(home).findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());

        home = home(null);
        exitDialog(home).findViewById(R.id.more).performClick();
        assertEquals("market://search?q=bible", next(home).getDataString());
        assertTrue(home.isFinishing());

        // Online, unpaid and after other screens: the exit ad path, where a pending prompt shows.
        home = home(null);
        // With counter at 3 and promptPending true, yes shows an AlertDialog and home stays open.
        BibleApplication.counter = 3;
        prefs.edit().putBoolean("promptPending", true).apply();
        exitDialog(home).findViewById(R.id.yes).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertFalse(home.isFinishing());
    }

    /** Taps the settings row with that title and picks choice in the list dialog it opens. */
    private static void choose(SettingsActivity settings, String title, String choice) throws InterruptedException {
        // The settings fragment sits in the content frame. Rows whose text starts with [title] are
        // clicked, then the entry matching choice is picked in the list dialog.
        ViewGroup rows = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).startsWith("[" + title + "]")) rows.getChildAt(i).performClick();
        }
        settle();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(Arrays.asList(titles(items).split(",")).indexOf(choice));
        settle();
    }

    @Test
    public void settingsListsPickedByTapMoveTheDailyVerseAlarm() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, null);
        String shown = texts(settings.getWindow().getDecorView());
        // The defaults shown are Time 8:00 and Frequency Every day.
        assertTrue(shown, shown.contains("[Time][8:00]") && shown.contains("[Frequency][Every day]"));
        choose(settings, "Time", "6:00");
        choose(settings, "Frequency", "Every week");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After both choices exactly one alarm is scheduled. It fires at hour 6 and repeats every
        // 7 days.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The Time summary changes to show the picked value.
        assertTrue(texts(settings.getWindow().getDecorView()).contains("[Time][6:00]"));
    }

    @Test
    public void purchaseOnTheUnpaidBillingLeavesTheAdsOn() throws Exception {
        PurchaseActivity purchase = open(PurchaseActivity.class, null);
        // With billing unpaid, buy shows screen_purchase_unavailable, leaves isPurchased false and
        // keeps ads enabled.
        purchase.findViewById(R.id.screen_purchase_buy).performClick();
        assertEquals(app.getString(R.string.screen_purchase_unavailable),
                ((TextView) purchase.findViewById(R.id.screen_purchase_status)).getText().toString());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertTrue(AppUtils.INSTANCE.isAdsEnabled(app));
    }

    @Test
    public void webPageLoadsTheBaseUrlLetsOtherSchemesLeaveAndSaysWhenOffline() throws Exception {
        HomeActivity home = home(null);
        shadowOf(home).clickMenuItem(R.id.menu_video);
        TeachiManasse page = open(TeachiManasse.class, next(home));
        WebView web = page.findViewById(R.id.hhnwyvFear);
        // menu_video starts TeachiManasse, which loads its base page and shows the title Videos.
        assertEquals("http://127.0.0.1:8080/vid/", shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(page.getWindow().getDecorView()).contains("[Videos]"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        String[] links = {"mailto:a@example.com?subject=Hi", "tel:123", "sms:123", "map:Jerusalem"};
        String[] actions = {Intent.ACTION_CHOOSER, Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        // Each non-web scheme is overridden and handed to an intent: mailto through a chooser, tel
        // to dial, sms and map to view. The page's own address is not overridden and starts
        // nothing.
        for (int i = 0; i < links.length; i++) {
            assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
            assertEquals(actions[i], next(page).getAction());
        }
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/vid/next"));
        assertNull(next(page));

        // A failed load hides the page, and a later load that succeeds shows it again.
        client.onPageStarted(web, "http://127.0.0.1:8080/vid/", null);
        // An error between start and finish keeps the page invisible after it finishes. A later
        // start and finish with no error makes it visible again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", "http://127.0.0.1:8080/vid/");
        client.onPageFinished(web, "http://127.0.0.1:8080/vid/");
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageStarted(web, "http://127.0.0.1:8080/vid/next", null);
        client.onPageFinished(web, "http://127.0.0.1:8080/vid/next");
        assertEquals(View.VISIBLE, web.getVisibility());

        // With no active network, the page loads nothing and shows No internet connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TeachiManasse offline = open(TeachiManasse.class, new Intent(app, TeachiManasse.class).putExtra("whoUrl", "str"));
        assertNull(shadowOf((WebView) offline.findViewById(R.id.hhnwyvFear)).getLastLoadedUrl());
        assertTrue(texts(offline.getWindow().getDecorView()).contains("[No internet connection]"));
    }
}
