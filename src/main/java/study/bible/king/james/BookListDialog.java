/*
 * Shows a dialog that lists the Bible books and opens the chapters screen for the book tapped.
 * showBookList reads up to 100 books from BibleDatabase into a cursor and binds its "_id" and
 * "nombre" columns to rows through a BookCursorAdapter subclass, which tints the row of the
 * current book. A title header sits at list position 0. A tap stores the book id as "lastBook" in
 * "BiblePreferences", dismisses the dialog and starts ChaptersActivity with the id and name;
 * dismissal also closes the cursor.
 */
package study.bible.king.james;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class BookListDialog {
    private ListView bookListView;
    private TextView selectedIdView;
    private TextView selectedNameView;
    private SharedPreferences preferences;

    private final AppUtils appHelper = AppUtils.INSTANCE;
    private Context context;

    public BookListDialog(Context context) {
        this.context = context;
    }

    public void showBookList(final int selectedBookId) {
        BibleDatabase bibleDatabase = new BibleDatabase(this.context);
        bibleDatabase.open();
        final Cursor bookCursor = bibleDatabase.getBooks(0, 100);
        this.preferences = this.context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.darkness_churches, null);
        // The minimum height is 4000 divided by scaledDensity, so it is 2000 px at 2.0 and 1000 px
        // at 4.0.
        float displayHeight = 4000.0F / this.context.getResources().getDisplayMetrics().scaledDensity;
        view.setMinimumHeight((int) displayHeight);
        dialog.setContentView(view);
        // The adapter reads this cursor for as long as the list shows, so it is closed only when
        // the dialog goes, whichever way it is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                bookCursor.close();
            }
        });
        String[] from = new String[]{"_id", "nombre"};
        int[] to = new int[]{R.id.lmotherQuickened, R.id.libro_name};
        TextView bookListTitle = new TextView(this.context);
        bookListTitle.setText(this.context.getResources().getString(R.string.book_list));
        bookListTitle.setTextSize(32.0F);
        bookListTitle.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
        bookListTitle.setGravity(Gravity.START);
        bookListTitle.setBackgroundResource(R.drawable.border_bottom);
        bookListTitle.setPadding(this.appHelper.dpToPx(this.context, 15.0F), this.appHelper.dpToPx(this.context, 15.0F), 0, this.appHelper.dpToPx(this.context, 15.0F));
        // A TextView not yet added to a parent has no layout params, so the else branch normally
        // builds them; children of a ListView need the AbsListView kind.
        AbsListView.LayoutParams titleParams = (AbsListView.LayoutParams) bookListTitle.getLayoutParams();
        if (titleParams != null) {
            titleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            titleParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bookListTitle.setLayoutParams(titleParams);
        this.bookListView = view.findViewById(R.id.librosListing);
        // Passing false makes the header unclickable, and the header shifts every adapter row down
        // by one list position.
        this.bookListView.addHeaderView(bookListTitle, null, false);
        this.bookListView.setDivider(null);
        ListView listView = this.bookListView;
        // The adapter starts with no cursor; the real one is swapped in after the click listener
        // is set.
        SimpleCursorAdapter adapter = new BookCursorAdapter(this.context, R.layout.hands_fathers, null, from, to, 0) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView idView = row.findViewById(R.id.lmotherQuickened);
                TextView nameView = row.findViewById(R.id.libro_name);
                ImageView imageView = row.findViewById(R.id.book);
                // The book id is read back from the text bound to the "_id" column, so that view
                // must hold a plain integer.
                int bookId = Integer.parseInt(idView.getText().toString());
                String displayName = nameView.getText().toString();
                displayName = BookListDialog.this.appHelper.formatText(displayName, BookListDialog.this.appHelper.getTranslation(BookListDialog.this.context));
                nameView.setText(displayName);
                // Both branches set the tint, so a recycled row that once showed the current book
                // is reset.
                if (bookId == selectedBookId) {
                    // The header view occupies position 0
                    BookListDialog.this.bookListView.setItemChecked(position + 1, true);
                    imageView.setColorFilter(BookListDialog.this.context.getResources().getColor(R.color.colorDarkGray));
                } else {
                    imageView.setColorFilter(BookListDialog.this.context.getResources().getColor(R.color.colorPrimary));
                }

                return row;
            }
        };
        listView.setAdapter(adapter);
        this.bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The tapped row's own views supply the id and the name, not the cursor.
                BookListDialog.this.selectedIdView = v.findViewById(R.id.lmotherQuickened);
                int bookId = Integer.parseInt(BookListDialog.this.selectedIdView.getText().toString());
                BookListDialog.this.selectedNameView = v.findViewById(R.id.libro_name);
                String bookName = BookListDialog.this.selectedNameView.getText().toString();
                SharedPreferences.Editor prefEditor = BookListDialog.this.preferences.edit();
                prefEditor.putInt("lastBook", bookId);
                prefEditor.apply();
                v.setSelected(true);
                dialog.dismiss();
                Intent intent = new Intent(BookListDialog.this.context, ChaptersActivity.class);
                // NEW_TASK lets the start work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", bookId);
                intent.putExtra("BookName", bookName);
                BookListDialog.this.context.startActivity(intent);
            }
        });

        adapter.swapCursor(bookCursor);
        // Only the database is closed here; the cursor stays open until the dialog is dismissed.
        bibleDatabase.close();
        // Posted so it runs after the list has been laid out. The id is used as a list position
        // that counts the header, so book 5 scrolls to position 5, which is the fifth adapter row.
        this.bookListView.post(new Runnable() {
            public void run() {
                BookListDialog.this.bookListView.setSelection(selectedBookId);
            }
        });
        dialog.show();
    }
}
