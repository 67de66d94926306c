/*
 * Shows a book's chapters in a cancellable dialog with no title bar, using the same grid cells as
 * ChaptersActivity. Tapping a cell starts AmongPhysician with the same extras that
 * ChaptersActivity sends. The chapter cursor is queried on the calling thread when show runs, and
 * it is closed whenever the dialog is dismissed.
 */
package study.bible.king.james;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The reader's chapter picker: a grid of the book's chapters, where a choice opens that chapter.
 */
public class ChapterPicker {
    private final Activity activity;

    public ChapterPicker(Activity activity) {
        this.activity = activity;
    }

    public void show(final int bookId, final int chapterCount, final String bookName) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.screen_chapter_picker, null);
        TextView title = view.findViewById(R.id.screen_picker_title);
        title.setText(bookName);
        GridView grid = view.findViewById(R.id.screen_picker_grid);
        // 0, the default, leaves the cell layout's own text size.
        int fontSize = AppUtils.INSTANCE.getPreferences(activity).getInt("fontSize", 0);
        // As in ChaptersActivity's loader, the book id goes in the sort order argument.
        final Cursor chapters = activity.getContentResolver()
                .query(TogetherTemple.chapsUri, null, null, null, String.valueOf(bookId));
        grid.setAdapter(ChaptersActivity.chapterAdapter(activity, chapters, fontSize));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A dismiss listener also fires when the dialog is cancelled, so the cursor is
                // closed after a tap and after a back press alike.
                chapters.close();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissing first closes the cursor before the next screen starts.
                dialog.dismiss();
                Intent intent = new Intent(activity, AmongPhysician.class);
                intent.putExtra("Book", bookId);
                // Grid positions start at 0 and chapters at 1, so position 2 opens chapter 3.
                intent.putExtra("Chap", position + 1);
                // The count is the caller's value, whereas ChaptersActivity counts the rows in its
                // grid.
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                activity.startActivity(intent);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
