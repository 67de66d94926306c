/*
 * Wraps a SQLite database that an SQLiteOpenHelper builds from a bundled SQL script the first time
 * it is opened, and answers the app's queries on books, chapters, verses, favourites, marks and
 * notes. open must be called before any query, because every method uses the database field that
 * open sets; close releases it through the helper. Methods that return a Cursor leave closing it
 * to the caller, while the scalar and list helpers close their own cursors. All values reach SQL
 * as string bind parameters built by args.
 */
package study.bible.king.james;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Bible database. On first open it is created from the asset bible.sql (schema and sample
 * text). Books are numbered 1..66; headers, commentaries and notes are keyed by the book index.
 */
public class BibleDatabase {

    private static final String DATABASE_NAME = "bible.db";
    private static final String SCRIPT = "bible.sql";
    /**
     * Shared column list, so that every verse cursor exposes the same columns in the same order.
     */
    private static final String VERSE_COLUMNS = "_id, texto, numero, capitulo, libro, mark, bis";
    // Turns a book index back into the book number stored in versiculos.libro.
    private static final String BOOK_OF_INDEX = "libro = (SELECT _id FROM libros WHERE indice = ?)";

    private final Helper helper;
    /**
     * Null until open is called, and every query dereferences it.
     */
    private SQLiteDatabase database;

    public BibleDatabase(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public void open() {
        // On the very first open getWritableDatabase runs Helper.onCreate, so this call also
        // executes the whole script.
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** Books whose number lies between from and to, both included. */
    public Cursor getBooks(int from, int to) {
        // BETWEEN includes both ends: getBooks(1, 39) yields books 1 to 39 in number order. When
        // from is greater than to, nothing matches and the cursor is empty.
        return database.rawQuery("SELECT _id, nombre, capitulos FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id",
                args(from, to));
    }

    /** One row per chapter of the book, 1 to its chapter count. */
    public Cursor getChapters(int book) {
        // The recursive query makes the numbers 1 to capitulos without a chapters table. The seed
        // row exists only when the book has at least one chapter, and each step adds n + 1 while n
        // is below the count. A 3-chapter book yields 1, 2, 3, while an unknown book or a book
        // with 0 chapters yields no rows. Both _id and capitulo carry n, because cursor adapters
        // need an _id column.
        return database.rawQuery("WITH RECURSIVE c(n) AS (SELECT 1 WHERE (SELECT capitulos FROM libros WHERE _id = ?) > 0"
                + " UNION ALL SELECT n + 1 FROM c WHERE n < (SELECT capitulos FROM libros WHERE _id = ?))"
                + " SELECT n AS _id, n AS capitulo FROM c", args(book, book));
    }

    public Cursor getVerses(int book, int chapter) {
        return database.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                args(book, chapter));
    }

    /** The verse's row, with the cursor already on it. */
    public Cursor getVerse(int id) {
        // Adds notas and date, which VERSE_COLUMNS leaves out.
        Cursor cursor = database.rawQuery("SELECT " + VERSE_COLUMNS + ", notas, date FROM versiculos WHERE _id = ?", args(id));
        // The result of moveToFirst is not checked, so with an unknown id the returned cursor has
        // no row to read.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getFavorites() {
        return database.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY _id", null);
    }

    /** Verses with a note; notas carries the note's text without its "|date" part. */
    public Cursor getNotes() {
        // instr finds the first '|' and substr keeps what precedes it. For example, "Be still"
        // stored with its date has '|' at position 9, so substr takes 8 characters. A note whose
        // own text contains '|' comes back cut at that first bar.
        return database.rawQuery("SELECT " + VERSE_COLUMNS + ", substr(notas, 1, instr(notas, '|') - 1) AS notas, date"
                + " FROM versiculos WHERE notas IS NOT NULL ORDER BY _id", null);
    }

    public Cursor getHighlights() {
        // A NULL mark makes the comparison NULL, so unmarked rows stored as NULL are excluded
        // along with those stored as 0.
        return database.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE mark <> 0 ORDER BY _id", null);
    }

    public String getBookName(int book) {
        return firstString("SELECT nombre FROM libros WHERE _id = ?", args(book));
    }

    public int getBookIndex(int book) {
        String index = firstString("SELECT indice FROM libros WHERE _id = ?", args(book));
        // indice comes back as text and is parsed; an unknown book gives 0.
        return index == null ? 0 : Integer.parseInt(index);
    }

    public int getChapterCount(int book) {
        String count = firstString("SELECT capitulos FROM libros WHERE _id = ?", args(book));
        // An unknown book gives 0 chapters, the same answer getChapters gives by returning no
        // rows.
        return count == null ? 0 : Integer.parseInt(count);
    }

    /** The section header above the verse, or null. */
    public String getHeader(int bookIndex, int chapter, int verse) {
        // bookIndex is matched directly against titulos.libro, while getNote maps it to a book
        // number through BOOK_OF_INDEX.
        return firstString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /** The commentary of the verse, or null. */
    public String getCommentary(int bookIndex, int chapter, int verse) {
        return firstString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /** The note of the verse as "text|date", or null. */
    public String getNote(int bookIndex, int chapter, int verse) {
        // versiculos is keyed by book number, so the index is turned into that number first.
        return firstString("SELECT notas FROM versiculos WHERE " + BOOK_OF_INDEX + " AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /** Stores the note as "text|date", date being today as yyyy-MM-dd. */
    public void saveNote(int bookIndex, int chapter, int verse, String note) {
        // Locale.US keeps the digits ASCII whatever the device language. The day is taken in the
        // device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ContentValues values = new ContentValues();
        // The date is written twice: inside notas, where getNote returns it, and in its own
        // column, which getNotes reads.
        values.put("notas", note + "|" + date);
        values.put("date", date);
        // When no verse matches, update changes no rows and the note is not stored.
        database.update("versiculos", values, BOOK_OF_INDEX + " AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    public boolean isFavorite(String verseId) {
        // fav is read as text, so only an exact "1" counts as a favourite.
        return "1".equals(firstString("SELECT fav FROM versiculos WHERE _id = ?", new String[]{verseId}));
    }

    /** Adds the verse to the favourites or takes it out; true when it became a favourite. */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav flips 0 to 1 and 1 to 0 in a single statement, so no prior read is needed. The
        // new state is then read back rather than inferred. A NULL fav stays NULL and reads as not
        // favourite.
        database.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new String[]{verseId});
        return isFavorite(verseId);
    }

    /** Stores mark (0 removes it); true when a mark is stored. */
    public boolean setMark(String verseId, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        // setMark(id, 3) on an existing verse returns true. setMark(id, 0) returns false even
        // though it cleared the mark, and an unknown id returns false.
        return database.update("versiculos", values, "_id = ?", new String[]{verseId}) > 0 && mark != 0;
    }

    /** Verses of the chapter whose text contains text, ignoring case. */
    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is wrapped in '%' and bound as a LIKE pattern, so a '%' or '_' inside it acts
        // as a wildcard. SQLite's LIKE ignores case only for ASCII letters.
        return database.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    /** A random verse: verse number, book id, chapter, book name, text; empty without verses. */
    public ArrayList<String> getRandomVerse() {
        // RANDOM() orders every verse row and the first one is kept.
        return verseInfo("ORDER BY RANDOM() LIMIT 1", null);
    }

    /** The verse of the day, the same all day and the next one the day after; same order as getRandomVerse. */
    public ArrayList<String> getDailyVerseInfo() {
        long now = System.currentTimeMillis();
        // Adding the zone's offset before dividing makes the day number change at local midnight
        // instead of UTC midnight. The day number modulo the verse count becomes the row offset,
        // so successive days step through verses in _id order and wrap around. For example, with
        // 1000 verses day 19800 picks offset 800.
        long day = (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        long count = database.compileStatement("SELECT count(*) FROM versiculos").simpleQueryForLong();
        // With no verses the offset falls back to 0 instead of taking a modulo by zero, and the
        // empty query gives an empty list.
        return verseInfo("ORDER BY v._id LIMIT 1 OFFSET ?", args(count == 0 ? 0 : day % count));
    }

    private ArrayList<String> verseInfo(String order, String[] selectionArgs) {
        ArrayList<String> info = new ArrayList<>();
        // The join supplies the book name. The order fragment is appended verbatim after the join,
        // and its placeholder, if any, is filled from selectionArgs.
        Cursor cursor = database.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v"
                + " JOIN libros l ON l._id = v.libro " + order, selectionArgs);
        if (cursor.moveToFirst()) {
            // Copies the five columns in select order, all as strings: numero, libro, capitulo,
            // nombre, texto.
            for (int i = 0; i < 5; i++) {
                info.add(cursor.getString(i));
            }
        }
        cursor.close();
        return info;
    }

    private String firstString(String sql, String[] selectionArgs) {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // No row gives null, and a NULL in the first column also comes back as null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Numbers of any type become their decimal text, which SQLite compares against integer
            // columns through type affinity.
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            // Version 1, so onUpgrade runs only if this number is raised.
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        /** Runs the asset script; a statement may span lines and ends with ";" at the end of a line. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCRIPT), "UTF-8"))) {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines whose first characters are "--" count as comments; an indented
                    // comment line becomes part of the statement.
                    if (line.trim().isEmpty() || line.startsWith("--")) continue;
                    statement.append(line).append('\n');
                    // A statement runs when a line ends with ';' once trimmed. Lines after the
                    // last such line are read but never executed.
                    if (line.trim().endsWith(";")) {
                        // The helper runs onCreate inside a transaction, so a failing statement
                        // throws out of it and the whole script is rolled back.
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } catch (IOException e) {
                // The unchecked exception propagates out of getWritableDatabase, so open fails.
                throw new IllegalStateException("Cannot read " + SCRIPT, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only version, so there is nothing to upgrade from.
        }
    }
}
