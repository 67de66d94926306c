package study.bible.king.james;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter grid of one book (extras "Book" and "BookName"). A chapter opens the reader; the
 * title opens the book list.
 */
public class ChaptersActivity extends BaseActivity {
    private int bookId;
    private String bookName;
    private int chapterCount;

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

        BibleDatabase bibleDb = new BibleDatabase(this);
        bibleDb.open();
        chapterCount = bibleDb.getChapterCount(bookId);
        bibleDb.close();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View v = LayoutInflater.from(this).inflate(R.layout.temples_staves, null);
            TextView titleView = (TextView) v.findViewById(R.id.toolbar_title);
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

        GridView grid = (GridView) findViewById(R.id.screen_chapters_grid);
        grid.setAdapter(chapterAdapter(this, chapterCount, preferences.getInt("fontSize", 0)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(context, AmongPhysician.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", position + 1);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The chapter numbers 1 to chapterCount as grid cells, drawn at fontSize when it is set (0
     * keeps the layout's size). The chapter picker uses the same cells.
     */
    static ArrayAdapter<String> chapterAdapter(Context context, int chapterCount, final int fontSize) {
        List<String> numbers = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            numbers.add(String.valueOf(i));
        }
        return new ArrayAdapter<String>(context, R.layout.screen_chapter_item, numbers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                if (fontSize > 0) {
                    cell.setTextSize(fontSize + 2);
                }
                return cell;
            }
        };
    }
}
