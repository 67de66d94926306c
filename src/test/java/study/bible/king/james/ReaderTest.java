/*
 * Exercises the reading flow end to end under Robolectric: the launcher and its toolbar service,
 * HomeActivity's book list, ChaptersActivity's grid and the AmongPhysician reader with its
 * navigation, search, toggles, text size, marks, favourites, notes, speech and shortcut. setUp
 * resets BibleApplication's static fields, grants permissions and opens a BibleDatabase that the
 * tests use both to build reader intents and to check what the screens wrote. Most tests call home
 * first so the stored defaults exist, then start a reader directly, act on it, and read the intent
 * it starts next through nextChapter or follow, both of which consume Robolectric's queue of
 * started activities.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The chapters screen, the reader, its navigation and its verse actions. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Verse texts the screens must show, copy and share word for word.
     */
    private static final String JOHN_3_16 = "For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.";
    private static final String JOHN_3_17 = "For God sent not his Son into the world to condemn the world; but that the world through him might be saved.";
    /**
     * Store link that copied and shared verse texts end with.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=study.bible.king.james";
    private Application app;
    private SharedPreferences prefs;
    private BibleDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values across tests in the same JVM, so each test starts from a
        // first-run state.
        BibleApplication.setupDone = false;
        BibleApplication.openCount = 0;
        // Granted, and overlay drawing allowed, before any screen starts, so whatever checks them
        // finds them available.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        ShadowSettings.setCanDrawOverlays(true);
        // The same preferences the app writes, read back by the asserts.
        prefs = AppUtils.INSTANCE.getPreferences(app);
        db = new BibleDatabase(app);
        // Stays open for the whole test; reader uses it for chapter counts and book names, and the
        // mark, favourite and note checks read through it.
        db.open();
    }

    private static void idle() throws Exception {
        // Twelve 40 ms sleeps, about half a second, each followed by running the main looper, so
        // work posted from background threads is delivered before the test reads views.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the activity that from started last, checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // Removes the intent from the started queue, so a later call sees the one after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The new activity gets that exact intent, so its extras are the ones the previous screen
        // passed.
        T activity = Robolectric.buildActivity(cls, next).setup().visible().get();
        idle();
        return activity;
    }

    private static void click(AdapterView<?> list, int position) {
        // Imitates a row tap: builds the row view from the adapter and passes its position and id,
        // so no layout of the list is needed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The launcher as Android starts it, with the toolbar service it starts; returns home. */
    private HomeActivity home() throws Exception {
        // Built with no intent; its setup starts a service and HomeActivity.
        Activity launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        // Robolectric only records started services, so the queued service intent is used to
        // create MasterFoundations by hand before HomeActivity is followed.
        Robolectric.buildService(MasterFoundations.class, shadowOf(app).getNextStartedService()).create();
        return follow(launcher, HomeActivity.class);
    }

    private AmongPhysician reader(int book, int chapter, int verse, int daily) throws Exception {
        // ChapQuant and BookName come from the database so they always match the book; the tests
        // pass Ver 0 when no verse is targeted and Daily 1 to ask for the daily highlight.
        Intent intent = new Intent(app, AmongPhysician.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", db.getChapterCount(book)).putExtra("BookName", db.getBookName(book))
                .putExtra("Ver", verse).putExtra("Daily", daily);
        AmongPhysician activity = Robolectric.buildActivity(AmongPhysician.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static ListView verses(Activity reader) {
        return reader.findViewById(android.R.id.list);
    }

    private static int background(View view) {
        // Throws ClassCastException if the background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The texts of the visible views under view, "|"-joined. */
    private static String texts(View view) {
        // A hidden or gone view drops out with all its children, so toggled-off comments, notes
        // and numbers vanish from the string; empty TextViews add nothing.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('|');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first, parent before children, stopping at the first match; null when nothing
        // matches.
        T found = cls.isInstance(view) ? cls.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), cls);
        }
        return found;
    }

    /** The book, chapter/count and name of the reader started next; "none" when nothing. */
    private static String nextChapter(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when the screen started nothing, as with prev on book 1 chapter 1.
        if (next == null) return "none";
        assertEquals(AmongPhysician.class.getName(), next.getComponent().getClassName());
        // For example "43 4/21 John": book 43, chapter 4 of 21.
        return next.getIntExtra("Book", 0) + " " + next.getIntExtra("Chap", 0) + "/" + next.getIntExtra("ChapQuant", 0) + " " + next.getStringExtra("BookName");
    }

    private static void fling(View view, float dx, float dy) {
        // Five events go straight to the view's touch listener, 12 ms apart: down at (200, 300),
        // three moves and an up at (200 + dx, 300 + dy), so dx -200 covers 200 px leftwards in 48
        // ms.
        long start = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each step adds a quarter of dx and dy to the starting point.
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(start, start + 12 * step, action, 200 + dx * step / 4, 300 + dy * step / 4, 0));
        }
    }

    /** Taps the row menu of the verse at list position row and picks the item with that title. */
    private static void verseMenu(AmongPhysician reader, int row, String title) throws Exception {
        // The row is a child of the list, so it must be laid out on screen.
        verses(reader).getChildAt(row).findViewById(R.id.ver_menu).performClick();
        // The row menu is a platform AlertDialog whose list items are the action titles.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                click(items, i);
                idle();
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError(title + " not in the menu");
    }

    private static void tapVerse(AmongPhysician reader, int row) {
        ListView list = verses(reader);
        // Uses the laid-out child rather than a fresh view, so the reader acts on the same row the
        // asserts read back.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
    }

    private String mark(int verseId) {
        // Column 5 of the verse row holds the mark as a string: "0" for none, otherwise the colour
        // int.
        return db.getVerse(verseId).getString(5);
    }

    @Test
    public void homeBookOpensChaptersWhoseChapterOpensTheReader() throws Exception {
        HomeActivity home = home();
        click((AdapterView<?>) home.findViewById(R.id.librosList), 42);
        ChaptersActivity chapters = follow(home, ChaptersActivity.class);
        AdapterView<?> grid = chapters.findViewById(R.id.screen_chapters_grid);
        // John has 21 chapters; position 2 is chapter 3.
        assertEquals(21, grid.getAdapter().getCount());
        click(grid, 2);
        assertEquals("43 3/21 John", nextChapter(chapters));
        AmongPhysician reader = reader(43, 3, 0, 0);
        // Visible text in list order: the chapter heading, then each verse's heading, number, text
        // and comment as the test database holds them.
        assertEquals("John 3|God so loved the world|16|" + JOHN_3_16 + "|The love of God is the reason for the gift of the Son.|"
                + "The gospel in one verse|17|" + JOHN_3_17 + "|", texts(verses(reader)));
        // Stored when the launcher's toolbar service set up the defaults.
        assertEquals(66, prefs.getInt("bookTotal", 0));
    }

    @Test
    public void chaptersComeFromTheProviderAndTheLastChapterReadIsMarkedOnReturn() throws Exception {
        HomeActivity home = home();
        // Position 18 in the home list is Psalms, book 19.
        click((AdapterView<?>) home.findViewById(R.id.librosList), 18);
        ActivityController<ChaptersActivity> chapters = Robolectric.buildActivity(ChaptersActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible();
        idle();
        GridView grid = chapters.get().findViewById(R.id.screen_chapters_grid);
        assertEquals(150, grid.getCount());
        // Grid items are cursor rows with the chapter number in column 1; position 22 holds
        // chapter 23.
        assertEquals(23, ((Cursor) grid.getItemAtPosition(22)).getInt(1));
        click(grid, 22);
        // Opening chapter 23 and pressing next records chapter 24 as last read.
        follow(chapters.get(), AmongPhysician.class).findViewById(R.id.next).performClick();
        // Returns to the same instance the way Android does after the reader closes, so the
        // marking must happen on restart, not only on creation.
        chapters.pause().stop().restart().start().resume();
        // Position 23, zero-based, is chapter 24.
        assertEquals(23, grid.getCheckedItemPosition());
    }

    @Test
    public void chaptersTitleOpensTheBookListWhoseBookOpensItsChapters() throws Exception {
        HomeActivity home = home();
        click((AdapterView<?>) home.findViewById(R.id.librosList), 42);
        ChaptersActivity chapters = follow(home, ChaptersActivity.class);
        chapters.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        // Position 19 of this dialog's list yields book 19, unlike the home list, where Psalms
        // sits at 18.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.librosListing), 19);
        Intent next = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19 Psalms", next.getIntExtra("Book", 0) + " " + next.getStringExtra("BookName"));
        assertEquals(19, prefs.getInt("lastBook", 0));
    }

    @Test
    public void buttonsAndSwipesMoveOneChapterAndSwipesUpDownHideTheTopBar() throws Exception {
        home();
        AmongPhysician reader = reader(43, 3, 0, 0);
        reader.findViewById(R.id.next).performClick();
        // The reader stays on chapter 3, so next gives 4 and prev gives 2, each time from 3.
        assertEquals("43 4/21 John", nextChapter(reader));
        reader.findViewById(R.id.prev).performClick();
        assertEquals("43 2/21 John", nextChapter(reader));
        // The chapter is stored as a string under "last" joined to the book name.
        assertEquals("2", prefs.getString("lastJohn", null));
        // A mostly horizontal fling left goes to the next chapter and right to the previous;
        // mostly vertical flings only hide the top bar on up and show it again on down.
        fling(verses(reader), -200, 10);
        assertEquals("43 4/21 John", nextChapter(reader));
        fling(verses(reader), 200, 10);
        assertEquals("43 2/21 John", nextChapter(reader));
        fling(verses(reader), 10, -200);
        assertEquals(View.GONE, reader.findViewById(R.id.menuTop).getVisibility());
        fling(verses(reader), 10, 200);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.menuTop).getVisibility());
    }

    private String press(int book, int chapter, int button) throws Exception {
        AmongPhysician reader = reader(book, chapter, 0, 0);
        reader.findViewById(button).performClick();
        return nextChapter(reader);
    }

    @Test
    public void navigationCrossesBookEndsButStopsAtTheBibleEnds() throws Exception {
        home();
        // Next on Malachi 4, the last chapter of book 39, jumps to Matthew 1 and records it; prev
        // from Matthew 1 lands on Malachi's last chapter with its count of 4.
        assertEquals("40 1/28 Matthew", press(39, 4, R.id.next));
        assertEquals("1", prefs.getString("lastMatthew", null));
        assertEquals("39 4/4 Malachi", press(40, 1, R.id.prev));
        // There is nothing before book 1 chapter 1 or after book 66 chapter 22, so neither button
        // starts a reader.
        assertEquals("none", press(1, 1, R.id.prev));
        assertEquals("none", press(66, 22, R.id.next));
    }

    @Test
    public void titleOpensTheChapterPicker() throws Exception {
        home();
        AmongPhysician reader = reader(19, 1, 0, 0);
        reader.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Psalms", ((TextView) picker.findViewById(R.id.screen_picker_title)).getText().toString());
        AdapterView<?> grid = picker.findViewById(R.id.screen_picker_grid);
        assertEquals(150, grid.getAdapter().getCount());
        // Position 22 is chapter 23.
        click(grid, 22);
        assertEquals("19 23/150 Psalms", nextChapter(reader));
    }

    @Test
    public void searchOfTwoOrMoreLettersFiltersTheChapterAndOneLetterReloadsIt() throws Exception {
        home();
        AmongPhysician reader = reader(19, 23, 0, 0);
        // Psalm 23 fills 7 rows; a submitted query of two or more letters keeps only matching
        // rows, 3 for "leadeth", while a one-letter query restores all 7.
        assertEquals(7, verses(reader).getAdapter().getCount());
        reader.findViewById(R.id.search).performClick();
        SearchView search = find(reader.getWindow().getDecorView(), SearchView.class);
        search.setQuery("leadeth", true);
        idle();
        assertEquals(3, verses(reader).getAdapter().getCount());
        search.setQuery("h", true);
        idle();
        assertEquals(7, verses(reader).getAdapter().getCount());
    }

    @Test
    public void verseExtraScrollsToTheVerseAndDailyHighlightsIt() throws Exception {
        home();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts a notification under the id the reader is expected to cancel when opened with
        // Daily 1.
        notifications.notify(3010, new NotificationCompat.Builder(app, "daily").setSmallIcon(R.drawable.ic_notification).build());
        AmongPhysician reader = reader(19, 23, 5, 1);
        ListView list = verses(reader);
        // Ver 5 selects list position 5.
        assertEquals(5, list.getSelectedItemPosition());
        View daily = AppUtils.INSTANCE.getViewByPosition(5, list);
        // The daily verse gets the primary colour background and white text, distinct from the
        // mark colour verse 1 shows.
        assertEquals(app.getColor(R.color.colorPrimary), background(daily));
        assertEquals(app.getColor(R.color.colorWhite), ((TextView) daily.findViewById(R.id.ver_texto)).getCurrentTextColor());
        // Verse 1 carries the default mark "1".
        assertEquals(app.getColor(R.color.colorMark), background(AppUtils.INSTANCE.getViewByPosition(1, list)));
        assertNull(shadowOf(notifications).getNotification(3010));
        // Opening also records the chapter as last read for the book.
        assertEquals("23", prefs.getString("lastPsalms", null));
    }

    @Test
    public void togglesHideCommentsNotesAndNumbersAcrossRestarts() throws Exception {
        home();
        // Three fresh readers each flip one toggle, and the fourth is rebuilt from scratch, so the
        // stored preferences must carry all three.
        reader(43, 3, 0, 0).findViewById(R.id.comments).performClick();
        reader(43, 3, 0, 0).findViewById(R.id.notes).performClick();
        reader(43, 3, 0, 0).findViewById(R.id.numbers).performClick();
        AmongPhysician reader = reader(43, 3, 0, 0);
        // With comments, notes and numbers hidden, only the chapter heading, the verse heading and
        // the verse texts remain.
        assertEquals("John 3|God so loved the world|" + JOHN_3_16 + "|" + JOHN_3_17 + "|", texts(verses(reader)));
        // The menu item turns comments back on while notes and numbers stay off.
        shadowOf(reader).clickMenuItem(R.id.comen);
        assertTrue(prefs.getBoolean("showComments", false));
        assertFalse(prefs.getBoolean("showNotes", true));
        assertFalse(prefs.getBoolean("showNumbers", true));
    }

    @Test
    public void textSizeDialogStoresTheSizeThatTheListsUse() throws Exception {
        HomeActivity home = home();
        AmongPhysician reader = reader(43, 3, 17, 0);
        reader.findViewById(R.id.text).performClick();
        ListView sizes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is checked before any choice is made.
        assertEquals(0, sizes.getCheckedItemPosition());
        // Position 3 stores size 18; the reader then finishes and starts itself again at the Ver
        // it was opened with, 17, so the new size takes effect.
        click(sizes, 3);
        assertEquals(18, prefs.getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        assertEquals(17, shadowOf(reader).peekNextStartedActivity().getIntExtra("Ver", 0));
        reader = follow(reader, AmongPhysician.class);
        // Converts text sizes, which TextView reports in pixels, back to sp.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        View row = AppUtils.INSTANCE.getViewByPosition(1, verses(reader));
        assertEquals(18f, ((TextView) row.findViewById(R.id.ver_texto)).getTextSize() / sp, 0.01);
        // Verse numbers are drawn 2 sp larger than the verse text, and the chapters grid uses that
        // same 20 sp.
        assertEquals(20f, ((TextView) row.findViewById(R.id.ver_numero)).getTextSize() / sp, 0.01);
        click((AdapterView<?>) home.findViewById(R.id.librosList), 0);
        AdapterView<?> grid = follow(home, ChaptersActivity.class).findViewById(R.id.screen_chapters_grid);
        assertEquals(20f, ((TextView) grid.getAdapter().getView(0, null, grid)).getTextSize() / sp, 0.01);
    }

    @Test
    public void verseTapOpensTheColourSheetWhoseColourMarksAndATapOnAMarkRemovesIt() throws Exception {
        home();
        AmongPhysician reader = reader(43, 3, 0, 0);
        // For each colour: tapping an unmarked verse opens the colour sheet, a colour stores its
        // own int as the mark and paints the row, and tapping the marked row clears it to "0"
        // without the sheet, ready for the next colour.
        for (int button : new int[]{R.id.yellow, R.id.green, R.id.blue, R.id.skyblue, R.id.marineblue, R.id.pink, R.id.orange, R.id.violet, R.id.brown, R.id.gray}) {
            tapVerse(reader, 2);
            View colour = ShadowDialog.getLatestDialog().findViewById(button);
            colour.performClick();
            idle();
            // By these asserts, row 2 of John 3 is stored under verse id 25, and row 1 under 24.
            assertEquals(String.valueOf(background(colour)), mark(25));
            assertEquals(background(colour), background(verses(reader).getChildAt(2)));
            tapVerse(reader, 2);
            idle();
            assertEquals("0", mark(25));
        }
        // The row menu reaches the same sheet through "Mark" and clears it through "Remove mark".
        verseMenu(reader, 1, "Mark");
        ShadowDialog.getLatestDialog().findViewById(R.id.pink).performClick();
        idle();
        assertEquals(String.valueOf(app.getColor(R.color.markPink)), mark(24));
        verseMenu(reader, 1, "Remove mark");
        assertEquals("0", mark(24));
    }

    @Test
    public void verseMenuCopiesSharesAndOpensTheVerseImage() throws Exception {
        home();
        AmongPhysician reader = reader(43, 3, 0, 0);
        // Copy and Share use a cross sign, the reference, the quoted verse, the app name and the
        // store link; WhatsApp brackets the reference in asterisks and leaves out the app name.
        String shared = "\u271D John 3:17\n\n\"" + JOHN_3_17 + "\"\n\nKing James Bible\n\n" + LINK;
        verseMenu(reader, 2, "Copy");
        assertEquals(shared, app.getSystemService(ClipboardManager.class).getText().toString());
        verseMenu(reader, 2, "Share");
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(shared, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        verseMenu(reader, 2, "Share as image");
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(JOHN_3_17, image.getStringExtra("v_text"));
        assertEquals("John 3:17", image.getStringExtra("b_name") + " " + image.getIntExtra("c_number", 0) + ":" + image.getIntExtra("v_number", 0));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installed before the WhatsApp item is used; the send intent must name that package.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        verseMenu(reader, 2, "WhatsApp");
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("*John 3:17*\n\n\"" + JOHN_3_17 + "\"\n\n" + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The colour sheet's share as image sends the tapped verse too.
        tapVerse(reader, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_img).performClick();
        assertEquals(17, shadowOf(reader).getNextStartedActivity().getIntExtra("v_number", 0));
    }

    @Test
    public void verseMenuTogglesTheFavourite() throws Exception {
        home();
        AmongPhysician reader = reader(43, 3, 0, 0);
        verseMenu(reader, 2, "Add to favorites");
        // Favourites are looked up by the verse id as a string.
        assertTrue(db.isFavorite("25"));
        verseMenu(reader, 2, "Remove from favorites");
        assertFalse(db.isFavorite("25"));
    }

    @Test
    public void noteDialogShowsTheNoteAndSavesOnlyANonEmptyOne() throws Exception {
        home();
        AmongPhysician reader = reader(1, 1, 0, 0);
        verseMenu(reader, 1, "Note");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText note = dialog.findViewById(R.id.ver_nota);
        // The dialog shows the note stored for Genesis 1:1 and its date in a formatted form.
        assertEquals("God is the maker of all things", note.getText().toString());
        assertEquals("(Jan 2, 2024)", ((TextView) dialog.findViewById(R.id.note_date)).getText().toString());
        // Whitespace alone counts as empty: OK closes the dialog without saving and without
        // restarting the reader.
        note.setText("   ");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("none", nextChapter(reader));
        // The stored value joins note and date with "|".
        assertEquals("God is the maker of all things|2024-01-02", db.getNote(1, 1, 1));
        // The note shown under the verse opens the same dialog.
        verses(reader).getChildAt(1).findViewById(R.id.ver_nota).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ver_nota)).setText("The first words");
        dialog.findViewById(R.id.ok).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // A non-empty note is saved with today's date, and the reader restarts at verse 1 of the
        // same chapter.
        assertEquals("The first words|" + today, db.getNote(1, 1, 1));
        assertEquals(1, shadowOf(reader).peekNextStartedActivity().getIntExtra("Ver", 0));
        assertEquals("1 1/50 Genesis", nextChapter(reader));
    }

    @Test
    public void speechReadsTheChapterOrOneVerse() throws Exception {
        home();
        AmongPhysician reader = reader(39, 4, 0, 0);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not call the init listener by itself, so success is reported by hand
        // before anything is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.sound).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The whole chapter is the "Malachi 4" heading and six verses, seven utterances.
        assertEquals(7, spoken.size());
        assertEquals("Malachi 4", spoken.get(0));
        assertTrue(spoken.get(6).startsWith("And he shall turn the heart of the fathers"));
        verseMenu(reader, 2, "Listen");
        spoken = shadowOf(tts).getSpokenTextList();
        // One verse appends two more after the first seven: book, chapter and verse, then the
        // text.
        assertEquals("Malachi 4 2", spoken.get(7));
        assertTrue(spoken.get(8).startsWith("But unto you that fear my name"));
    }

    @Test
    public void shortcutIsOfferedFromTheSecondOpen() throws Exception {
        home();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        reader(43, 3, 0, 0);
        // The first reader open pins nothing; the second pins a shortcut with id "bible" and
        // stores the shortcut version under ShorcutInstalled.
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
        reader(43, 3, 0, 0);
        assertEquals("bible", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals(AppUtils.INSTANCE.getShortcutVersion(app), prefs.getInt("ShorcutInstalled", -1));
    }
}
