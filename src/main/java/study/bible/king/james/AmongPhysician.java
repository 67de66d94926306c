/*
 * Shows one chapter of a book as a scrolling list of verses and lets the reader highlight,
 * favorite, annotate, share, copy and listen to each verse. Launch extras choose the book and
 * chapter. A CursorLoader fills the list adapter, and the adapter's getView adds headings,
 * commentaries, notes and mark colors from the database helper. Changes to marks or favorites
 * restart that same loader so the rows rebind. Chapter navigation starts a fresh copy of this
 * activity with new extras, while the comment, note and number toggles save a preference and
 * recreate the screen. Text-to-speech is rebuilt in onResume and released on pause, stop, back and
 * destroy, and ads fall back from one network to the next and finally to a web banner.
 */
package study.bible.king.james;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import com.facebook.share.widget.ShareDialog;

/**
 * The activity is its own search listener and loader callback. A submitted query filters the
 * adapter, and loader 112 supplies the verse cursor that every restart in this class reloads.
 */
public class AmongPhysician extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils utils = AppUtils.INSTANCE;

    private String bookName;
    /**
     * These fields are set only when the intent carries extras. Bundle.getInt returns 0 for a
     * missing key, so a launch without a Ver extra gives verseStart 0 and no scroll to a verse.
     */
    private Integer bookId;
    private Integer chapterNum;
    private Integer chapterCount;
    private Integer verseStart;
    /**
     * This is the index the database helper returns for bookId. The heading, commentary and note
     * lookups in getView key on it rather than on bookId.
     */
    private Integer bookIndex;
    /**
     * This is the last book number, read from preferences. Next-chapter navigation stops once
     * bookId + 1 would exceed it, and the next button is greyed on that book's last chapter.
     */
    private int bookTotal;
    /**
     * Set while the search view is expanded or after a query is submitted, and cleared when the
     * search collapses. Both speak methods do nothing while it is true, because the adapter cursor
     * may then hold filtered results.
     */
    private boolean searching;
    /**
     * Comes from the Daily extra. A value of 1 highlights the starting verse, saves it as last
     * read and cancels the notification. Any nonzero value makes navigateChapter finish this
     * screen before opening the next one.
     */
    private Integer dailyFlag;
    /**
     * Holds the same object as this, so that anonymous listeners can pass the activity to
     * LoaderManager.getInstance.
     */
    private AppCompatActivity loaderHost;

    private BookCursorAdapter verseAdapter;

    /**
     * This is the user's font size. A value of 0 keeps the layout defaults. Otherwise the other
     * sizes are offsets from it: a value of 18 gives verse text 18, number 20, heading 21, comment
     * and note 14, and chapter title 31.
     */
    private int fontSize;
    private int colorAccent;
    private int colorBlack;
    private int colorWhite;
    private int colorYellow;
    /**
     * This is the background used when a verse's mark column holds 1. Any other nonzero mark value
     * is used directly as the color.
     */
    private int colorMark;

    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;

    private ImageView commentsButton;
    private ImageView numbersButton;
    private ImageView notesButton;
    private ImageView soundButton;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    private LinearLayout topBar;
    private Context context;
    private BibleDatabase bibleDb;
    private SharedPreferences settings;
    private TextView titleView;
    /**
     * Picked once per onCreate and passed to the share-as-image screen as imgBg, so every verse
     * shared from one chapter view uses the same background.
     */
    private int imageBackground;

    private String translation;
    /**
     * These cursor columns are bound by position to the view ids in dbColumnIds. The two arrays
     * must keep the same length and order, or a column lands in the wrong view.
     */
    private final String[] dbColumns = {"_id", "numero", "texto","mark","bis"};
    private final int[] dbColumnIds = {R.id.ver_id,R.id.ver_numero,R.id.ver_texto,R.id.ver_mark,R.id.ver_bis};
    /**
     * Holds the highlight sheet most recently shown by showColorSheet. onColorSelected dismisses
     * it after any of its buttons is handled.
     */
    private BottomSheetDialog bottomSheet;

    //audio
    private TextToSpeech tts;
    /**
     * Set to true in the engine's init callback on success. Both speak methods check it before
     * queueing any speech.
     */
    private boolean ttsReady;
    /**
     * These fields first hold the raw preference integers and are then converted in onResume to
     * the rate and pitch the engine uses.
     */
    private double ttsSpeed;
    private double ttsPitch;
    private String ttsLang;
    /**
     * A semicolon-separated voice description read from preferences. onResume parses it into a
     * Voice when it contains at least one separator.
     */
    private String ttsVoices;
    private SpeechProgressListener speechListener;

    //note dialog
    private final VerseNoteDialog notesOpener = new VerseNoteDialog(this);
    //text size dialog
    private final TextSizeDialog fontDialog = new TextSizeDialog(this);
    /**
     * The chapter picker opens from the list header, the toolbar title and the chapters menu item,
     * always for the current book and chapter count.
     */
    private final ChapterPicker chapterPicker = new ChapterPicker(this);

    //ads
    private LinearLayout adContainer;
    /**
     * Only the ad objects that the loading chain actually creates are non-null. The lifecycle
     * methods resume, pause and destroy whichever ones exist.
     */
    private AdView adView;
    private WebView bannerWebView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdView;
    private UnifiedNativeAdView unifiedAdView;
    private MediaView mediaView;
    /**
     * Counts ad load attempts across the networks. Every loader switches to the web banner once
     * this exceeds 6. It starts at 1 and is raised through advanceAdAttempt by failure callbacks
     * and by some skipped networks.
     */
    private int adAttempts = 1;

    /**
     * Builds the whole screen in this order: window and toolbar, preferences, ads, colors and
     * night mode. Only when extras are present does it then set up the loader, database helper,
     * list header, adapter and button listeners. The search filter, title click and swipe
     * listeners are attached last and use the adapter and title view created earlier.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showed_polluted);
        context = this;
        loaderHost = this;
        ActionBar ab = getSupportActionBar();

        utils.setupWindow(context, getWindow());

        topBar = findViewById(R.id.menuTop);
        //ads
        adContainer = findViewById(R.id.adLayout);

        utils.loadUserSettings(this);
        // The background is chosen at random once here, not per share, so it stays fixed until the
        // activity is recreated.
        imageBackground = utils.getRandomBackground(context);

        // Replaces the built-in title with a custom view so the title text can take a click
        // listener, which opens the chapter picker further down.
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.temples_staves, null);
            titleView = v.findViewById(R.id.toolbar_title);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        settings = utils.getPreferences(context);
        translation = utils.getTranslation(context);
        fontSize = settings.getInt("fontSize", 0);
        bookTotal = settings.getInt("bookTotal", 0);
        showComments = settings.getBoolean("showComments", true);
        showNotes = settings.getBoolean("showNotes", true);
        showNumbers = settings.getBoolean("showNumbers", true);
        boolean noAds = settings.getBoolean("noBanner", false);
        int nightMode = settings.getInt("modType",1);
        boolean removeAds = settings.getBoolean("isPurchased",false);
        int installedShortcutVersion = settings.getInt("ShorcutInstalled", 0);

        // Counts openings of this screen in a static field for the life of the process. From the
        // second opening on, a shortcut is created when the stored shortcut version differs from
        // the current one and the helper reports that it can create one.
        BibleApplication.openCount++;
        if(BibleApplication.openCount >= 2 && installedShortcutVersion != utils.getShortcutVersion(context)){
            boolean ok = utils.canCreateShortcut(context);
            if(ok){
               utils.createShortcut(context,analytics);
            }
        }

        if(analytics != null){
            analytics.trackScreen(this,"Verses");
        }

        //footer view
        LinearLayout footer = findViewById(R.id.footer);
        //content view
        LinearLayout content = findViewById(R.id.contenido);

        // Ads load only when the helper enables them and neither the no-banner preference nor the
        // purchase flag is set. The type value picks which step of the fallback chain loading
        // starts from.
        if(utils.isAdsEnabled(context) && !noAds && !removeAds) {
            int type = utils.getAdType(this);
            switch (type) {
                // Type 0 empties the bottom container, hides the footer and removes the content
                // padding before requesting the native banner, which is shown in its own layout.
                // Type 1 requests the same ad without touching the footer.
                case 0:
                    if(adContainer != null){
                        adContainer.removeAllViews();
                        footer.setVisibility(View.GONE);
                        content.setPadding(0,0,0,0);
                    }
                    loadNativeBannerAd();
                    break;
                case 1:
                    loadNativeBannerAd();
                    break;
                case 2:
                    loadNativeAd();
                    break;
                // Type 3 goes straight to the web banner. Any other type value loads nothing here.
                case 3:
                    loadWebBanner();
                    break;
            }
        }

        // Removes the footer space when ads are switched off, so the text fills the screen.
        if(noAds || removeAds){
            footer.setVisibility(View.GONE);
            content.setPadding(0,0,0,0);
        }

        //get color
        colorWhite = getResources().getColor(R.color.colorWhite);
        // The colors are read once here and reused by getView for every row, instead of being
        // looked up per bind.
        colorBlack = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorAccent = getResources().getColor(R.color.colorPrimary);
        colorYellow = getResources().getColor(R.color.colorYellow);

        //reader theme
        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle extras = getIntent().getExtras();

        // Everything that needs a book and chapter is set up only inside this block. Without
        // extras, the list, adapter, loader and buttons are left unset.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNum = extras.getInt("Chap");
            verseStart = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            //cancel notification
            if(dailyFlag == 1){
                //save lastRead
                SharedPreferences.Editor editor = settings.edit();
                // A daily launch stores this chapter as the last one read for the book, under the
                // key "last" plus the book name, and stores the book id as lastBook.
                editor.putString("last" + bookName, String.valueOf(chapterNum));
                editor.putInt("lastBook", bookId);
                editor.apply();

                // Cancels the notification with id 3010. getSystemService may return null, hence
                // the check.
                NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(notifyMgr != null) {
                    notifyMgr.cancel(3010);
                }
            }

            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            //Loading bar
            loadingLayout = new RelativeLayout(this);
            // This full-screen white overlay with a centered large spinner covers the list until
            // onLoadFinished hides it.
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            spinner.setIndeterminate(true);
            verseList.setEmptyView(spinner);
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(spinner, spinnerParams);

            // The overlay is added on top of the activity's content root rather than inside the
            // list, so it hides the whole screen while loading.
            ViewGroup vg = findViewById(android.R.id.content);
            vg.addView(loadingLayout);

            // Starts the verse loader. onCreateLoader builds the query from chapterNum and bookId,
            // both of which are already set at this point.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            //database helper
            bibleDb = new BibleDatabase(this);
            // Opens the helper used for headings, commentaries, notes, marks, favorites and book
            // lookups. onDestroy closes it.
            bibleDb.open();

            //Set title
            titleView.setText(bookName + " " + chapterNum);

            // This index must be resolved before the adapter exists, because getView uses it for
            // every row.
            bookIndex = bibleDb.getBookIndex(bookId);

            // Adding header view to listview
            LinearLayout headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            TextView header = new TextView(this);
            header.setText(bookName + " " + chapterNum);
            // The header size is fontSize + 13 when a size is set, else 34. For example, a
            // fontSize of 16 gives a 29-point chapter title.
            header.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            header.setPadding(utils.dpToPx(context, 15f),utils.dpToPx(context, 15f),0,utils.dpToPx(context, 15f));
            header.setGravity(Gravity.START);
            // obtain layout params of the header container
            AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
            // A newly created layout has no params yet, so new AbsListView params are built here.
            // Children of a list need that params type.
            if(listParams != null) {
                listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            headerLayout.setPadding(0,utils.dpToPx(context, 10f),0,0);
            headerLayout.setLayoutParams(listParams);
            headerLayout.addView(header);
            // The header is added as non-selectable, so it takes list position 0 and the verse
            // rows start at position 1. Positions later passed to setSelection and
            // getViewByPosition include it.
            verseList.addHeaderView(headerLayout, null, false);
            //set event listener tv header
            header.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View arg0) {
                    chapterPicker.show(bookId, chapterCount, bookName);
                }
            });

            //verse adapter
            verseAdapter = new BookCursorAdapter(this, R.layout.mephibosheth_caused, null, dbColumns, dbColumnIds, 0) {
                // The base adapter binds the five cursor columns first. The row's text views are
                // then read back to decorate the row, so the id and number views must hold plain
                // integers or parseInt throws.
                @Override public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    //add the child views
                    TextView varid = row.findViewById(R.id.ver_id);
                    TextView verse = row.findViewById(R.id.ver_texto);
                    TextView num = row.findViewById(R.id.ver_numero);
                    TextView mark = row.findViewById(R.id.ver_mark);
                    TextView bis = row.findViewById(R.id.ver_bis);
                    TextView comentario = row.findViewById(R.id.ver_com);
                    TextView nota = row.findViewById(R.id.ver_nota);
                    TextView header = row.findViewById(R.id.ver_head);
                    //menu
                    ImageView menu = row.findViewById(R.id.ver_menu);
                    ImageView shareFBButton = row.findViewById(R.id.share_fb);
                    // The verse text is treated as HTML and rendered through Html.fromHtml. The
                    // raw string is kept for the share text.
                    String verso = String.valueOf(verse.getText());
                    verse.setText(Html.fromHtml(verso));
                    menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    shareFBButton.setColorFilter(getResources().getColor(R.color.colorFB));
                    String varMark = String.valueOf(mark.getText());
                    String varBis = String.valueOf(bis.getText());
                    int verseNumber = Integer.parseInt(num.getText().toString());
                    int verseId = Integer.parseInt(varid.getText().toString());
                    // The share text for this row's button is built at bind time from the raw
                    // verse string and captured by that button's click listener.
                    final String fbShareText = utils.buildShareText(context,"FB", bookName, String.valueOf(chapterNum), String.valueOf(verseNumber), verso);
                    //headers
                    if(getResources().getString(R.string.headers).equals("1")) {
                        String headerText = bibleDb.getHeader(bookIndex, chapterNum, verseNumber);
                        if (headerText != null) {
                            header.setVisibility(View.VISIBLE);
                            header.setText(headerText);
                            if(fontSize > 0) header.setTextSize(fontSize + 3);
                        }else{
                            header.setVisibility(View.GONE);
                        }
                    }else{
                        header.setVisibility(View.GONE);
                    }
                    //commentaries
                    if(getResources().getString(R.string.commentaries).equals("1")) {
                        comentario.setMovementMethod(LinkMovementHelper.getInstance());
                        String comentarioText = bibleDb.getCommentary(bookIndex, chapterNum, verseNumber);
                        if (comentarioText != null && showComments) {
                            comentario.setVisibility(View.VISIBLE);
                            comentario.setText(Html.fromHtml(comentarioText));
                            if(fontSize > 0) comentario.setTextSize(fontSize - 4);
                        }else{
                            comentario.setVisibility(View.GONE);
                        }
                    }else{
                        comentario.setVisibility(View.GONE);
                    }
                    //study notes
                    if(getResources().getString(R.string.notary).equals("1")) {
                        final String notaText = bibleDb.getNote(bookIndex, chapterNum, verseNumber);
                        if (notaText != null && showNotes) {
                            nota.setVisibility(View.VISIBLE);
                            nota.setText(notaText.split("\\|")[0]);
                            if(fontSize > 0) nota.setTextSize(fontSize - 4);
                        } else {
                            nota.setVisibility(View.GONE);
                        }
                    }else{
                        nota.setVisibility(View.GONE);
                    }
                    //set colors
                    if (dailyFlag == 1 && verseNumber == verseStart && varMark.equals("0")) {
                        row.setBackgroundColor(colorAccent);
                        verse.setTextColor(colorWhite);
                        num.setTextColor(colorYellow);
                        menu.setColorFilter(colorYellow);
                        shareFBButton.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        //check if mark
                        row.setBackgroundColor(colorWhite);
                        verse.setTextColor(colorBlack);
                        num.setTextColor(colorAccent);
                        menu.setColorFilter(colorAccent);
                        shareFBButton.setColorFilter(getResources().getColor(R.color.colorFB));
                        // The mark column holds 0 for no mark, 1 for the default mark color, or a
                        // color int saved by onColorSelected. For example, "1" paints colorMark
                        // and "0" paints white.
                        int m = Integer.parseInt(varMark);
                        if(m == 1) m = colorMark;
                        row.setBackgroundColor(varMark.equals("0") ? colorWhite : m);
                    }

                    //check if italic
                    if(varBis.equals("1")){
                        verse.setTypeface(null, Typeface.ITALIC);
                    }else{
                        verse.setTypeface(null, Typeface.NORMAL);
                    }

                    if(fontSize > 0) {
                        num.setTextSize(fontSize + 2);
                        verse.setTextSize(fontSize);
                    }
                    // Hidden numbers are made INVISIBLE rather than GONE, so the verse text keeps
                    // its indent. The text is set to "0" only after it was parsed above.
                    if (!showNumbers) {
                        num.setText("0");
                        num.setVisibility(View.INVISIBLE);
                    }

                    //set listener
                    nota.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View arg0) {
                            //Show notes dialog
                            notesOpener.showNoteDialog(verseId);
                        }
                    });
                    // The row's menu icon opens the same context menu as a long press.
                    // onCreateContextMenu then finds the row through the adapter menu info.
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContextMenu(v);
                        }
                    });
                    // Shares the verse quote through the Facebook share dialog, with a link to
                    // this app's store page, using the text built when the row was bound.
                    shareFBButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(analytics != null) {
                                analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
                            shareBuilder.setQuote(fbShareText);
                            shareBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));

                            ShareLinkContent shareLinkContent = shareBuilder.build();
                            ShareDialog shareDialog = new ShareDialog(AmongPhysician.this);
                            shareDialog.show(shareLinkContent);
                        }
                    });
                    return row;
                };
            };
            verseList.setAdapter(verseAdapter);

            //scroll to the requested verse
            if (verseStart !=0) {
                verseList.post(new Runnable() {
                    public void run() {
                        verseList.setSelection(verseStart);
                    }
                });
            }

            //Buttons
            ImageView homeBtn = findViewById(R.id.home);

            //buttons listener
            homeBtn.setOnClickListener(new View.OnClickListener() {
                // Home opens the home screen on top of this one without finishing it.
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AmongPhysician.this, HomeActivity.class);
                    startActivity(i);
                }
            });

            ImageView prevBtn = findViewById(R.id.prev);
            ImageView nextBtn = findViewById(R.id.next);

            //set colors dinamically
            prevBtn.setColorFilter(bookId == 1 && chapterNum.equals(1) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            // Prev is greyed on book 1 chapter 1, and next on the last chapter of book bookTotal.
            // These are the same cases in which navigateChapter returns without moving.
            nextBtn.setColorFilter(bookId == bookTotal && chapterNum.equals(chapterCount) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));

            // The buttons and the swipes both call navigateChapter with "prev" or "next".
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    navigateChapter("prev");
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            //text to speech button
            soundButton = findViewById(R.id.sound);
            soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            // Tapping again while speech is playing stops it. The adapter's current cursor is the
            // one spoken.
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speakChapter(verseAdapter.getCursor());
                }
            });

            //comments
            commentsButton = findViewById(R.id.comments);
            // The comments button is hidden when the app has no commentaries. Otherwise it is
            // tinted primary while comments are shown and black while they are hidden.
            if(getResources().getString(R.string.commentaries).equals("0")) {
                commentsButton.setVisibility(View.GONE);
            }else{
                commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            //notes
            notesButton = findViewById(R.id.notes);

            //check if notes are available
            if(getResources().getString(R.string.notary).equals("0")) {
                notesButton.setVisibility(View.GONE);
            }else{
                notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            //numbers
            numbersButton = findViewById(R.id.numbers);
            numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumbers();
                }
            });

            //text size
            ImageView textButton = findViewById(R.id.text);
            textButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(analytics != null) {
                        analytics.trackEvent(context, "Chapter", "Click", "Font");
                    }
                    //Show font size dialog
                    fontDialog.show(verseStart, bookId, chapterNum, chapterCount, bookName, dailyFlag);
                }
            });
            //end menu
            //register our simple context menu for all items of the listView
            registerForContextMenu(verseList);
            //set listener
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Tapping an unmarked verse opens the highlight sheet with its id, list position
                // and current background. Tapping a marked verse clears the mark at once and fades
                // the row to white. In both cases the loader restarts so the rows rebind from the
                // database.
                @Override public void onItemClick(AdapterView parent, View v, int position, long id) {
                    final RelativeLayout verseRow = v.findViewById(R.id.ver_holder);
                    TextView varid = verseRow.findViewById(R.id.ver_id);
                    TextView varMark = verseRow.findViewById(R.id.ver_mark);
                    TextView verse = verseRow.findViewById(R.id.ver_texto);
                    TextView num = verseRow.findViewById(R.id.ver_numero);
                    String verseId = String.valueOf(varid.getText());
                    String m = String.valueOf(varMark.getText());
                    String verso = String.valueOf(verse.getText());
                    String numero = String.valueOf(num.getText());
                    // getView sets a plain color on every row, so the background here is a
                    // ColorDrawable and the cast holds.
                    ColorDrawable viewColor = (ColorDrawable) v.getBackground();
                    int priorColor = viewColor.getColor();
                    //is mark? then remove mark
                    if (m.equals("0")) {
                        showColorSheet(verseId, position, priorColor, numero, verso);
                    } else {
                        //remove mark
                        bibleDb.setMark(verseId, 0);
                        utils.animateBackground(context, verseRow, priorColor, colorWhite, 300, dailyFlag);
                        utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok_del)),"SHORT");
                    }
                    v.setSelected(true);
                    //refresh cursor
                    LoaderManager.getInstance(loaderHost).restartLoader(112, null, AmongPhysician.this);
                }
            });
        } //EXTRAS

        //search filter
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // Two or more characters search within this chapter, one character returns the full
            // chapter, and null or empty keeps the current cursor. For example, "lo" searches,
            // while "l" shows every verse.
            public Cursor runQuery(CharSequence str) {
                if (str != null && str.length() != 0) {
                    if(str.length() > 1) {
                        return bibleDb.searchVerses(bookId, chapterNum, str.toString());
                    }else{
                        return bibleDb.getVerses(bookId, chapterNum);
                    }
                } else {
                    return verseAdapter.getCursor();
                }
            }
        });

        //Title listener opens the chapter picker
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterPicker.show(bookId, chapterCount, bookName);
            }
        });

        //swipe gesture
        verseList.setOnTouchListener(new SwipeTouchListener(this){
            // Swiping down shows the top bar and swiping up hides it. Swiping left and right moves
            // to the next and previous chapter.
            @Override public void onSwipeDown() {
                topBar.setVisibility(View.VISIBLE);
            }

            @Override public void onSwipeLeft() { //next chapter
                navigateChapter("next");
            }

            @Override public void onSwipeRight() { //previous chapter
                navigateChapter("prev");
            }

            @Override public void onSwipeUp() {
                topBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called when the context menu for this view is being built. It is not
     * safe to hold onto the menu after this method returns. A call to this
     * method should result in a call to
     * {@link #onContextItemSelected(MenuItem)} if the item is selected.
     *
     * @param menu     The context menu that is being built
     * @param v        The view for which the context menu is being built
     * @param menuInfo Extra information about the item for which the
     *                 context menu should be shown. This information will vary depending on
     *                 the class of v.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates the verse menu, then adjusts the titles and visibility for the row the menu was
        // opened on.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.without_utterly, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);

        // The list was registered for context menus, so menuInfo is an AdapterContextMenuInfo and
        // targetView is the row, which the code expects to be a RelativeLayout.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseRow = (RelativeLayout) info.targetView;
        TextView varid = verseRow.findViewById(R.id.ver_id);
        String verseId = String.valueOf(varid.getText());

        //hide notes if not available in the app
        if(getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }

        //is whats installed
        if (utils.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        }else{
            whats.setVisible(false);
        }

        // The favorite title switches to the removal wording when the verse is already a favorite.
        // The mark title depends on the row color: white offers marking, and any other color,
        // including the daily accent, offers removal.
        if (bibleDb.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable cd = (ColorDrawable) verseRow.getBackground();
        mark.setTitle(cd.getColor() == colorWhite ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    /**
     * This hook is called whenever an item in your context menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its handler as appropriate). You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     * <p>Derived classes should call through to the base class for it to
     * perform the default menu handling.</p>
     *
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     * proceed, true to consume it here.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        // Reads the verse id, number, text and mark back from the row views. Three share texts are
        // built in the FB, Other and WA styles for the different actions.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //noinspection ConstantConditions
        RelativeLayout verseRow = (RelativeLayout) info.targetView;

        TextView varid = verseRow.findViewById(R.id.ver_id);
        TextView num = verseRow.findViewById(R.id.ver_numero);
        TextView verse = verseRow.findViewById(R.id.ver_texto);
        TextView varMark = verseRow.findViewById(R.id.ver_mark);
        TextView ver_bis = verseRow.findViewById(R.id.ver_bis);

        final String m = String.valueOf(varMark.getText());
        final String verseId = String.valueOf(varid.getText());
        final String verseNumber = String.valueOf(num.getText());
        final String verseContent = String.valueOf(verse.getText());
        final String fbShareText = utils.buildShareText(context,"FB", bookName, String.valueOf(chapterNum), verseNumber, verseContent);
        final String copyShareText = utils.buildShareText(context,"Other", bookName, String.valueOf(chapterNum), verseNumber, verseContent);
        final String shareText = utils.buildShareText(context,"WA", bookName, String.valueOf(chapterNum), verseNumber, verseContent);

        switch (item.getItemId()) {
            case R.id.listen:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Listen");
                }
                speakVerse(verseContent, verseNumber);
                return true;
            case R.id.copy:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                // Copy puts the styled share text, including the reference, on the clipboard. The
                // copy button on the bottom sheet copies only the bare verse text instead.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    clipboard.setText(copyShareText);
                    utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)),"SHORT");
                }
                return true;
            case R.id.share_as_img:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share with img");
                }
                // Image sharing passes the verse, its reference, the chapter count and the
                // background image as extras, with the current time in milliseconds as the action.
                Intent i_img = new Intent(context, VerseImageActivity.class);
                i_img.putExtra("ChapQuant", chapterCount);
                i_img.putExtra("v_text", verseContent);
                i_img.putExtra("b_name", bookName);
                i_img.putExtra("v_number", Integer.parseInt(verseNumber));
                i_img.putExtra("c_number", chapterNum);
                i_img.putExtra("b_id", bookId);
                i_img.putExtra("imgBg", imageBackground);
                i_img.putExtra("ref", "Verses");
                i_img.putExtra("from", "verse");
                i_img.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i_img);
                return true;
            case R.id.share:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, copyShareText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.face:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(fbShareText);
                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));

                ShareLinkContent content = builder.build();
                ShareDialog dialog = new ShareDialog(this);
                dialog.show(content);
                return true;
            case R.id.whats:
                // Sends directly to the package named in setPackage, but only when it is
                // installed. A missing activity is swallowed, and the item still counts as
                // handled.
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if(analytics != null) {
                            analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) { }
                }
                return true;
            case R.id.fav:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Favorites");
                }
                // A true result from toggleFavorite shows the fav_ok message and a false result
                // shows fav_ok_del. The loader restart after it updates the row.
                if (bibleDb.toggleFavorite(verseId)) {
                    utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok)),"SHORT");
                } else {
                    utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok_del)),"SHORT");
                }
                //refresh cursor
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, AmongPhysician.this);
                return true;
            case R.id.mark:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Mark");
                }

                // Uses the same mark logic as a list tap, except that the fade passes 0 where the
                // tap passes dailyFlag.
                ColorDrawable viewColor = (ColorDrawable) verseRow.getBackground();
                int priorColor = viewColor.getColor();
                //is mark? then remove mark
                if (m.equals("0")) {
                    //mark verse
                    showColorSheet(verseId, info.position, priorColor, verseNumber, verseContent);
                } else {
                    //remove mark
                    bibleDb.setMark(verseId, 0);
                    utils.animateBackground(context, verseRow, priorColor, colorWhite, 300, 0);
                    utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok_del)),"SHORT");
                }
                //refresh cursor
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, AmongPhysician.this);
                return true;
            case R.id.note:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Notes");
                }
                //show dialog
                notesOpener.showNoteDialog(Integer.parseInt(verseId));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    //search view
    @Override public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the default behavior. Filtering runs only on submit.
        return false;
    }

    /**
     * Submitting filters through the adapter's FilterQueryProvider and sets searching, which
     * blocks speech until the search view collapses.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        searching = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Inflates two menu resources, wires the search view to this activity, and gives each display
     * toggle its hide wording when that option is on.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        //visible action bar items
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.worshiped_encamp, menu);
        inflater.inflate(R.menu.seventeen_children, menu);

        //setting action bar search
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem search = menu.findItem(R.id.search);
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) search.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNum + "...");

        // The searchable info, submit button and query listener are attached only when the search
        // service exists.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        menu.findItem(R.id.notes);
        MenuItem comen = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        if (showComments) {
            comen.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        if (showNumbers) {
            numbers.setTitle(getResources().getString(R.string.hide_num));
        }

        // Collapsing clears searching, restores the sound tint and restarts the loader, so the
        // full chapter replaces the filtered results. Expanding greys the sound button while
        // speech is blocked.
        MenuItemCompat.setOnActionExpandListener(search, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, AmongPhysician.this);
                return true;
            }

            // Called when SearchView is expanding
            @Override public boolean onMenuItemActionExpand(MenuItem item) {
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Click", "Search");
                }
                searching = true;
                soundButton.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }
        });

        return true;
    }

    // Handle action bar actions click
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.init:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Home");
                }
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                return true;
            case R.id.listen:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Listen");
                }
                // The listen item in the top menu speaks the whole chapter, the same as the sound
                // button.
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.favorites:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;
            case R.id.text_size:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Text size");
                }
                //Show font size dialog
                fontDialog.show(verseStart, bookId, chapterNum, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.comen:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;
            case R.id.note:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;
            case R.id.numbers:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;
            case R.id.highlighted:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, AnotherSake.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_ads:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, PurchaseActivity.class);
                startActivity(intent);
                return true;
            case R.id.chapters: //chapter picker
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterPicker.show(bookId, chapterCount, bookName);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // chapterNum travels in the selection slot and bookId in the sort-order slot. The provider
        // behind TogetherTemple.versesUri must read them there.
        return new CursorLoader(this, TogetherTemple.versesUri, null, String.valueOf(chapterNum),null, String.valueOf(bookId));
    }

    /**
     * Called when a previously created loader has finished its load.
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //hide spinner
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor hands back the old cursor without closing it, because the loader owns and
        // closes the cursors it delivers.
        verseAdapter.swapCursor(data);
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        verseAdapter.swapCursor(null);
    }

    //up button
    @Override public boolean onSupportNavigateUp() {
        // The up arrow behaves like back, so speech is released and the slide transition plays.
        onBackPressed();
        return true;
    }

    @Override public void onBackPressed() {
        // Speech is stopped before the activity finishes, so it does not continue after leaving.
        releaseTts();
        super.onBackPressed();
        //slide transition, set after the finish that super triggers
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //////AUDIO
    private void releaseTts() {
        // stop followed by shutdown frees the engine. The field is set to null so later null
        // checks see it gone and onResume creates a fresh one.
        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if(speechListener != null){
            speechListener = null;
        }
    }

    /**
     * Handles taps on the highlight sheet's buttons. It receives only the View, so the verse id,
     * number, text, list position and prior color are read back from the preferences that
     * showColorSheet wrote, with defaults "1", "1", "", 0 and white.
     */
    public void onColorSelected(View v){
        String verseid = settings.getString("ver_id_color","1");
        String verseNum = settings.getString("ver_number","1");
        String verseText = settings.getString("ver_text","");
        //array positon
        int position = settings.getInt("ver_position_color",0);
        int priorColor = settings.getInt("ver_prior_color",colorWhite);
        // The row is found by the stored list position, which includes the header row.
        View verseRow = utils.getViewByPosition(position, verseList);
        final String copyShareText = utils.buildShareText(context,"Other", bookName, String.valueOf(chapterNum), verseNum, verseText);

        // There are ten palette colors, one for each color button on the sheet.
        int grayColor = getResources().getColor(R.color.echristSaying);
        int blueColor = getResources().getColor(R.color.wplacesHittites);
        int greenColor = getResources().getColor(R.color.lneverthelessDiminish);
        int skyblueColor = getResources().getColor(R.color.xdesolateDisciples);
        int marineblueColor = getResources().getColor(R.color.plightlyBrethren);
        int pinkColor = getResources().getColor(R.color.spossessedDwelling);
        int yellowColor = getResources().getColor(R.color.rwhereofHusband);
        int orangeColor = getResources().getColor(R.color.fincreaseIsrael);
        int violetColor = getResources().getColor(R.color.udraughtReprover);
        int brownColor = getResources().getColor(R.color.osilverIndeed);

        //highlight color to save, and the color animated back from when saving fails
        Integer markColor = null;
        int undoColor = priorColor;

        // Each color button sets both markColor and undoColor to the chosen color. The tool
        // buttons leave markColor null, so nothing is saved as a mark, and act on the stored verse
        // instead.
        switch (v.getId()){
            case R.id.blue:
                markColor = blueColor;
                undoColor = blueColor;
                break;
            case R.id.brown:
                markColor = brownColor;
                undoColor = brownColor;
                break;
            case R.id.yellow:
                markColor = yellowColor;
                undoColor = yellowColor;
                break;
            case R.id.green:
                markColor = greenColor;
                undoColor = greenColor;
                break;
            case R.id.gray:
                markColor = grayColor;
                undoColor = grayColor;
                break;
            case R.id.pink:
                markColor = pinkColor;
                undoColor = pinkColor;
                break;
            case R.id.marineblue:
                markColor = marineblueColor;
                undoColor = marineblueColor;
                break;
            case R.id.orange:
                markColor = orangeColor;
                undoColor = orangeColor;
                break;
            case R.id.skyblue:
                markColor = skyblueColor;
                undoColor = skyblueColor;
                break;
            case R.id.violet:
                markColor = violetColor;
                undoColor = violetColor;
                break;
            //utils tools and actions
            case R.id.btn_note:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                //show dialog
                notesOpener.showNoteDialog(Integer.parseInt(verseid));
                break;
            case R.id.btn_img:
                //share dialog
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent i_img = new Intent(context, VerseImageActivity.class);
                i_img.putExtra("ChapQuant",chapterCount);
                i_img.putExtra("v_text", verseText);
                i_img.putExtra("b_name", bookName);
                i_img.putExtra("v_number",Integer.parseInt(verseNum));
                i_img.putExtra("c_number",chapterNum);
                i_img.putExtra("b_id", bookId);
                i_img.putExtra("imgBg",imageBackground);
                i_img.putExtra("ref","Verses");
                i_img.putExtra("from","verse");
                i_img.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i_img);
                break;
            case R.id.btn_share:
                //share dialog
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, copyShareText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                break;
            case R.id.btn_favorites:
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                if (bibleDb.toggleFavorite(verseid)) {
                    utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok)),"SHORT");
                } else {
                    utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.fav_ok_del)),"SHORT");
                }
                break;
            case R.id.btn_copy:
                //copy
                if(analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    // Copies only the bare verse text, unlike the context menu copy, which adds
                    // the reference.
                    clipboard.setText(verseText);
                    utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)),"SHORT");
                }
                break;
        }

        // If the save succeeds, the row fades from its prior color to the new one and a
        // confirmation is shown. If it fails, the row fades from the chosen color back to the
        // prior one.
        if (markColor != null) {
            if (bibleDb.setMark(verseid, markColor)) {
                utils.animateBackground(context,verseRow,priorColor,markColor,300,dailyFlag);
                utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.mark_ok)),"SHORT");
            } else {
                utils.animateBackground(context,verseRow,undoColor,priorColor,300,dailyFlag);
            }
        }

        // The loader restarts after every button, so saved marks and favorites rebind. The sheet
        // is closed last.
        v.setSelected(true);
        LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);

        //close sheet
        if (bottomSheet != null){
            bottomSheet.dismiss();
        }
    }

    /**
     * Stores the verse in preferences for onColorSelected, then shows a new bottom sheet. apply
     * updates the in-memory values at once, so the later button tap reads them even before the
     * disk write ends. LOLLIPOP and later use one layout and older versions use another.
     */
    public void showColorSheet(String verseid, int position, int priorColor, String verseNumber, String verseText){
        //shared preferences
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ver_id_color",verseid);
        editor.putInt("ver_position_color",position);
        editor.putInt("ver_prior_color",priorColor);
        editor.putString("ver_number",verseNumber);
        editor.putString("ver_text",verseText);
        editor.apply();

        //layout
        int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.kirjatharba_makest : R.layout.perceive_destruction;
        View view = getLayoutInflater().inflate(layout, null);
        //sheet
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Warns when the volume is low, then acts only when the engine is ready and no search is
     * active. If speech is already playing it stops and restores the tint. Otherwise it queues the
     * reference, a 1000 ms pause, then each row's texto column followed by 800 ms of silence.
     */
    public void speakChapter(Cursor verseCursor){
        if(analytics != null) {
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNum);
        }
        if(utils.isVolumeLow(context)){
            utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.volume_up)),"SHORT");
        }
        if(ttsReady && !searching) {
            HashMap<String, String> map = new HashMap<>();
            // Only verse utterances carry the utterance id, so the progress listener's onDone
            // reports those and not the spoken reference.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNum, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                //speak chapter
                if(verseCursor != null && !verseCursor.isClosed()){
                    if(verseCursor.moveToFirst()){
                        do{
                            String verseText = verseCursor.getString(verseCursor.getColumnIndex("texto"));
                            tts.speak(verseText, TextToSpeech.QUEUE_ADD, map);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        }while(verseCursor.moveToNext());
                    }
                }
            }
        }
    }

    /**
     * Uses the same stop-or-speak toggle as speakChapter, but for one verse: the reference with
     * the verse number, a 1000 ms pause, then the text. For example, number "16" speaks the book
     * name, the chapter and 16 first.
     */
    public void speakVerse(String text, String number ){
        if(utils.isVolumeLow(context)){
            utils.showMessage(context,findViewById(android.R.id.content),String.valueOf(getResources().getText(R.string.volume_up)),"SHORT");
        }
        if(ttsReady && !searching) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                if(tts != null) {
                    tts.speak(bookName + " " + chapterNum + " " + number, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, map);
                    soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
            }
        }
    }

    /**
     * Resumes any ad views, then creates a new engine every time, paired with releaseTts in
     * onPause. The preferences are read before the asynchronous init callback uses them.
     */
    @Override public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }

        if (utils.isAdsEnabled(this)){
            if (bannerWebView != null){
                bannerWebView.onResume();
            }
        }

        //initializing TTS engine with necessary configurations
        SharedPreferences audioPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLang = audioPrefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        ttsVoices = audioPrefs.getString("pref_audio_voices", null);
        ttsSpeed = audioPrefs.getInt("pref_audio_speed", 0);
        ttsPitch = audioPrefs.getInt("pref_audio_voice", 0);

        // A value of 0 means unset and gives rate 1.1 and pitch 0.8. Otherwise the stored values
        // are tenths, so 12 gives rate 1.2 and 5 gives pitch 0.5.
        ttsSpeed = ttsSpeed == 0 ? 1.1 : (float) ttsSpeed / 10;
        ttsPitch = ttsPitch == 0 ? 0.8 : (float) ttsPitch / 10;
        // The engine is created with the application context and names its engine package
        // explicitly. Initialization completes later, in onInit.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                // ttsReady is set only on success. Any NullPointerException during the setup that
                // follows is ignored, and the engine stays marked ready.
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        tts.setLanguage(new Locale(ttsLang));
                        tts.setPitch((float) ttsPitch);
                        // A stored voice requires LOLLIPOP and at least one ";". Its fields, in
                        // the order noted below, are rebuilt into a Voice so that the voice can be
                        // selected.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ttsVoices != null && ttsVoices.contains(";")) {
                            String[] voiceFields = ttsVoices.split(";");
                            //name, locale, quality, latency, requires network, features
                            String[] localeParts = voiceFields[1].split("_");
                            //optional features supported by the voice
                            String featureList = voiceFields[5].substring(1, voiceFields[5].length() - 1);
                            // The sixth field is a bracketed list, so its first and last
                            // characters are dropped before splitting on commas; "[a,b]" gives a
                            // and b. The locale field, such as en_US, is split into language and
                            // country.
                            String[] featureCodes = featureList.split(","); //get in comas
                            //codes features
                            final Set<String> features = new HashSet<>(Arrays.asList(featureCodes));
                            //gender female or male
                            if (voiceFields[0].contains("female")) {
                                // The female check comes first because any name containing
                                // "female" also contains "male".
                                features.add("female");
                            } else if (voiceFields[0].contains("male")) {
                                features.add("male");
                            }
                            // The quality and latency fields must parse as integers. parseBoolean
                            // gives false for the network field unless it reads true.
                            Voice defaultVoice = new Voice(voiceFields[0], new Locale(localeParts[0], localeParts[1]), Integer.parseInt(voiceFields[2]), Integer.parseInt(voiceFields[3]), Boolean.parseBoolean(voiceFields[4]), features);
                            tts.setVoice(defaultVoice);
                        }
                        tts.setSpeechRate((float) ttsSpeed);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // The listener is set right after construction, before initialization finishes. Its onDone
        // resets the sound button tint.
        speechListener = new SpeechProgressListener();
        tts.setOnUtteranceProgressListener(speechListener);
    }

    /**
     * Releases speech so it stops when the screen leaves the foreground, then pauses any ad views
     * before the superclass call.
     */
    @Override public void onPause() {
        //release tts
        releaseTts();
        if (utils.isAdsEnabled(this)){
            if (bannerWebView != null){
                bannerWebView.onPause();
            }
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    /**
     * After onPause has run, releaseTts finds tts already null and does nothing.
     */
    @Override protected void onStop() {
        //release tts
        releaseTts();
        super.onStop();
    }

    /**
     * Releases speech, tears down whichever ad objects were created, empties the ad containers,
     * and closes the database helper before the superclass call.
     */
    @Override public void onDestroy() {
        releaseTts();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (unifiedAdView != null) {
            unifiedAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if(adContainer != null){
            adContainer.removeAllViews();
        }
        if(mediaView != null){
            mediaView.removeAllViews();
        }
        if (bibleDb != null) {
            bibleDb.close();
        }
        super.onDestroy();
    }

    /**
     * Opens a new copy of this activity for the neighboring chapter and saves it as last read
     * under "last" plus the book name. It stops any speech first, and returns without moving at
     * book 1 chapter 1 or past bookTotal.
     */
    public void navigateChapter(String cmd) {
        Integer flag = 0;
        Intent intent = null;
        String nbookName;
        int nchapterCount;
        switch (cmd) {
            case "prev":
                if(tts != null && tts.isSpeaking()){
                    tts.stop();
                }
                // From a first chapter, this moves to the previous book's last chapter. For
                // example, from book 2 chapter 1 it opens book 1 at chapter N, where N is book 1's
                // chapter count. Book 1 stops here.
                if (chapterNum == 1) {
                    if (bookId - 1 == 0) return;
                    nbookName = bibleDb.getBookName(bookId - 1);
                    // The book name from the database is formatted for the translation before
                    // being used as the title and as the preference key.
                    nbookName = utils.formatText(nbookName, translation);
                    nchapterCount = bibleDb.getChapterCount(bookId - 1);
                    //save lastRead
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("last" + nbookName, String.valueOf(nchapterCount));
                    editor.apply();

                    intent = new Intent(this, AmongPhysician.class);
                    intent.putExtra("Book", bookId - 1);
                    intent.putExtra("Chap", nchapterCount);
                    intent.putExtra("ChapQuant", nchapterCount);
                    intent.putExtra("BookName", nbookName);
                    flag = 1;
                } else {
                    //save lastRead
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNum - 1));
                    editor.apply();

                    intent = new Intent(this, AmongPhysician.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNum - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                }
                break;
            case "next":
                if(tts != null && tts.isSpeaking()){
                    tts.stop();
                }
                // From a last chapter, this moves to chapter 1 of the next book, with that book's
                // own chapter count.
                if (chapterNum.equals(chapterCount)) {
                    // bookTotal is the last book, stored by AppUtils.setupDefaults when the
                    // toolbar service starts.
                    if (bookId + 1 > bookTotal) return;
                    nbookName = bibleDb.getBookName(bookId + 1);
                    nbookName = utils.formatText(nbookName, translation);
                    nchapterCount = bibleDb.getChapterCount(bookId + 1);
                    //save lastRead
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("last" + nbookName, String.valueOf(1));
                    editor.apply();

                    intent = new Intent(this, AmongPhysician.class);
                    intent.putExtra("Book", bookId + 1);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nchapterCount);
                    intent.putExtra("BookName", nbookName);
                    flag = 2;
                } else {
                    //save lastRead
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNum + 1));
                    editor.apply();

                    intent = new Intent(this, AmongPhysician.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNum + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                }
                break;
        }
        if (intent == null) return;
        // A daily-launched screen finishes so that the new chapter replaces it. Other screens stay
        // on the back stack.
        if (dailyFlag != 0) {
            finish();
        }
        // No Daily or Ver extra is passed, so the new screen gets dailyFlag 0 and verseStart 0
        // from the getInt defaults and opens at the top without the daily highlight.
        startActivity(intent);

        //slide transition
        if(flag == 1) {
            // Book changes use flag 1 or 2, and chapter changes choose by cmd. Every case slides
            // the new screen in from the side of the direction travelled.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }else if(flag == 2){
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else{
            overridePendingTransition(cmd.equals("next") ? R.anim.slide_in_right : R.anim.slide_in_left, cmd.equals("next") ? R.anim.slide_out_left : R.anim.slide_out_right);
        }
    }

    /**
     * Flips the preference and recreates the activity, so onCreate reads it again and every row
     * rebinds. The black tint set when turning off is redrawn by onCreate from the saved flag.
     */
    public void toggleComments(){
        if(showComments){
            showComments = false;
            //anim toggle
            commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }else{
            showComments = true;
        }
        //save user settings
        settings.edit().putBoolean("showComments",showComments).apply();
        //refresh
        recreate();
    }

    /**
     * Works like toggleComments for study notes: save the flipped flag, then recreate.
     */
    public void toggleNotes(){
        if(showNotes){
            showNotes = false;
            //anim toggle
            notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }else{
            showNotes = true;
        }
        //save user settings
        settings.edit().putBoolean("showNotes",showNotes).apply();
        //refresh
        recreate();
    }

    /**
     * Works like toggleComments for verse numbers: save the flipped flag, then recreate.
     */
    public void toggleNumbers(){
        if(showNumbers){
            showNumbers = false;
            //anim toggle
            numbersButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }else{
            showNumbers = true;
        }
        //save user settings
        settings.edit().putBoolean("showNumbers",showNumbers).apply();
        //refresh
        recreate();
    }

    /**
     * This is the Facebook native banner step of the ad chain, used when the helper finds its app
     * and the application flag allows it. Otherwise or on error it moves on to loadNativeAd. Past
     * 6 attempts it loads the web banner instead.
     */
    private void loadNativeBannerAd() {
        if(adAttempts <= 6) {
            if (utils.isFacebookInstalled(this) && BibleApplication.facebookNativeEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));

                NativeAdListener nativeBannerAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error, the error is logged, any earlier ad view is removed, the
                        // attempt is counted, and the AdMob native ad is tried next.
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdView);
                        advanceAdAttempt();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeBannerAd != null) {
                            // Any previous view is unregistered before the newly loaded ad is
                            // bound.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.native_banner_ad_container);
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(AmongPhysician.this);
                            // The ad view is inflated without being attached, then added
                            // explicitly once both views exist.
                            nativeAdView = (LinearLayout) inflater.inflate(R.layout.behold_earthquake, nativeAdLayout, false);
                            if (nativeAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdView);
                                com.facebook.ads.MediaView nativeAdIcon = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);

                                //create adChoices
                                AdOptionsView adOptionsView = new AdOptionsView(AmongPhysician.this, nativeBannerAd, nativeAdLayout);
                                // The AdChoices icon goes into its own container, which is cleared
                                // first so repeated loads do not stack icons.
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // The icon, title, body and button are all registered as clickable
                                // areas of the ad.
                                nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A null ad moves on to the next network without counting an attempt.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdView);
                            loadNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Request an ad
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeBannerAdListener).build());
            } else {
                //try admob native
                advanceAdAttempt();
                loadNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Binds the asset views to the ad view, fills in the icon, headline, body and button, and
     * registers the ad with setNativeAd last, after all views are set.
     */
    private void populateUnifiedAd(UnifiedNativeAd adNative, UnifiedNativeAdView adView) {
        mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // When there is no icon, the first image is used if one exists. An empty image list leaves
        // the icon blank.
        if(adNative.getIcon() == null) {
            List<NativeAd.Image> images = adNative.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        }else{
            ((ImageView) adView.getIconView()).setImageDrawable(adNative.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(adNative.getHeadline());
        // A missing body or call to action is hidden as INVISIBLE, so the layout keeps its space.
        if (adNative.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(adNative.getBody());
        }
        if (adNative.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(adNative.getCallToAction());
        }
        adView.setNativeAd(adNative);
    }

    /**
     * The anchored adaptive banner width in dp is the screen's pixel width divided by its density.
     * For example, 1080 px at density 3.0 gives 360.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
    }

    /**
     * Places an adaptive banner in the ad container when AdMob is enabled. On failure it removes
     * and destroys the banner, counts the attempt, and returns to the Facebook banner. When AdMob
     * is disabled it goes there directly.
     */
    private void loadAdmobBanner() {
        if(adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adContainer != null) {
                adView = new AdView(context.getApplicationContext());
                adView.setAdSize(buildAdSize());
                adView.setAdUnitId(getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // A location is added to the request only when the application has one.
                if (BibleApplication.location != null) {
                    adRequestBuilder.setLocation(BibleApplication.location);
                }
                adContainer.addView(adView);
                adView.loadAd(adRequestBuilder.build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(adView);
                        adView.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + adError.toString());
                        advanceAdAttempt();
                        loadNativeBannerAd();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }else{
                loadNativeBannerAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * This is the last resort of the chain and also ad type 3. It shows the web view from the
     * layout and loads the server_url resource followed by a/, the package name and .banner.html.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if(utils.isAdsEnabled(this)){
            bannerWebView = findViewById(R.id.iframe_banner);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // A hardware layer is used from KITKAT on, and a software layer before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                //settings
                WebSettings settings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView,true);
                }
                // JavaScript, automatic windows, DOM storage and multiple windows are enabled for
                // the banner page's scripts.
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                //event listener
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links open through the helper outside the banner
                        // and return true, so the web view keeps its page. Other schemes return
                        // false and load inside the web view.
                        if(url!=null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            utils.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                bannerWebView.loadUrl(getResources().getString(R.string.server_url)+"a/"+getPackageName()+".banner.html");
            }
        }
    }

    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        // This is the AdMob native step. When AdMob is enabled and the native type is 1, it
        // requests a unified ad; any other type goes to the AdMob banner. When AdMob is disabled,
        // it counts an attempt and returns to the Facebook banner.
        if(adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adContainer != null) {
                if(utils.getNativeAdType(context) == 1) {
                    AdLoader.Builder builderNative = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native));
                    builderNative.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The ad view is inflated without a parent, filled by
                            // populateUnifiedAd, then added to the ad container.
                            unifiedAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.together_descent, null);
                            populateUnifiedAd(unifiedNativeAd, unifiedAdView);
                            adContainer.addView(unifiedAdView);
                        }
                    });
                    AdLoader adLoader = builderNative.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure, the view is removed, the attempt is counted, and the
                            // AdMob banner is tried next.
                            adContainer.removeView(unifiedAdView);
                            analytics.trackEvent(context, "Admob", "Native", "Error: " + adError.toString());
                            advanceAdAttempt();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.trackEvent(context, "Admob", "Native", "Closed");
                        }

                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    if (BibleApplication.location != null) {
                        adRequestBuilder.setLocation(BibleApplication.location);
                    }
                    adLoader.loadAd(adRequestBuilder.build());
                }else{
                    loadAdmobBanner();
                }
            }else{
                advanceAdAttempt();
                loadNativeBannerAd();
            }
        }else {
            loadWebBanner();
        }
    }

    /**
     * This is the only place the attempt counter increases. The three loaders compare it with 6
     * before trying a network.
     */
    private void advanceAdAttempt() {
        adAttempts++;
    }

    /**
     * An inner class, so onDone can reach soundButton and runOnUiThread. Engine callbacks may
     * arrive off the main thread, so the tint is restored on the UI thread.
     */
    public class SpeechProgressListener extends UtteranceProgressListener {
        @Override public void onStart(String utteranceId) {
        }

        @Override public void onError(String utteranceId) {
        }

        @Override public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }
}
