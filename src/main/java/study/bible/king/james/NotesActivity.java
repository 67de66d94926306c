/*
 * Shows the verses that have notes in a list, loaded by a CursorLoader with id 112 from
 * TogetherTemple.notesUri, and formats each row in an inline BookCursorAdapter subclass.
 * Long-pressing a row or tapping its menu icon opens a context menu. From it the user can copy,
 * share, edit the note, toggle the favorite flag or mark the verse with a color. Marking goes
 * through a bottom sheet whose color buttons reach onColorSelected, with the verse id and list
 * position handed over through SharedPreferences. After favorite and mark changes the loader is
 * restarted, so the list re-queries and rebinds. BibleDatabase is opened in onCreate and closed in
 * onDestroy.
 */
package study.bible.king.james;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.app.AppCompatActivity;


public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Built at field initialization with this activity. The context menu's note action passes it
     * the row's numeric _id.
     */
    private VerseNoteDialog noteEditor = new VerseNoteDialog(this);
    /**
     * These fields are overwritten on every getView call, so they point at whichever row was bound
     * last, not at any particular row.
     */
    private TextView chapterView, verseNumView, verseTextView, verseIdView, bookView, bookIdView;
    private BibleDatabase noteDatabase;
    private SharedPreferences prefs;
    private TextView markView, bisView;
    /**
     * Recomputed for each bound row as pixel text size divided by scaledDensity, giving the size
     * in sp.
     */
    float verseTextSp, bookTextSp;
    /**
     * fontSize comes from the "fontSize" preference with 0 as default, and 0 keeps the layout's
     * own sizes. markColor replaces a stored mark value of 1.
     */
    int whiteColor, fontSize, markColor;
    private TextView toolbarTitle;
    private BookCursorAdapter notesAdapter;
    private ListView versesList;
    private AppCompatActivity activity;
    private RelativeLayout loadingLayout;
    public Context appContext;
    private String translation;
    private BottomSheetDialog colorSheet;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;

    /**
     * Paired by index with viewIds, so "_id" fills ver_id, "texto" fills ver_texto and so on
     * through "date" to note_date. Both arrays must keep the same length and order.
     */
    String projection[] = {"_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"};

    /**
     * book_id is not in this list. getView fills it from ver_book before replacing that text with
     * the book name.
     */
    int[] viewIds = {R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date};

    @Override
    public void onBackPressed() {
        // Sets the slide pair for leaving this screen after the default back handling finishes it.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the menu is registered on the ListView, which supplies
        // AdapterContextMenuInfo for its rows.
        final AdapterView.AdapterContextMenuInfo selectedContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This is the list position, which counts the header row added in onCreate. It is stored
        // by showColorSheet and later turned back into a row view by getViewByPosition.
        int rowPosition = selectedContextMenuInfo.position;
        // targetView is the row root inflated from note_item, which is read here as a
        // RelativeLayout and also has its background read in the mark case.
        RelativeLayout holder = (RelativeLayout) selectedContextMenuInfo.targetView;
        final TextView vid = holder.findViewById(R.id.ver_id);
        final TextView vnum = holder.findViewById(R.id.ver_num);
        final TextView vtext = holder.findViewById(R.id.ver_texto);
        final TextView vchap = holder.findViewById(R.id.ver_chap);
        final TextView vbook = holder.findViewById(R.id.ver_book);
        final TextView vmark = holder.findViewById(R.id.ver_mark);
        String ID = String.valueOf(vid.getText());
        String NUM = String.valueOf(vnum.getText());
        String CAP = String.valueOf(vchap.getText());
        String TEXT = String.valueOf(vtext.getText());
        String BOOK = String.valueOf(vbook.getText());
        String MARK = String.valueOf(vmark.getText());
        // CAP already carries the colon added in getView. For BOOK "John", CAP "3:" and NUM "16"
        // the text starts with the cross sign and "John 3:16", then the quoted verse, the app
        // title and a store link built from the package name.
        final String verseShare = "\u271D " + BOOK + " " + CAP + NUM + "\n\n" + "\"" + TEXT + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseShare);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.note:
                // ID is the _id column. parseInt throws if the text is not a plain integer.
                int selectedId = Integer.parseInt(ID);
                noteEditor.showNoteDialog(selectedId);
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, verseShare);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);
                return true;
            case R.id.fav:
                // A true result shows the fav_ok message and false shows fav_ok_del.
                if (noteDatabase.toggleFavorite(ID)) {
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Restarting the same loader id used in onCreate re-runs the query, so the rebound
                // row and the next context menu reflect the new state.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // getView always sets the row background with setBackgroundColor, which is why the
                // background can be read back as a ColorDrawable.
                int selectedColor = ((ColorDrawable) holder.getBackground()).getColor();
                // A stored mark of "0" means unmarked and opens the color sheet. Any other value
                // clears the mark to 0 and fades the row from its current color to white over 300
                // ms.
                if (MARK.equals("0")) {
                    showColorSheet(ID, rowPosition);
                } else {
                    noteDatabase.setMark(ID, 0);
                    appUtils.animateBackground(appContext, holder, selectedColor, whiteColor, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // In the "0" branch this re-query runs while the color sheet is still open.
                // onColorSelected restarts the loader again after it stores the chosen color.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        // Both fields hold this activity. Later code uses appContext for utilities and activity
        // for LoaderManager lookups inside listeners.
        appContext = this;
        activity = this;
        appUtils.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.action_bar_title, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }

        // toolbarTitle is assigned only inside the action-bar branch above, so this line needs the
        // support action bar to be present.
        toolbarTitle.setText(getResources().getString(R.string.notes));

        prefs = appUtils.getPreferences(appContext);
        translation = appUtils.getTranslation(appContext);
        fontSize = prefs.getInt("fontSize", 0);

        // Results arrive in onLoadFinished, which uses loadingLayout and notesAdapter built
        // further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        noteDatabase = new BibleDatabase(this);
        noteDatabase.open();
        versesList = findViewById(R.id.versiculosList);

        // A white overlay covers the content until the first query result arrives. onLoadFinished
        // hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // The one progress bar serves both as the list's empty view and as the spinner centered in
        // the overlay.
        ProgressBar loadingProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingProgress.setIndeterminate(true);
        versesList.setEmptyView(loadingProgress);

        // The size is 100 by 100 pixels, not dp, centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(loadingProgress, params);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        // The header shifts every list position by one. Positions passed to showColorSheet and
        // getViewByPosition count it.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.notes));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerView.setPadding(appUtils.dpToPx(appContext, 15.0F), appUtils.dpToPx(appContext, 15.0F), 0, appUtils.dpToPx(appContext, 15.0F));
        headerView.setGravity(Gravity.START);
        // A freshly created TextView normally has no layout params yet, so the else branch usually
        // builds new AbsListView params.
        AbsListView.LayoutParams headerLayoutParams = (android.widget.AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerLayoutParams != null) {
            headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerLayoutParams = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerLayoutParams);
        // Passing false makes the header unselectable, so clicking it fires no item click.
        versesList.addHeaderView(headerView, null, false);

        // The adapter starts with a null cursor. Data only arrives through swapCursor in
        // onLoadFinished.
        notesAdapter = new BookCursorAdapter(this, R.layout.note_item, null,
                projection, viewIds, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // After super.getView the text views hold the raw column values, so ver_book
                // contains the numeric book id and ver_chap the bare chapter number.
                View rowView = super.getView(position, convertView, parent);
                verseIdView = rowView.findViewById(R.id.ver_id);
                verseTextView = rowView.findViewById(R.id.ver_texto);
                verseNumView = rowView.findViewById(R.id.ver_num);
                markView = rowView.findViewById(R.id.ver_mark);
                chapterView = rowView.findViewById(R.id.ver_chap);
                bookView = rowView.findViewById(R.id.ver_book);
                bookIdView = rowView.findViewById(R.id.book_id);
                ImageView verseMenu = rowView.findViewById(R.id.ver_menu);
                bisView = rowView.findViewById(R.id.ver_bis);
                // Throws NumberFormatException if the book column is not an integer.
                int bid = Integer.parseInt(bookView.getText().toString());
                String BOOK = noteDatabase.getBookName(bid);
                String CHAP = chapterView.getText().toString();
                String NAME = appUtils.formatText(BOOK, translation);
                String TEXT = appUtils.formatText(verseTextView.getText().toString(), translation);
                String BIS = String.valueOf(bisView.getText());
                String MARK = String.valueOf(markView.getText());

                // This step must come before bookView.setText(NAME). The row click handler reads
                // the numeric id from book_id once ver_book shows a name.
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(TEXT));
                bookView.setText(NAME);
                // The chapter is shown as "3:", so anything reading ver_chap later gets the colon
                // too. The click handler strips it with digitsOnly, and the share text relies
                // on it to build "John 3:16" from BOOK "John", CAP "3:" and NUM "16".
                chapterView.setText(CHAP + ":");

                // The mark column holds a color int. "0" gives white, "1" gives markColor, and any
                // other value is used as the ARGB color itself, as stored by onColorSelected.
                int rowColor = Integer.parseInt(MARK);
                if (rowColor == 1) {
                    rowColor = markColor;
                }
                rowView.setBackgroundColor(MARK.equals("0") ? whiteColor : rowColor);

                if (BIS.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                verseTextSp = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // setTextSize(float) takes sp. A fontSize of 18 gives 20 sp for book, chapter and
                // verse number and 18 sp for the verse text.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // Rows are recycled, so the listener is replaced on each bind. It reads values
                // from the clicked view rather than from the shared fields.
                rowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView vnum = v.findViewById(R.id.ver_num);
                        TextView vbook = v.findViewById(R.id.ver_book);
                        TextView vchapter = v.findViewById(R.id.ver_chap);
                        TextView bookId = v.findViewById(R.id.book_id);
                        String book = vbook.getText().toString();
                        String chapter = vchapter.getText().toString();
                        String number = vnum.getText().toString();
                        // The colon added above is removed before parsing, so "3:" becomes chapter
                        // 3.
                        int vchapint = Integer.parseInt(appUtils.digitsOnly(chapter));
                        int bookIdInt = Integer.parseInt(bookId.getText().toString());
                        int vnumber = Integer.parseInt(number);
                        // The chapter count for the book is looked up in the database and passed
                        // along with the book name, chapter, book id and verse number.
                        appUtils.openVerse(appContext, book, vchapint, bookIdInt, vnumber, noteDatabase.getChapterCount(bookIdInt), 0);
                    }
                });

                verseMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the menu from the icon shows the same verse_menu as a long press
                        // on the row.
                        openContextMenu(v);
                    }
                });

                return rowView;
            }
        };

        versesList.setAdapter(notesAdapter);
        // Registering the list makes a long press on any data row call onCreateContextMenu and
        // then onContextItemSelected.
        registerForContextMenu(versesList);
        // Marks the clicked row selected and re-queries the notes.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout vHolder = view.findViewById(R.id.ver_holder);
                TextView vID = vHolder.findViewById(R.id.ver_id);
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, NotesActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verse_menu, menu);
        // The menu is inflated fresh each time, so its titles and visibility are set again for the
        // row that was pressed.
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout holder = (RelativeLayout) info.targetView;
        TextView vid = holder.findViewById(R.id.ver_id);
        String ID = String.valueOf(vid.getText());
        // The listen action is always hidden on this screen. The WhatsApp action shows only when
        // isWhatsAppInstalled reports true.
        listen.setVisible(false);
        if (appUtils.isWhatsAppInstalled(appContext)) {

            whatsapp.setVisible(true);
        } else {
            whatsapp.setVisible(false);
        }
        // Only the favorite case changes the title. Otherwise the menu's default title stays.
        if (noteDatabase.isFavorite(ID)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        // A row whose mark is "0" was painted whiteColor, so this white comparison picks between
        // the add and remove mark titles.
        int selectedColor = ((ColorDrawable) holder.getBackground()).getColor();
        mark.setTitle(selectedColor == whiteColor ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after the superclass teardown.
        noteDatabase.close();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity directly and then still falls through to the
            // superclass handler.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the "ExtraData" preference to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * onColorSelected receives only the clicked color view. It reads the verse id and list
     * position back from these two preference keys.
     */
    public void showColorSheet(String verseId, int position) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ver_id_color", verseId);
        ed.putInt("ver_position_color", position);
        ed.apply();
        View view = getLayoutInflater().inflate(R.layout.color_sheet, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs on every load, including reloads after restarts, so the overlay stays hidden once
        // the first result arrives.
        loadingLayout.setVisibility(View.INVISIBLE);
        notesAdapter.swapCursor(data);
        // Each reload that returns no rows shows the empty message again.
        if (data.getCount() == 0) {
            appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    public void onColorSelected(View view) {
        // Ten mark colors indexed as listed. Each button case below stores and animates the entry
        // at its own index, for example yellow uses index 6.
        int colors[] = new int[10];
        colors[0] = getResources().getColor(R.color.markGray);
        colors[1] = getResources().getColor(R.color.markBlue);
        colors[2] = getResources().getColor(R.color.markGreen);
        colors[3] = getResources().getColor(R.color.markSkyBlue);
        colors[4] = getResources().getColor(R.color.markMarineBlue);
        colors[5] = getResources().getColor(R.color.markPink);
        colors[6] = getResources().getColor(R.color.markYellow);
        colors[7] = getResources().getColor(R.color.markOrange);
        colors[8] = getResources().getColor(R.color.markViolet);
        colors[9] = getResources().getColor(R.color.markBrown);
        // If the keys are missing, the defaults are verse id "1" and position 0.
        String selectedId = prefs.getString("ver_id_color", "1");
        int selectedPosition = prefs.getInt("ver_position_color", 0);
        // The stored position counts the header row, so it is passed unchanged to the lookup on
        // the same list.
        View changeView = appUtils.getViewByPosition(selectedPosition, versesList);
        boolean marked;
        // when the mark is not stored, the row fades from the color back to white
        switch (view.getId()) {
            case R.id.gray:
                marked = noteDatabase.setMark(selectedId, colors[0]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[0], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[0], whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                marked = noteDatabase.setMark(selectedId, colors[6]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[6], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[6], whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                marked = noteDatabase.setMark(selectedId, colors[3]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[3], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[3], whiteColor, 300, 0);
                }
                break;
            case R.id.brown:
                marked = noteDatabase.setMark(selectedId, colors[9]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[9], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[9], whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                marked = noteDatabase.setMark(selectedId, colors[5]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[5], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[5], whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                marked = noteDatabase.setMark(selectedId, colors[2]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[2], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[2], whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                marked = noteDatabase.setMark(selectedId, colors[1]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[1], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[1], whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                marked = noteDatabase.setMark(selectedId, colors[4]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[4], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[4], whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                marked = noteDatabase.setMark(selectedId, colors[8]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[8], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[8], whiteColor, 300, 0);
                }
                break;
            case R.id.orange:
                marked = noteDatabase.setMark(selectedId, colors[7]);
                if (marked) {
                    appUtils.animateBackground(appContext, changeView, whiteColor, colors[7], 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, changeView, colors[7], whiteColor, 300, 0);
                }
                break;
        }
        view.setSelected(true);
        // The re-query runs even when the clicked view matches none of the cases, so the list
        // always rebinds from stored data.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        // colorSheet is null until showColorSheet has run once. After that it holds the last sheet
        // shown.
        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With null projection, selection and sort order the provider returns its default columns
        // and rows. The adapter binds only the columns named in projection.
        return new CursorLoader(this, TogetherTemple.notesUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is being released, so the list no
        // longer reads it.
        notesAdapter.swapCursor(null);
    }
}
