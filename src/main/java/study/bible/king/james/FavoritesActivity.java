/*
 * Lists the user's favorite verses from a cursor loader and lets each row be opened, copied,
 * shared, favorited or unfavorited, color-marked, or given a note. onCreate builds the list, a
 * loading overlay and a row adapter, then starts loader 112, whose cursor reaches the adapter in
 * onLoadFinished. Each row's getView rewrites the raw column text (book id, chapter, mark value)
 * into display form and keeps the book id in a hidden view for later clicks. The context menu and
 * the color sheet read their data back from the row views, write changes through the
 * BibleDatabase, and then restart loader 112 so the list reflects the change. The verse id and row
 * position chosen for marking pass from showColorSheet to onColorClick through SharedPreferences.
 */
package study.bible.king.james;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

/**
 * Muestra los versículos favoritos.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this in onCreate so the anonymous listeners and the adapter can reach the activity as
     * a Context.
     */
    public Context context;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    /**
     * Opened in onCreate and closed in onDestroy; rows, menus and color clicks all read and write
     * through it in between.
     */
    private BibleDatabase database;
    private BookCursorAdapter adapter;
    private RelativeLayout loadingContainer;

    private ListView versesList;
    private SharedPreferences prefs;
    /**
     * Built at field initialization with this activity, before onCreate runs; used only by the
     * note menu item.
     */
    private VerseNoteDialog noteManager = new VerseNoteDialog(this);
    /**
     * Set to this in onCreate; used as the LoaderManager owner for every restart of loader 112.
     */
    private AppCompatActivity activity;

    private TextView toolbarTitle;
    /**
     * Overwritten by each getView call, so they refer to the views of the most recently bound row
     * rather than a particular verse.
     */
    private TextView verseIdView;
    private TextView verseText;
    private TextView verseNumView;
    private TextView markView;
    private TextView bookNameView;
    private TextView chapterView;
    private TextView bookIdView;

    /**
     * Replaced by a new dialog on each showColorSheet call; onColorClick dismisses whichever one
     * is current.
     */
    private BottomSheetDialog colorSheet;

    /**
     * Unmarked rows get exactly this color as their background, and onCreateContextMenu compares a
     * row's background against it to pick the mark or unmark title.
     */
    private int whiteColor;
    private int markColor;
    /**
     * Row text sizes converted back to sp in getView; for example, a 48 px size at scaledDensity 3
     * gives 16.
     */
    private float bookTextScale;
    private float verseTextScale;
    /**
     * Read from preferences in onCreate; 0 means the layout's own text sizes are kept.
     */
    private int fontSize;
    private String translation;

    /**
     * Cursor columns paired by index with the view ids in bindings: _id to ver_id, texto to
     * ver_texto, numero to ver_num, capitulo to ver_chap, libro to ver_book and mark to ver_mark.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"
    };

    /**
     * Must keep the same length and order as projection, since each view receives the column at
     * the same index.
     */
    int[] bindings = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark
    };

    /**
     * Sets up the action bar, loading overlay, list header and adapter, and opens the database.
     * The loader is started before the database is opened, but its cursor only reaches the adapter
     * in onLoadFinished, after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        context = this;
        activity = this;

        appUtils.setupWindow(this, getWindow());


        // The built-in title is hidden, and a custom view that carries toolbarTitle is shown in
        // its place.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View vistaActionBar = LayoutInflater.from(this).inflate(
                    R.layout.actionbar_title,
                    null
            );

            toolbarTitle = vistaActionBar.findViewById(R.id.toolbar_title);
            ab.setCustomView(vistaActionBar);
            ab.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) {
            analytics.trackScreen(this, "Favorites");
        }

        toolbarTitle.setText(getResources().getString(R.string.favorites));

        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        translation = appUtils.getTranslation(context);
        // Defaults to 0 when the key is absent, which leaves the XML text sizes in place.
        fontSize = prefs.getInt("fontSize", 0);

        // Loader id 112 must match every later restartLoader call, or those calls would create a
        // separate loader instead of reloading this one.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // Fetched once here because getView and the menus compare backgrounds against these exact
        // values.
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        database = new BibleDatabase(this);
        database.open();

        versesList = findViewById(R.id.versiculosList);

        // Full-screen white layer that covers the content until onLoadFinished makes it invisible.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams paramsProgress = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(paramsProgress);
        progressBar.setIndeterminate(true);

        // The same progress bar is also the list's empty view, so the ListView toggles it while
        // the adapter has no rows.
        versesList.setEmptyView(progressBar);

        // The spinner is fixed at 100 by 100 pixels and centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, params);


        ViewGroup rootContainer = findViewById(android.R.id.content);
        // This overlay sits on top of the whole content view until the first load finishes and
        // onLoadFinished hides it.
        rootContainer.addView(loadingContainer);

        // Title header shown above the verse rows with a 34sp size and 15dp padding on the start,
        // top and bottom.
        TextView titulo = new TextView(this);
        titulo.setText(getResources().getString(R.string.favorites));
        titulo.setTextSize(34);
        titulo.setTextColor(getResources().getColor(R.color.colorPrimary));
        titulo.setPadding(
                appUtils.dpToPx(context, 15f),
                appUtils.dpToPx(context, 15f),
                0,
                appUtils.dpToPx(context, 15f)
        );
        titulo.setGravity(Gravity.START);

        // A newly created TextView has no layout params yet, so the else branch is the one
        // normally taken here.
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) titulo.getLayoutParams();
        if (p != null) {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            p = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        titulo.setLayoutParams(p);

        // Passing false makes the header not selectable. Adapter positions in the ListView are
        // shifted by one because of it, and that includes the position stored for color marking.
        versesList.addHeaderView(titulo, null, false);

        // No cursor at first; onLoadFinished swaps one in and onLoaderReset removes it.
        adapter = new BookCursorAdapter(
                this,
                R.layout.item_verse,
                null,
                projection,
                bindings, 0) {

            @Override
            public View getView (int position, View convertView, ViewGroup parent) {

                // The superclass fills the bound views with raw column text, which the lines below
                // then reformat in place.
                View v = super.getView(position, convertView, parent);

                verseIdView = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookNameView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView imgMenu = v.findViewById(R.id.ver_menu);

                // The ver_book view still holds the numeric libro column at this point, and
                // parseInt requires it to be an integer string.
                int bookId = Integer.parseInt(bookNameView.getText().toString());
                String bookName = database.getBookName(bookId);
                String chapNum = chapterView.getText().toString();

                bookName = appUtils.formatText(bookName, translation);
                String text = appUtils.formatText(verseText.getText().toString(), translation);
                String marca = String.valueOf(markView.getText());

                // The numeric id is copied into the hidden book_id view before ver_book is
                // overwritten with the name, so the row click handler can still find the id.
                bookIdView.setText(bookNameView.getText().toString());
                verseText.setText(Html.fromHtml(text));
                bookNameView.setText(bookName);
                // A chapter such as 3 is shown as "3:" so the verse number that follows reads as
                // 3:16.
                chapterView.setText(chapNum + ":");

                // A mark of 1 maps to the default mark color; any other nonzero value is used
                // directly as a color int, which is the form onColorClick stores through setMark.
                int marcaColor = Integer.parseInt(marca);
                if (marcaColor == 1)
                    marcaColor = markColor;

                // For "0", marcaColor would be 0, so whiteColor is used instead; this keeps the
                // background comparison in onCreateContextMenu true for unmarked rows.
                v.setBackgroundColor(marca.equals("0") ? whiteColor : marcaColor);

                verseTextScale = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookNameView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // With fontSize 16, for example, the book, chapter and verse number are set to
                // 18sp and the verse text to 16sp.
                if (fontSize > 0) {
                    bookNameView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // The listeners are set again on every bind because recycled row views would
                // otherwise keep the handlers of an earlier row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TextView numver = v.findViewById(R.id.ver_num);
                        TextView libro = v.findViewById(R.id.ver_book);
                        TextView cap = v.findViewById(R.id.ver_chap);
                        TextView idLibro = v.findViewById(R.id.book_id);

                        String book = libro.getText().toString();
                        // The chapter view now reads like "3:", so it is reduced to digits before
                        // parsing.
                        int chapter = Integer.parseInt(appUtils.digitsOnly(cap.getText().toString()));
                        int id = Integer.parseInt(idLibro.getText().toString());
                        int num_ver = Integer.parseInt(numver.getText().toString());
                        // The chapter count of the book is looked up at click time from the id
                        // kept in book_id and passed to openVerse with the chapter and verse.
                        int max_cap = database.getChapterCount(id);

                        appUtils.openVerse(context, book, chapter, id, num_ver, max_cap, 0);
                    }
                });

                // The row's menu icon opens the same context menu that a long press on the list
                // opens.
                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };

        versesList.setAdapter(adapter);
        // Long presses on rows raise onCreateContextMenu with an AdapterContextMenuInfo for the
        // pressed row.
        registerForContextMenu(versesList);

        // Marks the tapped row as selected and reloads the favorites cursor.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView verseId = holder.findViewById(R.id.ver_id);

                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
            }
        });
    }

    /**
     * Builds the verse menu for the pressed row, with its titles adjusted to the row's current
     * favorite and mark state.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_verse, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsOption = menu.findItem(R.id.whats);
        MenuItem speak = menu.findItem(R.id.listen);

        // targetView is the row view inflated from item_verse, whose root is cast to
        // RelativeLayout here.
        AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout vista = (RelativeLayout) i.targetView;
        TextView txtIdVersiculo = vista.findViewById(R.id.ver_id);
        String verId = String.valueOf(txtIdVersiculo.getText());

        // The listen item is always hidden on this screen.
        speak.setVisible(false);

        // The share item that targets a specific messaging app is shown only when the check on
        // that app returns true.
        if (appUtils.isWhatsAppInstalled(context)) {
            whatsOption.setVisible(true);
        } else {
            whatsOption.setVisible(false);
        }

        // The fav title changes only for favorites; for any other verse the title from the menu
        // resource stays.
        boolean isFav = database.isFavorite(verId);
        if (isFav) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // getView set a plain color on every row, so the background is a ColorDrawable whose color
        // can be read back.
        ColorDrawable dw = (ColorDrawable) vista.getBackground();
        int color = dw.getColor();

        // A white background means the verse has no mark, so the item offers to mark it; any other
        // color offers to remove the mark.
        mark.setTitle(color == whiteColor
                ? getResources().getText(R.string.mark)
                : getResources().getText(R.string.mark_del));
    }

    /**
     * Reads the verse's id, number, chapter, book, text and mark from the pressed row's views,
     * then handles the chosen menu item.
     */
    @Override
    public boolean onContextItemSelected (MenuItem item) {

        AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Adapter position of the pressed row, which includes the header; it is passed on to
        // showColorSheet for marking.
        int position = i.position;
        RelativeLayout vista = (RelativeLayout) i.targetView;
        TextView txtIdVersiculo = vista.findViewById(R.id.ver_id);
        TextView txtNumVersiculo = vista.findViewById(R.id.ver_num);
        TextView txtVersiculo = vista.findViewById(R.id.ver_texto);
        TextView txtCap = vista.findViewById(R.id.ver_chap);
        TextView txtLibro = vista.findViewById(R.id.ver_book);
        TextView txtMarca = vista.findViewById(R.id.ver_mark);

        String verId = String.valueOf(txtIdVersiculo.getText());
        String verNum = String.valueOf(txtNumVersiculo.getText());
        String cap = String.valueOf(txtCap.getText());
        String verse = String.valueOf(txtVersiculo.getText());
        String book = String.valueOf(txtLibro.getText());
        String marca = String.valueOf(txtMarca.getText());

        // Shared text built from the displayed values; since the chapter view already ends in a
        // colon, a row reads like "✝ Book 3:16", followed by the quoted verse, the app title and a
        // store address built from the package name.
        final String verseString = "\u271D " + book + " " + cap + verNum + "\n\n"
                + "\"" + verse + "\""
                + "\n\n" + getResources().getString(R.string.title) + "\n\n"
                + "https://play.google.com/store/apps/details?id="
                + getPackageName();

        switch(item.getItemId()) {
            case R.id.copy:

                // Copies the text and confirms with a short message only when the clipboard
                // service is available.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseString);
                    appUtils.showMessage(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)),
                            "SHORT"
                    );
                }

                return true;
            case R.id.share:

                // Plain-text send intent offered through a chooser, so the user picks the target
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseString);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));

                return true;
            case R.id.fav:

                // The boolean result picks the message: true shows fav_ok and false shows
                // fav_ok_del.
                boolean result = database.toggleFavorite(verId);

                appUtils.showMessage(
                        context,
                        findViewById(android.R.id.content),
                        String.valueOf(result
                                ? getResources().getText(R.string.fav_ok)
                                : getResources().getText(R.string.fav_ok_del)
                        ),
                        "SHORT"
                );

                // Reloading removes a verse that is no longer a favorite from this list.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:

                // Current row color, used as the start color of the fade back to white.
                ColorDrawable dw = (ColorDrawable) vista.getBackground();
                int color = dw.getColor();

                // An unmarked verse ("0") opens the color sheet; any other mark is cleared by
                // storing 0, and the row fades from its color to white over 300 ms.
                if (marca.equals("0"))
                    showColorSheet(verId, position);
                else {
                    database.setMark(verId, 0);

                    appUtils.animateBackground(context, vista, color, whiteColor, 300, 0);
                    appUtils.showMessage(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)),
                            "SHORT"
                    );
                }

                // Runs in both branches; for the sheet branch, onColorClick restarts the loader
                // again after a color is picked.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.whats:

                // Sends the text straight to the package named in setPackage, without a chooser.
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, verseString);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);

                return true;
            case R.id.note:

                // The verse id text must be an integer string for the note dialog call.
                int verIdValue = Integer.parseInt(verId);
                noteManager.showNoteDialog(verIdValue);

                return true;
            default:

                // Items not handled here fall through to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The Up button closes the activity; every item is still passed on to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the database that onCreate opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Writes an empty string to the ExtraData preference each time the screen comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super, so it applies to the finish that super triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Loads all favorites from the content URI with no projection, selection, arguments or sort
     * order, so the cursor carries every column the provider returns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(
                this,
                TogetherTemple.favoritesUri,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Hides the loading overlay and gives the new cursor to the adapter, which then rebuilds the
     * rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingContainer.setVisibility(View.INVISIBLE);
        adapter.swapCursor(data);

        // The empty message appears on each load that returns no rows, including reloads after
        // removing the last favorite.
        if (data.getCount() == 0) {
            appUtils.showMessage(
                    context,
                    findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.favorites_empty)),
                    "LONG"
            );
        }
    }

    /**
     * Detaches the old cursor from the adapter when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Saves the verse id and row position in preferences for onColorClick to read later, then
     * shows the color picker sheet.
     */
    public void showColorSheet(String verseId, int position) {

        // apply writes asynchronously, but later reads through the same preferences see the new
        // values at once.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        View view = getLayoutInflater().inflate(R.layout.sheet_mark_colors, null);
        // A new sheet is created on each call and kept in colorSheet so onColorClick can dismiss
        // it.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);

        colorSheet.show();
    }

    /**
     * Aplica al versículo guardado el color elegido en la hoja de colores.
     */
    public void onColorClick(View v) {

        // Reads back what showColorSheet stored; if nothing is stored, the defaults are verse id
        // "1" and position 0.
        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
        // The row view at the saved list position is the one whose background is animated.
        View vista = appUtils.getViewByPosition(position, versesList);

        // Mark colors are read from resources, and each one is stored in the database as its color
        // int.
        int gray = getResources().getColor(R.color.markGray);
        int blue = getResources().getColor(R.color.markBlue);
        int green = getResources().getColor(R.color.markGreen);
        int skyBlue = getResources().getColor(R.color.markSkyBlue);
        int marineBlue = getResources().getColor(R.color.markMarineBlue);
        int pink = getResources().getColor(R.color.markPink);
        int yellow = getResources().getColor(R.color.markYellow);
        int orange = getResources().getColor(R.color.markOrange);
        int violet = getResources().getColor(R.color.markViolet);
        int brown = getResources().getColor(R.color.markBrown);

        // Every color case has the same form: if setMark returns true, the row fades from white to
        // that color over 300 ms and a confirmation is shown; if it returns false, the row fades
        // from that color back to white.
        switch (v.getId()) {
            case R.id.yellow:

                if (database.setMark(verseId, yellow)) {
                    appUtils.animateBackground(context, vista, whiteColor, yellow, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, yellow, whiteColor, 300, 0);
                }

                break;
            case R.id.blue:

                if (database.setMark(verseId, blue)) {
                    appUtils.animateBackground(context, vista, whiteColor, blue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, blue, whiteColor, 300, 0);
                }

                break;
            case R.id.orange:

                if (database.setMark(verseId, orange)) {
                    appUtils.animateBackground(context, vista, whiteColor, orange, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, orange, whiteColor, 300, 0);
                }

                break;
            case R.id.pink:

                if (database.setMark(verseId, pink)) {
                    appUtils.animateBackground(context, vista, whiteColor, pink, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, pink, whiteColor, 300, 0);
                }

                break;
            case R.id.violet:

                if (database.setMark(verseId, violet)) {
                    appUtils.animateBackground(context, vista, whiteColor, violet, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, violet, whiteColor, 300, 0);
                }

                break;
            case R.id.brown:

                if (database.setMark(verseId, brown)) {
                    appUtils.animateBackground(context, vista, whiteColor, brown, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, brown, whiteColor, 300, 0);
                }

                break;
            case R.id.gray:

                if (database.setMark(verseId, gray)) {
                    appUtils.animateBackground(context, vista, whiteColor, gray, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, gray, whiteColor, 300, 0);
                }

                break;
            case R.id.green:

                if (database.setMark(verseId, green)) {
                    appUtils.animateBackground(context, vista, whiteColor, green, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, green, whiteColor, 300, 0);
                }

                break;
            case R.id.skyblue:

                if (database.setMark(verseId, skyBlue)) {
                    appUtils.animateBackground(context, vista, whiteColor, skyBlue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, skyBlue, whiteColor, 300, 0);
                }

                break;
            case R.id.marineblue:

                if (database.setMark(verseId, marineBlue)) {
                    appUtils.animateBackground(context, vista, whiteColor, marineBlue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, vista, marineBlue, whiteColor, 300, 0);
                }

                break;
        }

        // The tapped swatch view is marked as selected.
        v.setSelected(true);

        // Reloading rebinds the rows from the stored mark values, so getView again sets each row's
        // background. This also happens when the clicked id matches no case and nothing was
        // written.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);

        // Closes the sheet opened by the most recent showColorSheet call.
        if (colorSheet != null)
            colorSheet.dismiss();
    }
}
