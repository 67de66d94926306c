/*
 * Drives two screens of the app under Robolectric, each launched straight from an explicit intent
 * rather than through the launcher. EliakiSamar must show a grid of 66 books and start
 * ChaptersActivity for a tapped book. KnoweSpeak must show a verse passed in extras, or pick one
 * itself, and start AmongPhysician from its title. Every test goes through open, which records the
 * controller so tearDown can wind each screen down and pumps the main looper long enough for
 * background loading to post its results.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import study.bible.king.james.azbsqjashc.KnoweSpeak;

/** The other version's home and verse image, each started by its explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    /**
     * Application context used to build the launch intents and, in the random-verse test, the
     * database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open creates, so tearDown reaches all screens a test started, in
     * creation order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Takes each opened screen through the rest of its lifecycle, so its stop and destroy
        // callbacks run within the test that opened it.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /**
     * Creates, starts, resumes and shows the activity, then waits: twenty 40 ms sleeps, about 800
     * ms in all, each followed by running the main looper's pending messages, so results posted
     * from a background thread are delivered before any view is read.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        screens.add(controller);
        // The book grid's loader reads the provider on a background thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    @Test
    public void homeShowsTheBookGridAndABookOpensItsChapters() throws Exception {
        EliakiSamar home = open(EliakiSamar.class, new Intent(app, EliakiSamar.class));
        GridView grid = home.findViewById(R.id.scoastBlotted);
        ListAdapter books = grid.getAdapter();
        // The grid must hold all 66 books.
        assertEquals(66, books.getCount());

        // Position 42 is the 43rd cell, so the started intent must carry the 1-based book number
        // 43 and the name John.
        grid.performItemClick(books.getView(42, null, grid), 42, books.getItemId(42));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
    }

    @Test
    public void verseImageShowsTheVerseOverItsBackgroundAndItsTitleOpensTheReader() throws Exception {
        // Builds a "Daily" verse for Genesis 1:1 in a 50-chapter book; the reader intent must echo
        // book, chapter and ChapQuant, and the Daily flag becomes the int 1.
        Intent daily = new Intent(app, KnoweSpeak.class).putExtra("wunequaPsalms", "Daily")
                .putExtra("v_text", "In the beginning God created the heaven and the earth.").putExtra("b_name", "Genesis")
                .putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1).putExtra("ChapQuant", 50).putExtra("imgBg", 2);
        KnoweSpeak image = open(KnoweSpeak.class, daily);
        TextView title = image.findViewById(R.id.mriderLeshem);
        // The verse text is shown wrapped in double quotes, and the reference as name, chapter,
        // colon, verse.
        assertEquals("\"In the beginning God created the heaven and the earth.\"", title.getText().toString());
        assertEquals("Genesis 1:1", ((TextView) image.findViewById(R.id.msteadSeeing)).getText().toString());
        // Only checks that some background drawable was set for the imgBg extra.
        assertNotNull(image.findViewById(R.id.xykbncDesir).getBackground());

        title.performClick();
        Intent reader = shadowOf(image).getNextStartedActivity();
        assertEquals(AmongPhysician.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(50, reader.getIntExtra("ChapQuant", 0));
        assertEquals(1, reader.getIntExtra("Daily", 0));
    }

    @Test
    public void aReloadedRandomVerseOpensTheReaderWithItsOwnBooksChapterCount() throws Exception {
        // With "Random" and no verse extras, the screen chooses its own verse.
        KnoweSpeak image = open(KnoweSpeak.class, new Intent(app, KnoweSpeak.class).putExtra("wunequaPsalms", "Random"));
        TextView reference = image.findViewById(R.id.msteadSeeing);
        String first = reference.getText().toString();
        // Keeps everything up to and including the last space, so "Genesis 1:1" gives "Genesis "
        // and a multi-word name keeps all its words.
        String firstBook = first.substring(0, first.lastIndexOf(' ') + 1);
        // Clicks the reload button until the reference names a different book, giving up after 100
        // tries; the assert below fails if every reload stayed in the first book.
        for (int i = 0; i < 100 && reference.getText().toString().startsWith(firstBook); i++)
            image.findViewById(R.id.fabinoamDrink).performClick();
        String now = reference.getText().toString();
        assertFalse(now.startsWith(firstBook));

        image.findViewById(R.id.mriderLeshem).performClick();
        Intent reader = shadowOf(image).getNextStartedActivity();
        int book = reader.getIntExtra("Book", 0);
        // The reader intent must describe exactly the verse now on screen, rebuilt from BookName,
        // Chap and Ver.
        assertEquals(now, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));
        BibleDatabase database = new BibleDatabase(app);
        database.open();
        // ChapQuant must be the chapter count of the reloaded verse's book, read fresh from the
        // database.
        assertEquals(database.getChapterCount(book), reader.getIntExtra("ChapQuant", 0));
        database.close();
    }
}
