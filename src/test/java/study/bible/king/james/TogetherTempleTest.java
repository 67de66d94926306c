/*
 * Registers the TogetherTemple content provider under the app's authority and opens a
 * BibleDatabase on the same application, then checks both against the shipped data. Reads go
 * through the content resolver, where the selection and sortOrder arguments carry chapter and book
 * numbers rather than SQL. Writes made through the database, such as favourites, marks and notes,
 * are checked again through the provider's URIs. The expected strings assume every test starts
 * from the shipped rows, with nothing left over from an earlier test.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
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

@RunWith(RobolectricTestRunner.class)
public class TogetherTempleTest {
    private BibleDatabase db;

    @Before
    public void setUp() {
        // Must run before any query, or the content resolver has no provider for this authority.
        Robolectric.setupContentProvider(TogetherTemple.class, "study.bible.king.james");
        db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
    }

    private Cursor query(Uri uri, String selection, String sortOrder) {
        // The projection and selection arguments are always null; an unknown URI gives a null
        // cursor (see the "none" path below).
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, sortOrder);
    }

    /** Column values of every row, "|"-joined per row. */
    private String rows(Cursor c, String... columns) {
        // A value is followed by ";" when its column name equals the last name given, otherwise by
        // "|". For example, _id and nombre give "38|Zechariah;". The cursor is read from its
        // current position and closed at the end.
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (String column : columns) out.append(c.getString(c.getColumnIndexOrThrow(column))).append(column.equals(columns[columns.length - 1]) ? ";" : "|");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void bookTabsSplitAtTheLastOldTestamentBook() {
        // 66 books in all: 39 in the old list and 27 in the new.
        assertEquals(66, query(TogetherTemple.booksUri, null, null).getCount());
        Cursor old = query(TogetherTemple.booksOldUri, null, null);
        assertEquals(39, old.getCount());
        // Book _id values are the book numbers, so the old list ends at 39 and the new one starts
        // at 40.
        assertTrue(rows(old, "_id", "nombre").endsWith("38|Zechariah;39|Malachi;"));
        Cursor nt = query(TogetherTemple.booksNewUri, null, null);
        assertEquals(27, nt.getCount());
        assertTrue(rows(nt, "_id", "nombre").startsWith("40|Matthew;41|Mark;"));
        assertEquals("Revelation", db.getBookName(66));
        assertEquals(22, db.getChapterCount(66));
    }

    @Test
    public void chaptersListEveryChapterOfTheBook() {
        // The book number "19" travels in the selection argument; the last _id being 150 shows
        // chapters are keyed by their number.
        Cursor c = query(TogetherTemple.chapsUri, null, "19");
        assertEquals(150, c.getCount());
        c.moveToLast();
        assertEquals(150, c.getInt(c.getColumnIndexOrThrow("_id")));
        c.close();
    }

    @Test
    public void versesComeFromChapterInSelectionAndBookInSortOrder() {
        // Chapter "23" goes in the selection and book "19" in the sort order. The first row's _id
        // 9 differs from its verse number 1, and its mark 1 is the shipped highlight "9|1;".
        Cursor c = query(TogetherTemple.versesUri, "23", "19");
        assertEquals(6, c.getCount());
        String rows = rows(c, "_id", "numero", "mark", "bis", "texto");
        assertTrue(rows.startsWith("9|1|1|0|The LORD is my shepherd; I shall not want.;10|2|0|0|He maketh"));
        assertNull(query(Uri.parse("content://study.bible.king.james/none"), null, null));
    }

    @Test
    public void shippedListsHoldTheirVerses() {
        // The shipped favourite, row 24, is book 43, chapter 3, verse 16; getVerse(24) below
        // checks the same row.
        assertEquals("24|43|3|16;", rows(query(TogetherTemple.favoritesUri, null, null), "_id", "libro", "capitulo", "numero"));
        assertEquals("1|God is the maker of all things|2024-01-02;24|The gospel in one verse|2024-01-01;",
                rows(query(TogetherTemple.notesUri, null, null), "_id", "notas", "date"));
        assertEquals("9|1;", rows(query(TogetherTemple.highlightsUri, null, null), "_id", "mark"));
    }

    @Test
    public void favouriteToggleAnswersTheNewState() {
        assertFalse(db.isFavorite("1"));
        // toggleFavorite answers the state after the toggle, true on adding; the list then holds
        // the new row ahead of the shipped 24.
        assertTrue(db.toggleFavorite("1"));
        assertEquals("1;24;", rows(query(TogetherTemple.favoritesUri, null, null), "_id"));
        assertFalse(db.toggleFavorite("1"));
        assertFalse(db.isFavorite("1"));
    }

    @Test
    public void marksAreStoredAsArgbAndRemovedWithZero() {
        // The colour is stored as a signed int: 0xFFFFEB3B is 4294962979 unsigned, and 4294962979
        // − 2^32 = −5317.
        assertTrue(db.setMark("2", 0xFFFFEB3B));
        assertEquals("2|-5317;9|1;", rows(query(TogetherTemple.highlightsUri, null, null), "_id", "mark"));
        // A zero mark removes the row and answers false, and so does a verse id with no row, which
        // leaves only the shipped highlight.
        assertFalse(db.setMark("2", 0));
        assertFalse(db.setMark("999", 0xFFFFEB3B));
        assertEquals("9|1;", rows(query(TogetherTemple.highlightsUri, null, null), "_id", "mark"));
    }

    @Test
    public void notesAreSavedAsTextAndDateUnderTheBookIndex() {
        int index = db.getBookIndex(66);
        assertNull(db.getNote(index, 22, 21));
        db.saveNote(index, 22, 21, "Grace at the end");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // getNote answers the text and the save day as "text|yyyy-MM-dd", formatted in the
        // device's local time.
        assertEquals("Grace at the end|" + today, db.getNote(index, 22, 21));
        assertTrue(rows(query(TogetherTemple.notesUri, null, null), "_id", "notas").endsWith("27|Grace at the end;"));
    }

    @Test
    public void headersAndCommentariesAreKeyedByVerse() {
        int index = db.getBookIndex(19);
        // Psalm 23 has a header only on verse 1 and a commentary on verse 4, so both lookups are
        // null on the other verse.
        assertEquals("The Lord is my shepherd", db.getHeader(index, 23, 1));
        assertNull(db.getHeader(index, 23, 2));
        assertTrue(db.getCommentary(index, 23, 4).startsWith("The shepherd"));
        assertNull(db.getCommentary(index, 23, 1));
    }

    @Test
    public void searchStaysInTheChapterAndIgnoresCase() {
        // Matching ignores case and covers only book 1, chapter 1; chapter 2 has no hit, so rows()
        // returns "" for the empty cursor.
        assertEquals("4;", rows(db.searchVerses(1, 1, "DIVIDED"), "numero"));
        assertEquals("3;4;5;", rows(db.searchVerses(1, 1, "light"), "numero"));
        assertEquals("", rows(db.searchVerses(1, 2, "divided"), "numero"));
        Cursor verse = db.getVerse(24);
        // The cursor is read without a move, so getVerse must hand it back already on its row.
        assertEquals("43|3|16", verse.getString(verse.getColumnIndex("libro")) + "|" + verse.getString(verse.getColumnIndex("capitulo")) + "|" + verse.getString(verse.getColumnIndex("numero")));
    }

    @Test
    public void randomAndDailyVersesListNumberBookChapterNameText() {
        List<String> random = db.getRandomVerse();
        // The list holds verse number, book number, chapter, book name and text, so index 1 is the
        // book and index 3 its name.
        assertEquals(5, random.size());
        assertEquals(db.getBookName(Integer.parseInt(random.get(1))), random.get(3));
        List<String> daily = db.getDailyVerseInfo();
        // Two calls in one run give the same verse.
        assertEquals(daily, db.getDailyVerseInfo());
        Cursor c = db.getVerses(Integer.parseInt(daily.get(1)), Integer.parseInt(daily.get(2)));
        String verses = rows(c, "numero", "texto");
        // The daily verse's number and text must appear together as one row of its chapter.
        assertTrue(verses.contains(daily.get(0) + "|" + daily.get(4) + ";"));
    }
}
