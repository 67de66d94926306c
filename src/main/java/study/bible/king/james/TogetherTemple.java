/*
 * Serves the Bible database read-only through content URIs. query matches the URI path to an
 * integer code and returns the cursor from the matching BibleDatabase call, while every write
 * method returns null or 0 without touching data. The database object is created in onCreate and
 * opened again on each query. For chapters and verses, the numbers come from the sortOrder and
 * selection parameters, not from the URI.
 */
package study.bible.king.james;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class TogetherTemple extends ContentProvider {

    BibleDatabase db;
    // URIs we use to communicate with the DB
    public static final Uri booksUri = Uri.parse("content://study.bible.king.james/books");
    public static final Uri chapsUri = Uri.parse("content://study.bible.king.james/chaps");
    public static final Uri versesUri = Uri.parse("content://study.bible.king.james/vers");
    public static final Uri favoritesUri = Uri.parse("content://study.bible.king.james/favs");
    public static final Uri notesUri = Uri.parse("content://study.bible.king.james/nots");
    public static final Uri highlightsUri = Uri.parse("content://study.bible.king.james/high");
    public static final Uri booksOldUri = Uri.parse("content://study.bible.king.james/books_old");
    public static final Uri booksNewUri = Uri.parse("content://study.bible.king.james/books_new");
    /**
     * Boundary book number for the old/new split. It is read again from the last_nt_book string on
     * every query and stays 0 until the first query.
     */
    public static int lastNtBook = 0;

    // the UriMatcher
    private static final UriMatcher uriMatcher;
    static {
        // These codes are what query switches on. "high" maps to 8 even though it is added before
        // 6 and 7, so the order of the calls here does not matter. Any other path gives NO_MATCH,
        // which is -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("study.bible.king.james", "books", 1);
        uriMatcher.addURI("study.bible.king.james", "chaps", 2);
        uriMatcher.addURI("study.bible.king.james", "vers", 3);
        uriMatcher.addURI("study.bible.king.james", "favs", 4);
        uriMatcher.addURI("study.bible.king.james", "nots", 5);
        uriMatcher.addURI("study.bible.king.james", "high", 8);
        uriMatcher.addURI("study.bible.king.james", "books_old", 6);
        uriMatcher.addURI("study.bible.king.james", "books_new", 7);
    }

    @Override
    public boolean onCreate() {
        db = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        // get uri matcher
        int uriType = uriMatcher.match(uri);
        // Parsed before the switch on every query, so a non-numeric resource makes every URI fail,
        // not only books_old and books_new.
        lastNtBook = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.last_nt_book));

        // get existing database and start query
        db.open();

        switch (uriType) {
            case 1: // uri has books
                c = db.getBooks(0, 100);
                break;
            case 2: // uri has book
                // sortOrder carries the book number; a null or non-numeric value throws
                // NumberFormatException.
                c = db.getChapters(Integer.valueOf(sortOrder));
                break;
            case 3: // uri has chapter & book
                // sortOrder is parsed as the first argument and selection as the second; both must
                // be numeric.
                c = db.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
                break;
            case 4: // uri has favorites intent
                c = db.getFavorites();
                break;
            case 5: // uri has notes intent
                c = db.getNotes();
                break;
            case 6:
                // With lastNtBook = 39, books_old calls getBooks(0, 39) and books_new calls
                // getBooks(40, 100).
                c = db.getBooks(0, lastNtBook);
                break;
            case 7:
                c = db.getBooks(lastNtBook+1, 100);
                break;
            case 8:
                c = db.getHighlights();
                break;
        }

        // Null for an unmatched URI.
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
