/*
 * Shows the sizes from R.array.screen_text_sizes as a single-choice dialog, with labels from
 * R.array.screen_text_size_labels, preselecting the entry equal to the stored "fontSize". Choosing
 * an entry stores that size, finishes the calling activity and reopens the verse through
 * AppUtils.openVerse, using the book, chapter, verse and daily flag passed to show.
 */
package study.bible.king.james;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * The reader's text size choice. The chosen size is stored as "fontSize" (0 keeps the layouts'
 * own sizes), which every list reads, and the reader is reopened at the same place to use it.
 */
public class TextSizeDialog {
    private final Activity activity;

    public TextSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verseStart, final int bookId, final int chapterNum, final int chapterCount, final String bookName, final int dailyFlag) {
        final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(activity);
        final int[] sizes = activity.getResources().getIntArray(R.array.screen_text_sizes);
        int fontSize = prefs.getInt("fontSize", 0);
        // -1 leaves no item checked when the stored size is not in the array; if a size occurs
        // twice, the last match wins, since the loop does not stop early.
        int checked = -1;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == fontSize) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.screen_text_size_title)
                .setSingleChoiceItems(R.array.screen_text_size_labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is an index into the label array used for sizes, so both arrays
                        // must have the same length and order.
                        prefs.edit().putInt("fontSize", sizes[which]).apply();
                        // The reader is rebuilt, not updated in place, so the new size takes
                        // effect; finishing first keeps the old copy off the back stack.
                        activity.finish();
                        AppUtils.INSTANCE.openVerse(activity, bookName, chapterNum, bookId, verseStart, chapterCount, dailyFlag);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
