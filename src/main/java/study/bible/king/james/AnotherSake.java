/*
 * Shows the verses the user has highlighted as a scrolling list and lets each be copied, shared,
 * favorited, annotated, re-marked or opened in its chapter. A CursorLoader with id 112 reads the
 * highlights URI, and onLoadFinished hands the cursor to a BookCursorAdapter whose getView formats
 * each row. Every menu or color action writes through the BibleDatabase helper and then restarts
 * loader 112, so the list is always redrawn from the database rather than patched in place. The
 * chosen verse id and row position travel from showColorSheet to onColorSelected through
 * SharedPreferences. The database helper is opened in onCreate and closed in onDestroy.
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.appcompat.app.ActionBar;

/**
 * Acts as its own loader callback, so every restartLoader(112, null, this) call comes back to
 * onCreateLoader and onLoadFinished below.
 */
public class AnotherSake extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // Database
    private BibleDatabase mDbHelper;

    /**
     * Analytics singleton; onCreate reports the screen only when it is not null.
     */
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Shared helper object for formatting, messages, color animation and navigation, used by
     * almost every method here.
     */
    private final AppUtils appUtils = AppUtils.INSTANCE;

    /**
     * These view fields are overwritten on every getView call, so they refer to whichever row was
     * bound most recently, not to a fixed row.
     */
    private TextView titleView, bookText, verseText, chapterText, verseNumText, verseIdText, markView, bookIdView;

    // Preferences
    private SharedPreferences prefs;
    /**
     * Font size read from preferences in onCreate; 0 means keep the sizes the row layout defines.
     */
    private int fontSize;
    /**
     * Translation id passed to formatText when cleaning book names and verse text.
     */
    private String version;
    /**
     * Last measured text sizes in sp, recomputed for each bound row.
     */
    private float verseTextSize, bookTextSize;

    /**
     * Kept as a field so the loader callbacks can swap cursors into it.
     */
    private BookCursorAdapter cursorAdapter;

    private AppCompatActivity activity;
    public Context context;
    /**
     * defaultColor is the background of an unmarked row; onCreateContextMenu and the mark
     * animations compare against it, while markColor replaces a stored mark value of 1.
     */
    private int defaultColor, markColor;

    // Alerts
    private VerseNoteDialog noteManager = new VerseNoteDialog(this);

    /**
     * Held so onColorSelected can dismiss the sheet that showColorSheet opened.
     */
    private BottomSheetDialog mBottomSheetDialog;

    private ListView listView;
    /**
     * Full-screen overlay holding a spinner, shown until the first load finishes.
     */
    private RelativeLayout loadingLayout;

    // Projection
    String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
    /**
     * Parallel to projection: the cursor column at each index is bound to the view id at the same
     * index, so "_id" goes to ver_id, "texto" to ver_texto and "libro" to ver_book; the two arrays
     * must stay in the same order and length.
     */
    int[] views = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

    @Override

    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-right transition when leaving, after the superclass has started finishing
        // the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override

    public boolean onContextItemSelected(MenuItem item) {

        // The menu info identifies the long-pressed or menu-tapped row; its position counts the
        // header view too, and the mark case later uses it to find the row again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int itemPos = info.position;
        RelativeLayout ll = (RelativeLayout) info.targetView;
        TextView ver_id = ll.findViewById(R.id.ver_id);
        TextView ver_num = ll.findViewById(R.id.ver_num);
        TextView ver_texto = ll.findViewById(R.id.ver_texto);
        TextView ver_chap = ll.findViewById(R.id.ver_chap);
        TextView ver_book = ll.findViewById(R.id.ver_book);
        TextView ver_mark = ll.findViewById(R.id.ver_mark);

        String ver_idd = String.valueOf(ver_id.getText());
        String ver_numb = String.valueOf(ver_num.getText());
        String ver_chapp = String.valueOf(ver_chap.getText());
        String ver_textt = String.valueOf(ver_texto.getText());
        String ver_bookk = String.valueOf(ver_book.getText());
        String ver_markk = String.valueOf(ver_mark.getText());

        // Marked rows show a block symbol before the book name (set in getView); for shared text
        // it becomes a cross, so "█ John" is sent as "✝ John".
        ver_bookk = ver_bookk.replace("█", "✝");

        // The chapter view already ends with ":" (getView appends it), so book "John", chapter
        // "3:" and number "16" give "John 3:16", followed by the quoted text, the app title and
        // its store link.
        String contentShare = ver_bookk + " " + ver_chapp + ver_numb + "\n\n\"" + ver_textt + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {

            case R.id.copy:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(contentShare);
                    // The message appears only when the clipboard service exists; the case returns
                    // true either way.
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.fav:

                // toggleFavorite's result picks the message: true shows the added text, false the
                // removed text.
                if (mDbHelper.toggleFavorite(ver_idd)) {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                // Reloads the highlights so the list reflects the changed row.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.mark:

                // The row background must be a ColorDrawable for this cast; its current color is
                // the starting point of the fade back to default.
                int rowColor = ((ColorDrawable) ll.getBackground()).getColor();
                // A stored mark of "0" means unmarked, so a color is chosen first; any other value
                // clears the mark to 0 and fades the row to the default color.
                if (ver_markk.equals("0")) showColorSheet(ver_idd, itemPos);
                else {
                    mDbHelper.setMark(ver_idd, 0);
                    appUtils.animateBackground(context, ll, rowColor, defaultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.note:

                // The hidden ver_id view holds the numeric row id, so it parses directly to an
                // int.
                noteManager.showNoteDialog(Integer.parseInt(ver_idd));
                return true;

            case R.id.share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, contentShare);
                sendIntent.setType("text/plain");
                // Wraps the send intent in a chooser so the user picks the target app each time.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;

            case R.id.whats:

                Intent whatsapp = new Intent();
                whatsapp.setAction(Intent.ACTION_SEND);
                // Aims the send intent at WhatsApp only; onCreateContextMenu shows this item only
                // when appUtils reports WhatsApp as installed.
                whatsapp.setPackage("com.whatsapp");
                whatsapp.putExtra(Intent.EXTRA_TEXT, contentShare);
                whatsapp.setType("text/plain");
                startActivity(whatsapp);
                return true;

            default:
                return super.onContextItemSelected(item);
        }

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById calls below can find the list.
        setContentView(R.layout.zechariah_whatsoever);

        context = this;
        // Kept so listeners and loader restarts can reach the activity from inner classes.
        activity = AnotherSake.this;

        appUtils.setupWindow(AnotherSake.this, getWindow());

        // Action Bar
        ActionBar bar = getSupportActionBar();
        // Replaces the default title with a custom toolbar view whose title text is set below.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(AnotherSake.this);
            View v = inflator.inflate(R.layout.temples_staves, null);
            titleView = v.findViewById(R.id.toolbar_title);
            bar.setCustomView(v);
            bar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) tracker.trackScreen(AnotherSake.this, "Highlighted");
        // titleView is assigned only inside the action bar branch above, so this line depends on
        // getSupportActionBar() returning a bar.
        titleView.setText(getResources().getString(R.string.highlighted));
        // The same preferences file stores the verse id and row position passed between
        // showColorSheet and onColorSelected.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        version = appUtils.getTranslation(context);
        fontSize = prefs.getInt("fontSize", 0);

        // Loader id 112 is the only loader here; every later restartLoader uses the same id, so
        // each reload replaces this query.
        LoaderManager.getInstance(AnotherSake.this).initLoader(112, null, AnotherSake.this);
        defaultColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        // The helper is opened here and closed in onDestroy; menu handlers and getView use it
        // while the activity is alive.
        mDbHelper = new BibleDatabase(this);
        mDbHelper.open();

        listView = findViewById(R.id.versiculosList);

        /* Progress bar */
        loadingLayout = new RelativeLayout(AnotherSake.this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progress = new ProgressBar(AnotherSake.this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        // The spinner also becomes the list's empty view, shown while the adapter has no rows.
        listView.setEmptyView(progress);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, params);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        // Large title row placed above the verses as a list header.
        TextView item = new TextView(AnotherSake.this);
        item.setText(getResources().getString(R.string.highlighted));
        item.setTextSize(34);
        item.setTextColor(getResources().getColor(R.color.colorPrimary));
        item.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        item.setGravity(Gravity.START);

        // A TextView created in code has no layout params yet, so the else branch normally
        // supplies MATCH_PARENT width and WRAP_CONTENT height.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) item.getLayoutParams();

        if (layoutParams != null) {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        item.setLayoutParams(layoutParams);
        // Added with isSelectable false, so taps on the header are ignored; it still occupies list
        // position 0, shifting verse positions by one.
        listView.addHeaderView(item, null, false);
        // The adapter starts with a null cursor and stays empty until onLoadFinished swaps the
        // loaded cursor in.
        listView.setAdapter(cursorAdapter = new BookCursorAdapter(AnotherSake.this, R.layout.corrupted_chapiter, null, projection, views, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The superclass fills each view from its cursor column according to projection
                // and views; the code below then rewrites those raw values.
                View view = super.getView(position, convertView, parent);

                // Variables
                verseIdText = view.findViewById(R.id.ver_id);
                verseText = view.findViewById(R.id.ver_texto);
                verseNumText = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterText = view.findViewById(R.id.ver_chap);
                bookText = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);

                ImageView verseMenu = view.findViewById(R.id.ver_menu);

                // The "libro" column holds a numeric book id, so it is parsed and looked up to get
                // the displayed book name.
                int book = Integer.parseInt(bookText.getText().toString());
                String book_name = mDbHelper.getBookName(book);
                String chap = chapterText.getText().toString();

                String bookClean = appUtils.formatText(book_name, version);
                String textClean = appUtils.formatText(verseText.getText().toString(), version);
                String marca = String.valueOf(markView.getText());

                // The numeric book id is copied into book_id before bookText is overwritten with
                // the name, because the row click handler needs the number.
                bookIdView.setText(bookText.getText().toString());
                verseText.setText(Html.fromHtml(textClean));

                // A stored mark of 1 maps to the standard mark color; any other non-zero value is
                // used directly as the color int saved by onColorSelected.
                int markColorID = Integer.parseInt(marca);
                if (markColorID == 1) markColorID = markColor;

                // Reset the book name to the default typeface
                bookText.setTypeface(Typeface.DEFAULT);

                // Marked rows get a block symbol tinted with the mark color before the book name,
                // for example "█ Genesis"; unmarked rows show the plain name.
                if (!marca.equals("0")) {
                    String s = "█ " + bookClean;
                    bookText.setText(appUtils.colorSymbol(s, "█", markColorID));
                } else bookText.setText(bookClean);

                chapterText.setText(chap + ":");

                // Converts pixel sizes to sp by dividing by scaledDensity, for example 48 px at
                // scale 3.0 gives 16 sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // When a font size is set, headings use it plus 2, so a preference of 18 gives 20
                // sp for book, chapter and verse number and 18 sp for the verse text.
                if (fontSize > 0) {
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    verseNumText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Event listeners
                view.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        TextView ver_number = v.findViewById(R.id.ver_num);
                        TextView bookView = v.findViewById(R.id.ver_book);
                        TextView chapterView = v.findViewById(R.id.ver_chap);
                        TextView bookId = v.findViewById(R.id.book_id);

                        // Removes the block symbol that getView adds to marked rows before the
                        // name is passed on.
                        String bookName = bookView.getText().toString().replace("█", "");
                        // The chapter view holds text like "3:", so only its digits are kept
                        // before parsing, giving 3.
                        int xChap = Integer.parseInt(appUtils.digitsOnly(chapterView.getText().toString()));
                        int xBook = Integer.parseInt(bookId.getText().toString());
                        int xVerses = Integer.parseInt(ver_number.getText().toString());

                        // Opens the verse using the numeric book id kept in book_id and that
                        // book's chapter count from the database.
                        appUtils.openVerse(context, bookName, xChap, xBook, xVerses, mDbHelper.getChapterCount(xBook), 0);
                    }
                });

                verseMenu.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {
                        // The row's menu icon opens the same context menu as a long press on the
                        // row.
                        openContextMenu(v);
                    }
                });

                return view;
            }
        });

        // Lets long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RelativeLayout items = view.findViewById(R.id.ver_holder);
                TextView ver_id = items.findViewById(R.id.ver_id);

                view.setSelected(true);

                // A tap marks the row selected and reloads the list.
                LoaderManager.getInstance(activity).restartLoader(112, null, AnotherSake.this);
            }
        });
    }

    @Override

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The inflated menu then has items hidden or retitled according to the pressed row's
        // state.
        inflater.inflate(R.menu.without_utterly, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem listenItem = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout ll = (RelativeLayout) info.targetView;
        TextView ver_id = ll.findViewById(R.id.ver_id);
        String ver_idd = String.valueOf(ver_id.getText());

        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);

        if (appUtils.isWhatsAppInstalled(context)) whatsItem.setVisible(true);
        else whatsItem.setVisible(false);

        // A verse that is already a favorite offers removal instead of adding.
        if (mDbHelper.isFavorite(ver_idd)) favItem.setTitle(getResources().getText(R.string.fav_del));

        // Whether the row is marked is read from its background color, not from the database: the
        // default color offers marking, any other color offers removal.
        int rowColor = ((ColorDrawable) ll.getBackground()).getColor();
        if (rowColor == defaultColor) markItem.setTitle(getResources().getText(R.string.mark));
        else markItem.setTitle(getResources().getText(R.string.mark_del));
    }

    @Override

    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        mDbHelper.close();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow finishes this activity instead of navigating to a parent.
            finish();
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
        // Each time the screen returns to the foreground the "ExtraData" preference is reset to an
        // empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override

    public void onStop() {
        super.onStop();
    }

    /**
     * onColorSelected receives only the tapped color view, so the verse id and list position are
     * saved in preferences here for it to read back.
     */
    public void showColorSheet(String verseId, int verPosition) {

        SharedPreferences.Editor prefs_Edit = prefs.edit();
        prefs_Edit.putString("ver_id_color", verseId);
        prefs_Edit.putInt("ver_position_color", verPosition);
        prefs_Edit.apply();

        // The bottom-sheet layout holds the color choices whose ids onColorSelected switches on.
        View colorView = getLayoutInflater().inflate(R.layout.kirjatharba_makest, null);
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(colorView);
        mBottomSheetDialog.show();
    }

    /**
     * Applies the color picked in the sheet to the verse saved by showColorSheet, animates that
     * row, reloads the list and closes the sheet.
     */
    public void onColorSelected(View v) {

        // Variables
        String verse = prefs.getString("ver_id_color", "1");
        int itemPos = prefs.getInt("ver_position_color", 0);
        // The row view is found again by the position saved earlier so its background can be
        // animated.
        View vc = appUtils.getViewByPosition(itemPos, listView);

        int colorGray = getResources().getColor(R.color.echristSaying);
        int colorBlue = getResources().getColor(R.color.wplacesHittites);
        int colorGreen = getResources().getColor(R.color.lneverthelessDiminish);
        int colorSkyblue = getResources().getColor(R.color.xdesolateDisciples);
        int colorMarine = getResources().getColor(R.color.plightlyBrethren);
        int colorPink = getResources().getColor(R.color.spossessedDwelling);
        int colorYellow = getResources().getColor(R.color.rwhereofHusband);
        int colorOrange = getResources().getColor(R.color.fincreaseIsrael);
        int colorVioleta = getResources().getColor(R.color.udraughtReprover);
        int colorBrown = getResources().getColor(R.color.osilverIndeed);

        boolean colorSelected;

        // Every color case follows the same pattern: when setMark returns true, the row fades from
        // the default color to the new one and a confirmation appears; when it returns false, the
        // row fades from that color back to the default.
        switch (v.getId()) {

            case R.id.blue:

                colorSelected = mDbHelper.setMark(verse, colorBlue);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorBlue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vc, colorBlue, defaultColor, 300, 0);
                }

                break;

            case R.id.pink:

                colorSelected = mDbHelper.setMark(verse, colorPink);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorPink, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorPink, defaultColor, 300, 0);

                break;

            case R.id.green:

                colorSelected = mDbHelper.setMark(verse, colorGreen);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorGreen, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorGreen, defaultColor, 300, 0);

                break;

            case R.id.skyblue:

                colorSelected = mDbHelper.setMark(verse, colorSkyblue);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorSkyblue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorSkyblue, defaultColor, 300, 0);

                break;

            case R.id.violet:

                colorSelected = mDbHelper.setMark(verse, colorVioleta);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorVioleta, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorVioleta, defaultColor, 300, 0);

                break;

            case R.id.brown:

                colorSelected = mDbHelper.setMark(verse, colorBrown);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorBrown, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorBrown, defaultColor, 300, 0);

                break;

            case R.id.gray:

                colorSelected = mDbHelper.setMark(verse, colorGray);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorGray, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorGray, defaultColor, 300, 0);

                break;

            case R.id.yellow:

                colorSelected = mDbHelper.setMark(verse, colorYellow);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorYellow, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorYellow, defaultColor, 300, 0);

                break;

            case R.id.orange:

                colorSelected = mDbHelper.setMark(verse, colorOrange);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorOrange, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorOrange, defaultColor, 300, 0);

                break;

            case R.id.marineblue:

                colorSelected = mDbHelper.setMark(verse, colorMarine);

                if (colorSelected) {
                    appUtils.animateBackground(context, vc, defaultColor, colorMarine, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else appUtils.animateBackground(context, vc, colorMarine, defaultColor, 300, 0);

                break;

            default:
                // An unrecognized view id changes nothing in the database, but the list is still
                // reloaded and the sheet dismissed below.
                break;
        }

        v.setSelected(true);

        // Reloading lets getView redraw the book name with the new mark color.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        // The null check covers a call made before any sheet was shown.
        if (mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
    }

    // Loader
    @Override

    public Loader<Cursor> onCreateLoader(int id, Bundle data) {

        // Queries the highlights URI with no projection, selection or sort order, so the content
        // provider decides which rows and columns come back.
        return new CursorLoader(AnotherSake.this, TogetherTemple.highlightsUri, null, null, null, null);
    }

    @Override

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The overlay is hidden on every finished load, including an empty one.
        loadingLayout.setVisibility(View.INVISIBLE);
        cursorAdapter.swapCursor(data);

        // An empty result keeps the list blank and shows a long message explaining there are no
        // highlights.
        if (data.getCount() == 0)
            appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
    }

    @Override

    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the old cursor from the adapter when the loader resets so the list no longer
        // reads from it.
        cursorAdapter.swapCursor(null);
    }
}
