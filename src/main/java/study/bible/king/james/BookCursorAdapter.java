/*
 * Adds nothing to SimpleCursorAdapter beyond a public constructor that passes the layout, cursor,
 * column-to-view mapping and flags straight through, plus an empty interface type.
 */
package study.bible.king.james;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The cursor adapter of every book and verse list. Callers subclass it to adjust each row after
 * the base class has bound the columns in "from" to the views in "to".
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    public BookCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /** The type of the other version's home (EliakiSamar) row-click field, which it only clears. */
    public interface ClickListener {
    }
}
