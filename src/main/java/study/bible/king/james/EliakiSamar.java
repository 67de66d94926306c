/*
 * Shows the home screen: a grid of book names that a CursorLoader reads from one of three content
 * URIs, switched by three tabs or by swiping across the grid. selectTab stores the chosen URI in
 * currentUri and schedules a delayed scroll to the last opened book. Loader 112 is then started or
 * restarted, so onCreateLoader queries that URI and onLoadFinished hands the cursor to
 * bookAdapter. Tapping a book saves its row id as lastBook and opens ChaptersActivity. Stored
 * preferences drive the run counter, the promo and tool dialogs, night mode, font scale and a
 * one-shot redirect held in ExtraData, while the options menu and the back-press dialog lead to
 * other screens or close the app.
 */
package study.bible.king.james;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import study.bible.king.james.azbsqjashc.KnoweSpeak;

public class EliakiSamar
extends BaseActivity
implements LoaderManager.LoaderCallbacks<Cursor>,
EasyPermissions.PermissionCallbacks {
    private GridView bookGrid;
    private BookCursorAdapter bookAdapter;
    private TextView selectedBookText;
    /**
     * Origin tag taken from the "wunequaPsalms" extra. It falls back to "nulo", so the equals
     * checks in onCreate never see null.
     */
    private String origin = "nulo";
    /**
     * Boundary between the book ids shown in the second and third tabs, set from a string resource
     * in onCreate. Being static, it is shared by every instance of this class.
     */
    public static int lastOldTestamentBook;
    private Dialog exitDialog;
    private AppCompatActivity activity;
    /**
     * URI the loader queries. selectTab sets it to one of three TogetherTemple URIs, and
     * navigateTab compares it by identity.
     */
    private Uri currentUri;
    private TextView headerView, firstTab, secondTab, thirdTab;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Row id of the last book tapped, loaded from "lastBook". selectTab turns it into a grid
     * position for the current tab.
     */
    private int lastBook;
    private int fontSize;
    /**
     * Night-mode value, normally 1 or 2, passed straight to AppCompatDelegate.setDefaultNightMode,
     * where 1 is MODE_NIGHT_NO and 2 is MODE_NIGHT_YES.
     */
    private int modType;
    /**
     * Pending redirect read from "ExtraData" in onCreate and consumed once by onResume.
     */
    private String extraData;
    private BookCursorAdapter.ClickListener clickListener;
    private Dialog promoDialog, toolDialog;
    /**
     * Holds only the most recently scheduled scroll, so onPause and onDestroy can cancel just that
     * one.
     */
    private Runnable scrollRunnable;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private final Context appContext = this;
    private SharedPreferences prefs;
    /**
     * Matched by index with viewIds: cursor column "nombre" is bound to the text view
     * R.id.mcounteMystery in each cell, and onItemClick reads the book name back from that same
     * view.
     */
    private final String[] columnNames = {"nombre"};
    private final int[] viewIds = {R.id.mcounteMystery};

    /**
     * Builds an EasyPermissions request for a single permission, with rationale and button labels
     * from string resources, styled with the same theme as the exit dialog.
     */
    private PermissionRequest buildPermissionDialog(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission).setRationale(this.appContext.getString(R.string.bknowethDevices)).setPositiveButtonText(this.appContext.getString(R.string.igoatMight)).setNegativeButtonText(this.appContext.getString(R.string.bwaitethSixteen)).setTheme(R.style.jfahveBuyeth).build();
    }

    /**
     * Left empty, so a refused notification permission changes nothing on this screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Queries the whole URI with no projection, selection or sort order, so the provider decides
     * which rows come back and in what order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the full book list if no tab has set currentUri yet.
        if (this.currentUri == null) {
            this.currentUri = TogetherTemple.booksUri;
        }
        return new CursorLoader(this.activity, this.currentUri, null, null, null, null);
    }

    // Moves to the neighbouring tab for a swipe in the given direction ("next" or "prev").
    public void navigateTab(String direction) {
        // The tabs form a cycle. "next" goes all→secondTab→thirdTab→firstTab, and "prev" runs the
        // other way. The URIs are compared with ==, so currentUri must be the very instance held
        // by TogetherTemple. Any other URI, or a direction other than "next" or "prev", leaves
        // targetTab null and the swipe does nothing.
        TextView targetTab = !direction.equals("next") ? (!direction.equals("prev") ? null : (this.currentUri == TogetherTemple.booksUri ? this.thirdTab : (this.currentUri == TogetherTemple.booksOldUri ? this.firstTab : (this.currentUri != TogetherTemple.booksNewUri ? null : this.secondTab)))) : (this.currentUri == TogetherTemple.booksUri ? this.secondTab : (this.currentUri == TogetherTemple.booksOldUri ? this.thirdTab : (this.currentUri == TogetherTemple.booksNewUri ? this.firstTab : null)));
        if (targetTab == null) {
            return;
        }
        targetTab.performClick();
    }

    /**
     * A null grid or a position of 0 schedules nothing useful: the runnable only acts for
     * positions above 0. For position 5 it selects item 4 and then smooth-scrolls item 3 to the
     * top over 120 ms, so the item before the selection sits at the top edge.
     */
    public void scrollGridDelayed(GridView gridView, int position) {
        if (gridView != null) {
            this.scrollRunnable = new Runnable(){

                @Override
                public void run() {
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            // Runs 500 ms later on the grid's message queue. Each call replaces scrollRunnable
            // without cancelling the earlier one.
            gridView.postDelayed(this.scrollRunnable, 500L);
        }
    }

    /**
     * Back never finishes the activity directly. Each press builds a new exit dialog, and its
     * buttons decide what happens.
     */
    @Override
    public void onBackPressed() {
        this.exitDialog = new Dialog(this, R.style.jfahveBuyeth);
        this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exitDialog.setCancelable(true);
        LinearLayout exitLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.instead_drunken, null);
        Button yesButton = exitLayout.findViewById(R.id.yes);
        Button moreButton = exitLayout.findViewById(R.id.more);
        Button noButton = exitLayout.findViewById(R.id.no);
        ImageView closeImage = exitLayout.findViewById(R.id.sbreathWithdra);
        this.exitDialog.setContentView(exitLayout);
        // The dialog is shown only while the activity is not finishing. The listeners below are
        // attached either way.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.exitDialog.show();
        }
        // "Yes" marks the app inactive through appUtils.setActive, then closes every activity in
        // this task's affinity with finishAffinity.
        yesButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.exitDialog.dismiss();
                EliakiSamar.this.exitDialog.cancel();
                EliakiSamar.this.appUtils.setActive(EliakiSamar.this.getApplicationContext(), false);
                EliakiSamar.this.finishAffinity();
            }
        });
        // "More" logs an event, opens the URI held in a string resource with ACTION_VIEW, then
        // closes the app the same way "Yes" does.
        moreButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.exitDialog.dismiss();
                EliakiSamar.this.exitDialog.cancel();
                EliakiSamar.this.analytics.trackEvent(EliakiSamar.this.appContext, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(EliakiSamar.this.getString(R.string.dbabyloVessels)));
                EliakiSamar.this.startActivity(intent);
                EliakiSamar.this.appUtils.setActive(EliakiSamar.this.getApplicationContext(), false);
                EliakiSamar.this.finishAffinity();
            }
        });
        // "No" and the close image only dismiss the dialog and leave the activity running.
        noButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.exitDialog.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                if (EliakiSamar.this.exitDialog != null) {
                    EliakiSamar.this.exitDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint(value={"ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.releas_baasha);
        // prefs comes from appUtils, while sharedPreferences below is the default store. The two
        // are separate, so a key written to one cannot be read from the other.
        this.prefs = this.appUtils.getPreferences(this);
        this.activity = this;
        this.appUtils.setupWindow(this.appContext, this.getWindow());
        this.firstTab = this.findViewById(R.id.tfringWzcq);
        this.secondTab = this.findViewById(R.id.psuccotDznws);
        this.thirdTab = this.findViewById(R.id.wmurmureFirstb);
        // lastOldTestamentBook is static and public and is parsed from a string resource. A
        // non-numeric value throws NumberFormatException here.
        lastOldTestamentBook = Integer.parseInt(this.appContext.getString(R.string.meleazaFavore));
        LinearLayout linearLayout = this.findViewById(R.id.eeveninSpirits);
        // The layout eeveninSpirits is hidden (GONE) when lastOldTestamentBook is below 30.
        if (lastOldTestamentBook < 30) {
            linearLayout.setVisibility(View.GONE);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        BibleApplication.preferenceValue = this.prefs.getString("bremovedMarriag", "DEFAULT");
        // The default font size is a string resource parsed as an int. It is used only when
        // "fontSize" has never been stored.
        this.fontSize = this.prefs.getInt("fontSize", Integer.parseInt(this.appContext.getString(R.string.bjattirGround)));
        this.lastBook = this.prefs.getInt("lastBook", 0);
        String lastTab = this.prefs.getString("lastTab", "tfringWzcq");
        int runCount = this.prefs.getInt("numRun", 0);
        this.prefs.getInt("isAlarm", 0);
        this.modType = this.prefs.getInt("modType", 1);
        sharedPreferences.getString("verTime", this.appUtils.getDefaultVerseTime());
        this.extraData = this.prefs.getString("ExtraData", "");
        int rateMeNow = this.prefs.getInt("rateMeNow", 0);
        int rateMeTool = this.prefs.getInt("rateMeTool", 0);
        // Live grant states for location, phone state and overlay are written to the default
        // preferences on every launch, overwriting the earlier values. Below API 23 the check
        // short-circuits and overlay is recorded as false.
        boolean hasLocation = EasyPermissions.hasPermissions(this.activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPhoneState = EasyPermissions.hasPermissions(this.activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean canOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.appContext);
        sharedPreferences.edit().putBoolean("pref_perm_location", hasLocation).apply();
        sharedPreferences.edit().putBoolean("pref_perm_state", hasPhoneState).apply();
        sharedPreferences.edit().putBoolean("pref_perm_overlay", canOverlay).apply();
        // With readAgain set to false, the defaults from R.xml.pref are written only on the first
        // run.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // One editor is shared by the tab and book click handlers. Each handler calls apply after
        // it puts a value.
        this.prefsEditor = this.prefs.edit();
        // Applies the stored night mode. With the default of 1 this is MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(this.modType);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            this.origin = bundle.getString("wunequaPsalms");
        }
        // getString returns null when the key is absent, which is why null and empty both fall
        // back to "nulo".
        if (this.origin == null || this.origin.isEmpty()) {
            this.origin = "nulo";
        }
        if (this.analytics != null) {
            this.analytics.trackScreen(this, "Home");
        }
        // Only launches arriving from "Splash" or "IntroActivity" increase the run counter and can
        // show the dialogs. Any other origin skips this whole block.
        if (this.origin.equals("Splash") || this.origin.equals("IntroActivity")) {
            int newRunCount = runCount + 1;
            this.prefs.edit().putInt("numRun", newRunCount).apply();
            if (this.appUtils.needsSetup(this.appContext)) {
                this.appUtils.runSetup(this.appContext);
            }
            // The tool dialog appears on even runs from 2 upward (2, 4, 6 and so on) until
            // rateMeTool becomes non-zero. Every run number that can show the promo below is odd,
            // so the two never open on the same launch.
            if (rateMeTool == 0 && newRunCount >= 2 && newRunCount % 2 == 0) {
                this.toolDialog = this.appUtils.showToolDialog(this.appContext, "tool");
            }
            // The rate dialog shows only on the listed run counts, and only while rateMeNow is 0
            // and the device is online.
            if (rateMeNow == 0 && (newRunCount == 3 || newRunCount == 5 || newRunCount == 7 || newRunCount == 11 || newRunCount == 15 || newRunCount == 19 || newRunCount == 23 || newRunCount == 27 || newRunCount == 33 || newRunCount == 39 || newRunCount == 45) && this.appUtils.isOnline(this.appContext) && this.origin != null && this.analytics != null) {
                // The promo dialog is kept in promoDialog so onDestroy can dismiss it.
                this.promoDialog = this.appUtils.showPromo(this.analytics, this.appContext, this.activity);
            }
        }
        // headerView is assigned only when a support action bar exists, and the click listener set
        // on it later depends on that.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            View header = LayoutInflater.from(this).inflate(R.layout.thirt_appoi, null);
            this.headerView = header.findViewById(R.id.scontiMoved);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(header);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0f);
            this.headerView.setText(this.getResources().getString(R.string.qgoodnePmsik));
        }
        this.bookGrid = this.findViewById(R.id.scoastBlotted);
        this.bookGrid.setTextFilterEnabled(true);
        this.bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // selectTab runs before initLoader, so currentUri already points at the remembered tab
        // when onCreateLoader is first called.
        this.selectTab(lastTab, this.bookGrid);
        LoaderManager.getInstance(this.activity).initLoader(112, null, this);
        // The adapter starts with no cursor. onLoadFinished swaps one in without a null check, so
        // the adapter is assigned here in the same onCreate pass, before any load result can be
        // delivered.
        this.bookAdapter = new BookCursorAdapter(this.appContext, R.layout.gentil_thysel, null, this.columnNames, this.viewIds, 2){};
        this.bookGrid.setAdapter(this.bookAdapter);
        // Each tab click fades the grid, saves its key to "lastTab", and lets selectTab set
        // currentUri and the scroll. Only after that does it restart loader 112, so the new query
        // uses the new URI.
        this.firstTab.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.appUtils.applyTransition(EliakiSamar.this.bookGrid, 1000);
                EliakiSamar.this.prefsEditor.putString("lastTab", "tfringWzcq").apply();
                EliakiSamar.this.selectTab("tfringWzcq", EliakiSamar.this.bookGrid);
                LoaderManager.getInstance(EliakiSamar.this.activity).restartLoader(112, null, EliakiSamar.this);
            }
        });
        this.secondTab.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.appUtils.applyTransition(EliakiSamar.this.bookGrid, 1000);
                EliakiSamar.this.prefsEditor.putString("lastTab", "psuccotDznws").apply();
                EliakiSamar.this.selectTab("psuccotDznws", EliakiSamar.this.bookGrid);
                LoaderManager.getInstance(EliakiSamar.this.activity).restartLoader(112, null, EliakiSamar.this);
            }
        });
        this.thirdTab.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.appUtils.applyTransition(EliakiSamar.this.bookGrid, 1000);
                EliakiSamar.this.prefsEditor.putString("lastTab", "wmurmureFirstb").apply();
                EliakiSamar.this.selectTab("wmurmureFirstb", EliakiSamar.this.bookGrid);
                LoaderManager.getInstance(EliakiSamar.this.activity).restartLoader(112, null, EliakiSamar.this);
            }
        });
        // Saves the cursor row id, not the grid position, as lastBook. selectTab later maps that
        // id back to a position for each tab.
        this.bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The name passed on is the text shown in the tapped cell, so it matches what the
                // user saw.
                EliakiSamar.this.selectedBookText = view.findViewById(R.id.mcounteMystery);
                String bookName = EliakiSamar.this.selectedBookText.getText().toString();
                EliakiSamar.this.prefsEditor.putInt("lastBook", (int)id);
                EliakiSamar.this.prefsEditor.apply();
                view.setSelected(true);
                Intent intent = new Intent(EliakiSamar.this, ChaptersActivity.class);
                intent.putExtra("Book", (int)id);
                intent.putExtra("BookName", bookName);
                intent.putExtra("wunequaPsalms", "Main");
                EliakiSamar.this.startActivity(intent);
            }
        });
        // Tapping the header title logs an event and opens the promo dialog whenever it is tapped,
        // with no run-count or online check.
        this.headerView.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EliakiSamar.this.analytics.trackEvent(EliakiSamar.this.appContext, "Home title", "Click", "Play");
                EliakiSamar.this.promoDialog = EliakiSamar.this.appUtils.showPromo(EliakiSamar.this.analytics, EliakiSamar.this.appContext, EliakiSamar.this);
            }
        });
        // A right swipe moves to the next tab and a left swipe to the previous one, both through
        // navigateTab.
        this.bookGrid.setOnTouchListener(new SwipeTouchListener(this){

            @Override
            public void onSwipeRight() {
                EliakiSamar.this.navigateTab("next");
            }

            @Override
            public void onSwipeLeft() {
                EliakiSamar.this.navigateTab("prev");
            }
        });
        this.appUtils.register(BibleApplication.getInstance());
        // Notification permission only needs a runtime request on API 33 and up. Request code 20
        // comes back through onPermissionsDenied and onPermissionsGranted, which do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !EasyPermissions.hasPermissions(this.appContext, Manifest.permission.POST_NOTIFICATIONS)) {
            EasyPermissions.requestPermissions(this.buildPermissionDialog(20, Manifest.permission.POST_NOTIFICATIONS));
        }
    }

    /**
     * The store and video items stay visible only when appUtils reports the "str" and "vid"
     * features as enabled. The night item gets a different title when modType is 2. Returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        this.getMenuInflater().inflate(R.menu.consol_danjaa, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!this.appUtils.isFeatureEnabled(this.appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!this.appUtils.isFeatureEnabled(this.appContext, "vid")) {
            videoItem.setVisible(false);
        }
        if (this.modType == 2) {
            nightItem.setTitle(this.getResources().getString(R.string.ecarcassZeruia));
        }
        return true;
    }

    /**
     * Detaches the grid adapter and its cursor, closes the three dialogs and cancels the pending
     * scroll, so none of them outlives the activity. The app is also marked inactive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.appUtils.setActive(this, false);
        this.extraData = null;
        if (this.bookGrid != null) {
            this.bookGrid.setAdapter(null);
        }
        if (this.bookAdapter != null) {
            // swapCursor(null) detaches the cursor from the adapter but does not close it.
            this.bookAdapter.swapCursor(null);
        }
        if (this.clickListener != null) {
            this.clickListener = null;
        }
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog.cancel();
        }
        if (this.promoDialog != null) {
            this.promoDialog.dismiss();
            this.promoDialog.cancel();
        }
        if (this.toolDialog != null) {
            this.toolDialog.dismiss();
            this.toolDialog.cancel();
        }
        if (this.bookGrid != null && this.scrollRunnable != null) {
            this.bookGrid.removeCallbacks(this.scrollRunnable);
        }
        // Clears ExtraData in "BiblePreferences".
        this.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    /**
     * Every branch logs an analytics event when analytics is present. Branches that set intent
     * fall through to the single startActivity at the end. The others return true on their own, as
     * does any unknown item id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Intent intent;
        if (itemId == R.id.menu_fav) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_notes) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_high) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, AnotherSake.class);
        } else if (itemId == R.id.menu_daily) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Chapter menu", "Click", "Daily");
            }
            // A non-empty list must hold entries up to index 7, and entries 0, 2, 5 and 7 must
            // parse as ints; index 6 is not read. Here the verse number is passed on as a string.
            ArrayList<String> dailyVerse = this.appUtils.getDailyVerse(this.appContext);
            if (dailyVerse.size() > 0) {
                int chapterQuantity = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                String verseNumber = dailyVerse.get(4);
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                int background = Integer.parseInt(dailyVerse.get(7));
                this.appUtils.openDailyVerse(this.appContext, "Main", chapterQuantity, verseText, bookName, verseNumber, chapterNumber, bookId, background);
                return true;
            }
            // With an empty daily list, the item falls back to opening KnoweSpeak tagged "Random",
            // the same as the random item.
            intent = new Intent(this, KnoweSpeak.class);
            intent.putExtra("wunequaPsalms", "Random");
        } else if (itemId == R.id.menu_random) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(this, KnoweSpeak.class);
            intent.putExtra("wunequaPsalms", "Random");
        } else if (itemId == R.id.menu_night) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Night");
            }
            // A modType of 1 becomes 2 with MODE_NIGHT_YES. Any other value, including 2, becomes
            // 1 with MODE_NIGHT_NO.
            if (this.modType != 2 && this.modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                this.modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.modType = 1;
            }
            // The value is saved before recreate, so onCreate in the new instance reads it back
            // and applies it again.
            this.prefs.edit().putInt("modType", this.modType).apply();
            if (this.activity != null && !this.activity.isFinishing()) {
                this.activity.recreate();
            }
            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Rate Us");
            }
            this.appUtils.rateApp(this.appContext);
            return true;
        } else if (itemId == R.id.menu_more) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getResources().getString(R.string.dbabyloVessels)));
        } else if (itemId == R.id.menu_feedback) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Feedback");
            }
            // Sends an email-type message with the address and subject taken from resources,
            // wrapped in a chooser. The subject ends with ": " followed by the package name.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.fkygHagar)});
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.yfriendCleanse) + ": " + this.getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, this.getResources().getString(R.string.elambStave));
        } else if (itemId == R.id.menu_share) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Share app");
            }
            // Shares a plain-text message from a string resource, followed by a store link built
            // from this package name, wrapped in a chooser.
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.wmjczqLoose));
            intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.pprayestMentio) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, this.getResources().getString(R.string.vhdvcwTelleth));
        } else if (itemId == R.id.menu_settings) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_ads) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Remove ads");
            }
            // If either of the two string resources is empty, the item does nothing and the
            // purchase screen is not opened.
            if (this.getResources().getString(R.string.babidethChinner).equals("") || this.getResources().getString(R.string.irqetsInstr).equals("")) {
                return true;
            }
            intent = new Intent(this, PurchaseActivity.class);
        } else if (itemId == R.id.menu_store) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Store");
            }
            this.appUtils.openFeature(this.appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (this.analytics != null) {
                this.analytics.trackEvent(this.appContext, "Home menu", "Click", "Video");
            }
            this.appUtils.openFeature(this.appContext, "vid");
            return true;
        } else {
            return true;
        }
        this.startActivity(intent);
        return true;
    }

    /**
     * Cancels the pending scroll so it does not run on a paused grid. Nothing posts it again on
     * resume, because selectTab runs only in onCreate and on tab clicks.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.bookGrid != null && this.scrollRunnable != null) {
            this.bookGrid.removeCallbacks(this.scrollRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handing the result to EasyPermissions is what triggers onPermissionsDenied and onPermissionsGranted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish does not return early, so the font scale and the redirect below still run during
        // this call.
        if (this.appUtils.shouldFinish(this)) {
            this.finish();
        }
        // Font scale is built as "1.<fontSize>"
        String fontScale = "1." + this.fontSize + "f";
        // Worked example: fontSize 5 gives "1.5f" and a scale of 1.5, since Float.parseFloat
        // accepts the f suffix. 25 gives 1.25, and 10 gives 1.1. The digits are read as a decimal
        // fraction, not as a percentage.
        this.appUtils.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fontScale));
        Intent intent = null;
        // extraData is loaded only in onCreate, so a recognised value launches its screen once,
        // after which both the field and the stored "ExtraData" are cleared. An unrecognised value
        // leaves intent null, so nothing is cleared and the same check repeats on every resume.
        if (this.extraData != null && !this.extraData.equals("")) {
            switch (this.extraData) {
                case "Random": {
                    intent = new Intent(this.appContext, KnoweSpeak.class);
                    break;
                }
                case "Remember": {
                    intent = new Intent(this.appContext, AmongPhysician.class);
                    ArrayList<String> rememberVerse = this.appUtils.getStringList(this.appContext, "rememberVerse");
                    // With an empty list, AmongPhysician is still opened, just without extras. A
                    // non-empty list needs entries 0 through 5, with 0, 2, 4 and 5 parsing as
                    // ints.
                    if (rememberVerse.size() <= 0) break;
                    int chapterQuantity = Integer.parseInt(rememberVerse.get(0));
                    int book = Integer.parseInt(rememberVerse.get(2));
                    String bookName = rememberVerse.get(3);
                    int chapter = Integer.parseInt(rememberVerse.get(5));
                    int verse = Integer.parseInt(rememberVerse.get(4));
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", chapterQuantity);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Daily", 0);
                    intent.putExtra("wunequaPsalms", "Remember");
                    break;
                }
                case "Daily": {
                    intent = new Intent(this.appContext, KnoweSpeak.class);
                    // Reads the same list layout as the menu's daily item, but here the verse
                    // number is parsed as an int for "v_number". An empty list still opens
                    // KnoweSpeak, without extras.
                    ArrayList<String> dailyVerse = this.appUtils.getDailyVerse(this.appContext);
                    if (dailyVerse.size() <= 0) break;
                    int chapterQuantity = Integer.parseInt(dailyVerse.get(0));
                    String verseText = dailyVerse.get(1);
                    int bookId = Integer.parseInt(dailyVerse.get(2));
                    String bookName = dailyVerse.get(3);
                    int verseNumber = Integer.parseInt(dailyVerse.get(4));
                    int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                    int background = Integer.parseInt(dailyVerse.get(7));
                    intent.putExtra("ChapQuant", chapterQuantity);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", background);
                    intent.putExtra("wunequaPsalms", "Daily");
                    break;
                }
                case "Notes": {
                    intent = new Intent(this.appContext, NotesActivity.class);
                    break;
                }
                case "Favorites": {
                    intent = new Intent(this.appContext, FavoritesActivity.class);
                    break;
                }
                case "Settings": {
                    intent = new Intent(this.appContext, SettingsActivity.class);
                    break;
                }
                default: {
                    break;
                }
            }
            // Clearing happens before the launch, so a second onResume does not open the same
            // screen again.
            if (intent != null) {
                this.extraData = null;
                this.prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
    }

    /**
     * Runs the same shouldFinish check as onResume, earlier in the lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.appUtils.shouldFinish(this)) {
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Highlights the chosen tab with a background drawable and a colour, resets the other two to
     * no background and white text, sets currentUri, then schedules the scroll. Any key other than
     * "psuccotDznws" or "wmurmureFirstb", including the stored default "tfringWzcq", takes the
     * default branch.
     */
    public void selectTab(String tab, GridView gridView) {
        int position;
        switch (tab) {
            case "psuccotDznws": {
                this.secondTab.setBackgroundResource(R.drawable.people_otherw);
                this.thirdTab.setBackgroundResource(0);
                this.firstTab.setBackgroundResource(0);
                this.firstTab.setTextColor(Color.WHITE);
                this.thirdTab.setTextColor(Color.WHITE);
                this.secondTab.setTextColor(this.getResources().getColor(R.color.xdroveRtnd));
                this.currentUri = TogetherTemple.booksOldUri;
                position = this.lastBook;
                // In this tab lastBook is used as the position as it is. A lastBook above
                // lastOldTestamentBook is not in this list, so the scroll goes to 0.
                if (position > lastOldTestamentBook) {
                    this.scrollGridDelayed(gridView, 0);
                    return;
                }
                break;
            }
            case "wmurmureFirstb": {
                this.thirdTab.setBackgroundResource(R.drawable.people_otherw);
                this.firstTab.setBackgroundResource(0);
                this.secondTab.setBackgroundResource(0);
                this.firstTab.setTextColor(Color.WHITE);
                this.thirdTab.setTextColor(this.getResources().getColor(R.color.xdroveRtnd));
                this.secondTab.setTextColor(Color.WHITE);
                this.currentUri = TogetherTemple.booksNewUri;
                // This tab's positions are offset by lastOldTestamentBook. With lastOldTestamentBook 10
                // and lastBook 14 the position is 4. A lastBook below lastOldTestamentBook scrolls to 0.
                if (this.lastBook < lastOldTestamentBook) {
                    this.scrollGridDelayed(gridView, 0);
                    return;
                }
                position = this.lastBook - lastOldTestamentBook;
                break;
            }
            default: {
                this.firstTab.setBackgroundResource(R.drawable.people_otherw);
                this.thirdTab.setBackgroundResource(0);
                this.secondTab.setBackgroundResource(0);
                this.firstTab.setTextColor(this.getResources().getColor(R.color.xdroveRtnd));
                this.thirdTab.setTextColor(Color.WHITE);
                this.secondTab.setTextColor(Color.WHITE);
                this.currentUri = TogetherTemple.booksUri;
                // In the full list the row id is used directly as the position, so lastBook 14
                // selects item 13 and scrolls item 12 to the top.
                position = this.lastBook;
                break;
            }
        }
        this.scrollGridDelayed(gridView, position);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A null or closed cursor is ignored, and the grid keeps its previous rows. swapCursor leaves
     * the replaced cursor open, because a loader owns the cursors it delivers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            this.bookAdapter.swapCursor(cursor);
        }
    }

    /**
     * Detaches the adapter's cursor and closes it if one was set.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.bookAdapter != null) {
            Cursor oldCursor = this.bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
