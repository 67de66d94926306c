/*
 * Shows one book's chapters as a grid fed by a CursorLoader on TogetherTemple.chapsUri. The
 * adapter starts without a cursor and gets one in onLoadFinished. Tapping a cell starts
 * AmongPhysician with the book, the chapter counted from 1, the chapter count and the book name.
 * Tapping the custom toolbar title opens BookListDialog for this book. The last chapter read,
 * stored under "last" plus the book name, is checked and scrolled to both when loading finishes
 * and on every resume, because either can happen first.
 */
package study.bible.king.james;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The chapter grid of one book (extras "Book" and "BookName"), loaded from the provider's chapters
 * route. A chapter opens the reader, the last one read is marked; the title opens the book list.
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Stays 0 when the intent has no extras.
     */
    private int bookId;
    private String bookName;
    private GridView grid;
    private BookCursorAdapter chaptersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chapters);
        utils.setupWindow(context, getWindow());
        tracker.trackScreen(this, "Chapters");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // A custom view replaces the default title so that the title can take a click.
            View v = LayoutInflater.from(this).inflate(R.layout.temples_staves, null);
            TextView titleView = v.findViewById(R.id.toolbar_title);
            titleView.setText(bookName);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BookListDialog(context).showBookList(bookId);
                }
            });
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        grid = findViewById(R.id.screen_chapters_grid);
        // Created with no cursor, so the grid stays empty until the loader delivers rows.
        chaptersAdapter = chapterAdapter(this, null, preferences.getInt("fontSize", 0));
        grid.setAdapter(chaptersAdapter);
        // initLoader reuses an existing loader with id 2 and its data after a configuration
        // change, rather than querying again.
        LoaderManager.getInstance(this).initLoader(2, null, this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(context, AmongPhysician.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", position + 1);
                // The count of loaded rows stands in for the book's chapter count.
                intent.putExtra("ChapQuant", parent.getCount());
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        markLastChapter();
    }

    /** Marks the chapter that the reader stored as the last one read in this book. */
    private void markLastChapter() {
        // The value is stored as a string and parsed, so a stored value that is not a number
        // throws here. The default "0" marks nothing.
        int last = Integer.parseInt(preferences.getString("last" + bookName, "0"));
        // Before the load finishes the adapter counts 0 rows, so nothing is marked. A stored
        // chapter beyond the grid is ignored, and chapter 5 maps to position 4.
        if (last > 0 && last <= chaptersAdapter.getCount()) {
            grid.setItemChecked(last - 1, true);
            grid.setSelection(last - 1);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The chapters route reads the book id from the sort order.
        return new CursorLoader(this, TogetherTemple.chapsUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the old cursor without closing it; the loader closes the cursors it
        // delivers.
        chaptersAdapter.swapCursor(cursor);
        markLastChapter();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor here so that it stops reading it before the loader
        // closes it.
        chaptersAdapter.swapCursor(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The chapter rows of the cursor as grid cells, drawn at fontSize when it is set (0 keeps the
     * layout's size). The chapter picker uses the same cells.
     */
    static BookCursorAdapter chapterAdapter(Context context, Cursor chapters, final int fontSize) {
        return new BookCursorAdapter(context, R.layout.screen_chapter_item, chapters,
                new String[]{"capitulo"}, new int[]{android.R.id.text1}, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                if (fontSize > 0) {
                    // Cells are drawn 2 units larger than the saved size: a fontSize of 16 gives
                    // 18sp.
                    cell.setTextSize(fontSize + 2);
                }
                return cell;
            }
        };
    }
}
