/*
 * Shows one verse in a dialog with an editable note and saves the note back to BibleDatabase.
 * showNoteDialog opens the database, reads the verse row, resolves the book name and index, fills
 * the views and loads any existing note. The database and cursor stay open while the dialog is up,
 * since the OK handler still writes and queries, and the dismiss listener closes them. OK saves a
 * non-empty trimmed note and starts AmongPhysician.
 */
package study.bible.king.james;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class VerseNoteDialog {
    private BibleDatabase db;
    private EditText noteInput;

    private final AppUtils appHelper = AppUtils.INSTANCE;
    private Context context;

    public VerseNoteDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows one verse with its note, if any. Saving a non-empty note reopens the verses screen at
     * that verse. verseId is passed straight to getVerse.
     */
    public void showNoteDialog(final int verseId) {
        // Kept in a field so that the OK handler and the dismiss listener reach the same open
        // connection.
        this.db = new BibleDatabase(this.context);
        this.db.open();

        // No move call comes before the reads below, so getVerse must return the cursor already on
        // the verse row.
        Cursor cursor = this.db.getVerse(verseId);
        this.appHelper.getPreferences(this.context);
        final String lang = this.appHelper.getTranslation(this.context);
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ScrollView view = (ScrollView) inflater.inflate(R.layout.presence_lightnings, null);
        // The minimum height is 3000 divided by scaledDensity, for example 1000 px at 3.0.
        float displayHeight = 3000.0F / this.context.getResources().getDisplayMetrics().scaledDensity;
        view.setMinimumHeight((int) displayHeight);
        final String verseNumber = cursor.getString(cursor.getColumnIndex("numero"));
        final int bookNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("libro")));
        final String chapterNumber = cursor.getString(cursor.getColumnIndex("capitulo"));
        final String bookName = this.appHelper.formatText(this.db.getBookName(bookNumber), lang);
        // Notes are keyed by this index, not by the book number that goes into the intent.
        final int bookIndex = this.db.getBookIndex(bookNumber);
        String verseText = cursor.getString(cursor.getColumnIndex("texto"));
        verseText = this.appHelper.formatText(verseText, lang);
        String[] noteParts = null;
        // A null result means there is no note: the field stays empty and the date line is hidden.
        String existingNote = this.db.getNote(bookIndex, Integer.parseInt(chapterNumber), Integer.parseInt(verseNumber));
        final TextView textView = view.findViewById(R.id.ver_texto);
        TextView verseNumberView = view.findViewById(R.id.ver_num);
        TextView chapterNumberView = view.findViewById(R.id.ver_chap);
        TextView bookNameView = view.findViewById(R.id.ver_book);
        this.noteInput = view.findViewById(R.id.ver_nota);
        TextView noteDateView = view.findViewById(R.id.note_date);
        Button okButton = view.findViewById(R.id.ok);
        Button cancelButton = view.findViewById(R.id.cancel);
        bookNameView.setText(bookName);
        chapterNumberView.setText(chapterNumber + ":");
        verseNumberView.setText(verseNumber);
        textView.setText(verseText);
        if (existingNote != null) {
            // Stored note format: "text|date"
            noteParts = existingNote.split("\\|");
            this.noteInput.setText(noteParts[0]);
            // For a stored "Amen|d", the field shows Amen and the date line shows formatDate(d) in
            // parentheses.
            noteDateView.setText("(" + this.appHelper.formatDate(noteParts[1]) + ")");
        } else {
            noteDateView.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        // The cursor and database are closed when the dialog goes, whichever way it is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                cursor.close();
                VerseNoteDialog.this.db.close();
            }
        });
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newNote = VerseNoteDialog.this.noteInput.getText().toString().trim();
                // An empty or blank note is not saved and any stored note is left as it is; the
                // dialog just closes.
                if (!newNote.equals("")) {
                    VerseNoteDialog.this.db.saveNote(bookIndex, Integer.parseInt(chapterNumber), Integer.parseInt(verseNumber), newNote);
                    Intent intent = new Intent(VerseNoteDialog.this.context, AmongPhysician.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", Integer.parseInt(chapterNumber));
                    // The database is still open here because it is closed only in onDismiss,
                    // which the dismiss call below triggers.
                    intent.putExtra("ChapQuant", VerseNoteDialog.this.db.getChapterCount(bookNumber));
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Ver", Integer.parseInt(verseNumber));
                    // The cast after this start requires context to be an Activity.
                    VerseNoteDialog.this.context.startActivity(intent);
                    ((Activity) VerseNoteDialog.this.context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                // Dismissing comes last because onDismiss closes the database that the lines above
                // still use.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
