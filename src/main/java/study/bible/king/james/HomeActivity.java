/*
 * Presents the books in a grid backed by a content-provider cursor and opens the chapters screen
 * for the book the user picks. Three tabs (all, old, new) each map to a TogetherTemple URI.
 * selectTab stores the chosen URI in tabUri, and restarting loader 112 makes onCreateLoader build
 * a CursorLoader for it; onLoadFinished then swaps the result into the adapter. The last tab and
 * last book are kept in preferences, so the grid reopens on the same tab scrolled near that book.
 * Lifecycle callbacks also apply the saved day/night mode, run launch-only tasks when started from
 * the splash or intro screen, schedule a delayed ad load, and forward to a screen named by a
 * stored ExtraData value.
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
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.core.view.MenuCompat;

/**
 * Shows the books list and allows the user to select a specific book. Takes into account which theme (day or night) was selected and applies it on initial execution, also allows to change the theme to "day"/"night" mode.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Number of the last book listed under the old-books tab, parsed from a string resource in
   * onCreate. It is static, so all instances share it, and selectTab uses it as the boundary that
   * splits book numbers between the old and new tabs.
   */
  public static int lastOldTestamentBook;
  /**
   * Bound pairwise, in order, to the views in mToFields: _id fills lNumber and nombre fills
   * libro_name.
   */
  private final String[] mFromColumns = { "_id", "nombre" };
  private final int[] mToFields = { R.id.lNumber, R.id.libro_name };
  /**
   * Number of the book opened last, read from the lastBook preference and updated on each grid
   * click; selectTab scrolls to it.
   */
  int lastBook;
  /**
   * Count of launches from the splash or intro screen, persisted as numRun; selected values
   * trigger a promo in onCreate.
   */
  int runCount;
  /**
   * Saved modType value, passed straight to AppCompatDelegate.setDefaultNightMode, where 1 means
   * MODE_NIGHT_NO and 2 means MODE_NIGHT_YES; the menu toggle only ever writes 1 or 2.
   */
  int displayMode;
  /**
   * Zero until the daily verse alarm has been scheduled; isAlarm is then stored as 1, so the alarm
   * is scheduled only once.
   */
  int alarmSet;
  /**
   * Read from exits, with the exit_inter resource as the default; when positive, confirming exit
   * may show an ad instead of finishing.
   */
  int exitCount;
  private TextView allBooksTab;
  private TextView oldBooksTab;
  private TextView newBooksTab;
  private GridView booksGrid;
  private BookCursorAdapter booksAdapter;
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  /**
   * Name of the launching screen from the Ref extra, falling back to "nulo" so the equals checks
   * in onCreate never see null.
   */
  private String referrer = "nulo";
  private TextView selectedNumberView;
  private TextView selectedNameView;
  /**
   * Content URI of the shown tab. Only selectTab sets it; onCreateLoader queries it, and
   * clickNavigationArrow compares it by reference.
   */
  private Uri tabUri;
  private final Analytics tracker = Analytics.INSTANCE;
  private final AppUtils appController = AppUtils.INSTANCE;
  private final WeakHandler handler = new WeakHandler(this);
  private Context context;
  /**
   * Screen name read from ExtraData in onCreate. onResume opens the matching activity, then clears
   * both this field and the preference so the redirect happens once.
   */
  private String extraData;
  /**
   * When true, confirming exit skips the exit ad.
   */
  private boolean purchased;
  /**
   * Null until the delayed runnable has loaded an ad; onResume uses null to decide whether to post
   * the load again.
   */
  private AdManager adManager;
  private Runnable runnable;
  private AppCompatActivity actv;
  private TextView toolbarTitle;

  /**
   * Select the passed tab and change bottom border tab for visual representation.
   *
   * @param _whichTab the string "allBooks", "oldBooks" or "newBooks".
   */
  public void selectTab(String _whichTab) {
    // Each case highlights one tab, resets the other two, sets tabUri and scrolls to the last
    // book's position within that tab's list. It does not reload data itself: the tab listeners
    // restart loader 112 afterwards. An unknown string matches no case and leaves tabUri
    // unchanged.
    switch (_whichTab) {
      case "allBooks":
        allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
        newBooksTab.setBackgroundResource(0);
        oldBooksTab.setBackgroundResource(0);
        allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
        newBooksTab.setTextColor(Color.WHITE);
        oldBooksTab.setTextColor(Color.WHITE);
        tabUri = TogetherTemple.booksUri;

        scrollGridTo(booksGrid, lastBook);
        break;
      case "oldBooks":
        oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
        newBooksTab.setBackgroundResource(0);
        allBooksTab.setBackgroundResource(0);
        allBooksTab.setTextColor(Color.WHITE);
        newBooksTab.setTextColor(Color.WHITE);
        oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
        tabUri = TogetherTemple.booksOldUri;
        // Old books keep their overall numbering, so a book number up to the boundary is also its
        // position in this tab. A later book scrolls to the top instead.
        if (lastBook <= lastOldTestamentBook) {
          scrollGridTo(booksGrid, lastBook);
        } else {
          scrollGridTo(booksGrid, 0);
        }
        break;
      case "newBooks":
        newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
        allBooksTab.setBackgroundResource(0);
        oldBooksTab.setBackgroundResource(0);
        allBooksTab.setTextColor(Color.WHITE);
        oldBooksTab.setTextColor(Color.WHITE);
        newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
        tabUri = TogetherTemple.booksNewUri;
        // New books continue the numbering past the boundary, so subtracting it gives the position
        // in this tab. For example, with a boundary of 39, book 40 gives 1, which scrollGridTo
        // turns into index 0. Earlier books scroll to the top.
        if (lastBook >= lastOldTestamentBook) {
          int selNew = lastBook - lastOldTestamentBook;
          scrollGridTo(booksGrid, selNew);
        } else {
          scrollGridTo(booksGrid, 0);
        }
        break;
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor _dataCursor) {
    // Swap the new cursor in unless it is already closed
    if (!_dataCursor.isClosed()) {
      booksAdapter.swapCursor(_dataCursor);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the adapter's reference to the old cursor, because after a reset the loader's data is
    // no longer available.
    booksAdapter.swapCursor(null);
  }

  /**
   * Moves to the neighbouring tab in the cyclic order all, old, new by simulating a click on it,
   * so that tab's own listener saves lastTab, calls selectTab and restarts the loader. "prev" from
   * all wraps to new, and "next" from new wraps to all. Any other string, or a tabUri that matches
   * none of the three URIs, does nothing.
   */
  public void clickNavigationArrow(String _whichArrow) {
    View tab;
    switch (_whichArrow) {
      case "prev":
        // tabUri is compared by reference, which works only because selectTab assigns the very
        // TogetherTemple fields checked here.
        if (tabUri == TogetherTemple.booksUri) {
          tab = newBooksTab;
        } else if (tabUri == TogetherTemple.booksOldUri) {
          tab = allBooksTab;
        } else if (tabUri == TogetherTemple.booksNewUri) {
          tab = oldBooksTab;
        } else {
          return;
        }
        break;
      case "next":
        if (tabUri == TogetherTemple.booksUri) {
          tab = oldBooksTab;
        } else if (tabUri == TogetherTemple.booksOldUri) {
          tab = newBooksTab;
        } else if (tabUri == TogetherTemple.booksNewUri) {
          tab = allBooksTab;
        } else {
          return;
        }
        break;
      default:
        return;
    }
    tab.performClick();
  }

  /**
   * Scroll a GridView to the given position
   * @param grid The GridView to scroll
   * @param pos Integer position of view to scroll
   */
  public void scrollGridTo(GridView grid, int pos) {

    // The scroll waits 200 ms. pos is one-based, so the item at pos - 1 is selected and checked,
    // and pos 0 selects nothing. The smooth scroll targets index pos - 3, two items before the
    // selected one; e.g. pos 10 selects index 9 and brings index 7 to the top over 120 ms.
    grid.postDelayed(new Runnable() {
      public void run() {

        if (pos > 0) {
          grid.setSelection(pos - 1);
          grid.setItemChecked(pos - 1, true);
        }
        grid.smoothScrollToPositionFromTop(pos - 3, 0, 120);
      }
    }, 200);
  }

  @Override
  public void onBackPressed() {
    // Back does not finish the screen directly. It shows a confirmation dialog whose three buttons
    // exit, open the more-apps page and exit, or just close the dialog.
    final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Allow dismissing the dialog with the back key
    dialog.setCancelable(true);

    LayoutInflater inflater = LayoutInflater.from(this);
    LinearLayout exitLayout = (LinearLayout) inflater.inflate(R.layout.consume_unclean, null);
    Button yes = exitLayout.findViewById(R.id.yes);
    Button more = exitLayout.findViewById(R.id.more);
    Button no = exitLayout.findViewById(R.id.no);

    dialog.setContentView(exitLayout);
    dialog.show();

    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // An exit ad is shown only when exitCount is positive, the device is online, nothing was
        // purchased and the application's count is above one; in that case the screen is not
        // finished here. Otherwise the app is marked inactive and finishAffinity closes this
        // activity and those below it in the task that share its affinity.
        if (exitCount > 0 && appController.isOnline(context) && !purchased && ((BibleApplication) getApplication()).getCount() > 1) {
          appController.showExitAd(exitCount, context);
        } else {
          appController.setActive(getApplicationContext(), false);
          finishAffinity();
        }
      }
    });

    more.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (tracker != null) {
          tracker.trackEvent(context, "Exit menu", "Button", "More");
        }
        // The external view starts before finishAffinity runs, so the more-apps page opens as the
        // app closes.
        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
        moreAppsIntent.setData(Uri.parse(getString(R.string.exit_url)));
        startActivity(moreAppsIntent);
        appController.setActive(getApplicationContext(), false);
        finishAffinity();
      }
    });

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

  }

  //====================================================================================================
  // Lifecycle Events
  //====================================================================================================

  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.other_land);

    // context and actv both alias this activity for use inside the anonymous listeners and the
    // loader calls.
    context = this;
    actv = this;
    appController.setupWindow(this, this.getWindow());

    allBooksTab = findViewById(R.id.allBooks);
    oldBooksTab = findViewById(R.id.oldBooks);
    newBooksTab = findViewById(R.id.newBooks);

    // Parsed with Integer.parseInt, so the resource must hold a plain integer or onCreate throws
    // NumberFormatException.
    lastOldTestamentBook = Integer.parseInt(context.getString(R.string.last_nt_book));

    LinearLayout tabBar = findViewById(R.id.topMenu);
    // A boundary below 30 hides the whole tab bar, leaving the grid on whichever tab is stored.
    if (lastOldTestamentBook < 30) {
      tabBar.setVisibility(View.GONE);
    }

    // Two preference stores are used. The default store holds settings values such as verTime and
    // the permission flags; prefs holds app state such as lastBook, lastTab, numRun and modType.
    SharedPreferences mi_pre = PreferenceManager.getDefaultSharedPreferences(this);
    prefs = appController.getPreferences(context);

    prefs.getInt("fontSize", 0);
    lastBook = prefs.getInt("lastBook", 0);
    String lastTab = prefs.getString("lastTab", "allBooks");
    runCount = prefs.getInt("numRun", 0);
    alarmSet = prefs.getInt("isAlarm", 0);
    // modType defaults to 1, which AppCompatDelegate treats as MODE_NIGHT_NO.
    displayMode = prefs.getInt("modType", 1);

    String defaultVerseTime;
    defaultVerseTime = appController.getDefaultVerseTime();
    String verseTime = mi_pre.getString("verTime", defaultVerseTime);

    exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
    purchased = prefs.getBoolean("isPurchased", false);

    extraData = prefs.getString("ExtraData", "");

    // Current permission grants are mirrored into the default preferences on each creation. The
    // overlay check exists only from Android M, so on older versions the flag stays false.
    boolean isAccessLP = EasyPermissions.hasPermissions(actv.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    boolean isPhoneStateAccess = EasyPermissions.hasPermissions(actv.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
    boolean canDrawOverlays = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M Or Over
      canDrawOverlays = Settings.canDrawOverlays(this);
    }
    mi_pre.edit().putBoolean("pref_perm_location", isAccessLP).apply();
    mi_pre.edit().putBoolean("pref_perm_state", isPhoneStateAccess).apply();
    mi_pre.edit().putBoolean("pref_perm_overlay", canDrawOverlays).apply();
    // readAgain is false, so the pref XML defaults are applied only the first time and do not
    // overwrite values the user has set.
    PreferenceManager.setDefaultValues(this, R.xml.pref, false);

    // A single editor is shared by the tab and grid listeners, and each put is followed by apply.
    prefsEditor = prefs.edit();

    // Applies the saved mode on each creation, including the one triggered by recreate after the
    // menu toggle.
    AppCompatDelegate.setDefaultNightMode(displayMode);

    Bundle extras = getIntent().getExtras();
    if (extras != null && !extras.isEmpty()) {
      referrer = extras.getString("Ref");
    }
    // getString returns null when Ref is absent, so both null and empty fall back to "nulo".
    if (referrer == null || referrer.isEmpty()) {
      referrer = "nulo";
    }

    if (tracker != null) {
      tracker.trackScreen(this, "Home");
    }

    // Launch-only work (counting the run, scheduling the alarm once, and showing the promo on
    // selected counts) happens only when Ref names the splash or intro screen.
    if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {
      appController.trackLaunch(context, tracker, "tool");
      runCount++;
      prefs.edit().putInt("numRun", runCount).apply();

      if (alarmSet == 0) {
        if (getResources().getString(R.string.notification).equals("1")) {
          // verTime is split on the colon into hour and minute. Rejoining the parsed integers
          // drops leading zeros, so "07:05" becomes "7:5". A value without a colon throws
          // ArrayIndexOutOfBoundsException.
          String[] t = verseTime.split(":");
          int min = Integer.parseInt(t[1]);
          int hour = Integer.parseInt(t[0]);
          verseTime = hour + ":" + min;
          appController.scheduleAlarm(1, verseTime, context, "day", "ZechariahKingdoms", 1, "verTime");

          prefs.edit().putInt("isAlarm", 1).apply();
        }
      }

      // The promo is tied to specific run counts that grow further apart; counts beyond 38 never
      // show it from here.
      if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) {
        if (appController.isOnline(context) && referrer != null) {
          if (tracker != null) {
            appController.showPromo(tracker, context, this);
          }
        }
      }
    }

    // When an action bar exists, its title is replaced by a custom view whose toolbar_title text
    // doubles as a promo button.
    final ActionBar bar = getSupportActionBar();
    if (bar != null) {

      LayoutInflater inflater = LayoutInflater.from(this);
      View customNav = inflater.inflate(R.layout.temples_staves, null);

      toolbarTitle = customNav.findViewById(R.id.toolbar_title);

      bar.setDisplayShowTitleEnabled(false);
      bar.setCustomView(customNav);

      bar.setDisplayShowCustomEnabled(true);
      bar.setElevation(0.0f);
      toolbarTitle.setText(getResources().getString(R.string.title));
    }

    booksGrid = findViewById(R.id.librosList);
    booksGrid.setTextFilterEnabled(true);

    // Restores the saved tab, defaulting to allBooks, so tabUri is set before the loader starts.
    selectTab(lastTab);

    // Id 112 is the same id each tab listener reloads with. onCreateLoader builds its query from
    // tabUri, so selectTab above must have set it first.
    LoaderManager.getInstance(this).initLoader(112, null, this);
    // The adapter starts with a null cursor, and the cursor arrives later through onLoadFinished.
    // getView lets the base adapter bind both columns first, then rewrites the book name through
    // formatText with the current translation.
    booksAdapter = new BookCursorAdapter(this, R.layout.hands_fathers, null, mFromColumns, mToFields, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView numeroL = v.findViewById(R.id.lNumber);
        TextView nombreL = v.findViewById(R.id.libro_name);
        String bookName = nombreL.getText().toString();
        nombreL.setText(appController.formatText(bookName, appController.getTranslation(context)));
        return v;
      }

    };
    booksGrid.setAdapter(booksAdapter);

    // Each tab listener follows the same order: start the transition, persist the tab, update
    // tabUri through selectTab, then restart loader 112 so onCreateLoader runs again with the new
    // URI.
    allBooksTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        appController.applyTransition(booksGrid, 1000);
        prefsEditor.putString("lastTab", "allBooks").apply();
        selectTab("allBooks");
        LoaderManager.getInstance(actv).restartLoader(112, null, HomeActivity.this);
      }
    });

    oldBooksTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        appController.applyTransition(booksGrid, 1000);
        prefsEditor.putString("lastTab", "oldBooks").apply();
        selectTab("oldBooks");
        LoaderManager.getInstance(actv).restartLoader(112, null, HomeActivity.this);
      }
    });

    newBooksTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        appController.applyTransition(booksGrid, 1000);
        prefsEditor.putString("lastTab", "newBooks").apply();
        selectTab("newBooks");
        LoaderManager.getInstance(actv).restartLoader(112, null, HomeActivity.this);
      }
    });

    booksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int pos, long rowid) {
        // The book number comes from the displayed lNumber text rather than rowid, so that text
        // must parse as an integer. It is saved as lastBook before ChaptersActivity opens, so
        // later tab selections scroll to it.
        selectedNumberView = v.findViewById(R.id.lNumber);
        String arrayStringNumber = selectedNumberView.getText().toString();
        int selectedNumber = Integer.parseInt(arrayStringNumber);

        selectedNameView = v.findViewById(R.id.libro_name);
        String libro = selectedNameView.getText().toString();

        prefsEditor.putInt("lastBook", selectedNumber);
        prefsEditor.apply();
        lastBook = selectedNumber;

        v.setSelected(true);

        Intent i = new Intent(HomeActivity.this, ChaptersActivity.class);
        i.putExtra("Book", selectedNumber);
        i.putExtra("BookName", libro);
        startActivity(i);
      }
    });

    toolbarTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the title logs an event and shows the promo, but only while the tracker is
        // present.
        if (tracker != null) {
          tracker.trackEvent(context, "Home title", "Click", "Play");
          appController.showPromo(tracker, context, HomeActivity.this);
        }
      }
    });

    // Swiping right moves to the next tab and swiping left to the previous one, both through
    // simulated tab clicks.
    booksGrid.setOnTouchListener(new SwipeTouchListener(HomeActivity.this) {
      @Override
      public void onSwipeRight() {
        clickNavigationArrow("next");
      }

      @Override
      public void onSwipeLeft() {
        clickNavigationArrow("prev");
      }
    });

    runnable = new Runnable() {

      public void run() {
        // Storing the returned AdManager makes it non-null, which stops onResume from posting this
        // load again.
        adManager = appController.loadAd(context);
      }
    };
    // The ad loads 7 seconds after creation. onPause and onDestroy remove the pending callback, so
    // it does not run on a paused or destroyed screen, and onResume posts it again until it has run.
    handler.postDelayed(runnable, 7000);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Store and video items are hidden unless their feature flags are enabled. The night item is
    // retitled with the day label only when displayMode is 2, so in night mode it offers the
    // switch back to day.
    MenuCompat.setGroupDividerEnabled(menu, true);
    getMenuInflater().inflate(R.menu.sevenfold_shealtiel, menu);

    MenuItem nightdayMI = menu.findItem(R.id.menu_night);
    MenuItem notesMI = menu.findItem(R.id.notes);

    MenuItem shopMI = menu.findItem(R.id.menu_store);
    MenuItem videoMI = menu.findItem(R.id.menu_video);

    if (!appController.isFeatureEnabled(context, "str")) {
      shopMI.setVisible(false);
    }

    if (!appController.isFeatureEnabled(context, "vid")) {
      videoMI.setVisible(false);
    }

    if (displayMode == 2) {
      nightdayMI.setTitle(getResources().getString(R.string.menu_day));
    }

    return true;
  }

  @Override
  public void onDestroy() {
    // Marks the app inactive, releases the ad, cancels any pending ad load, and clears ExtraData
    // in the BiblePreferences store.
    super.onDestroy();
    appController.setActive(this, false);
    extraData = null;
    if (adManager != null) {
      adManager.ad = null;
    }
    handler.removeCallbacks(runnable);
    SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    prefs.edit().putString("ExtraData", "").apply();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent i;
    // Every branch returns true, including unknown ids, so no item is passed on to the superclass
    // handling.
    switch (item.getItemId()) {
      case R.id.menu_night:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Night");
        }
        if (displayMode != 1) {
          // Night (or any other mode) -> Day
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

          displayMode = 1;
        } else {
          // Day -> Night
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

          displayMode = 2;
        }
        // The mode is persisted before recreate because the new instance's onCreate reads modType
        // and applies it again.
        prefs.edit().putInt("modType", displayMode).apply();
        recreate();
        return true;
      case R.id.menu_rateus:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Rate Us");
        }
        appController.rateApp(context);
        return true;
      case R.id.menu_share:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Share app");
        }
        i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
        // The share text ends with a store address built from this app's package name.
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, getResources().getString(R.string.menu_share)));
        return true;
      case R.id.menu_feedback:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Feedback");
        }
        i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.email) });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + this.getPackageName());
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, getResources().getString(R.string.feedback_client)));
        return true;
      case R.id.menu_high:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Marked");
        }
        i = new Intent(HomeActivity.this, AnotherSake.class);
        startActivity(i);
        return true;
      case R.id.menu_notes:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Notes");
        }
        i = new Intent(HomeActivity.this, NotesActivity.class);
        startActivity(i);
        return true;
      case R.id.menu_fav:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Favorites");
        }
        i = new Intent(HomeActivity.this, FavoritesActivity.class);
        startActivity(i);
        return true;
      case R.id.menu_ads:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Remove ads");
        }
        // If either billing resource is blank, the item does nothing; the purchase screen opens
        // only when both are set.
        if (getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals("")) {
          return true;
        }
        i = new Intent(HomeActivity.this, PurchaseActivity.class);
        startActivity(i);
        return true;
      case R.id.menu_more:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "More apps");
        }
        Intent b = new Intent(Intent.ACTION_VIEW);
        b.setData(Uri.parse(getResources().getString(R.string.exit_url)));
        startActivity(b);
        return true;
      case R.id.menu_settings:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Settings");
        }
        i = new Intent(HomeActivity.this, SettingsActivity.class);
        startActivity(i);
        return true;
      case R.id.menu_store:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Store");
        }
        appController.openFeature(context, "str");
        return true;
      case R.id.menu_video:
        if (tracker != null) {
          tracker.trackEvent(context, "Home menu", "Click", "Video");
        }
        appController.openFeature(context, "vid");
        return true;
      default:
        return true;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacks(runnable);
  }

  @Override
  public void onResume() {
    super.onResume();
    // finish does not return early, so the rest of onResume still runs in this call.
    if (appController.shouldFinish(this)) {
      finish();
    }
    // Removing the callback before posting keeps at most one ad load pending, however many times
    // onResume runs.
    handler.removeCallbacks(runnable);
    if (adManager == null) {
      handler.postDelayed(runnable, 7000);
    }

    // Each recognised ExtraData name maps to one activity. Unknown names leave intent null, so
    // nothing opens and the value is kept for the next resume.
    if (extraData != null && !extraData.equals("")) {
      Intent intent = null;
      switch (extraData) {
        case "Favorites":
          intent = new Intent(context, FavoritesActivity.class);
          break;
        case "Notes":
          intent = new Intent(context, NotesActivity.class);
          break;
        case "Random":
          intent = new Intent(context, VerseImageActivity.class);
          break;
        case "Daily":
          intent = new Intent(context, VerseImageActivity.class);
          ArrayList<String> daily = appController.getDailyVerse(context);
          // The daily entry is read by fixed index and needs at least eight items. An empty list
          // still opens VerseImageActivity, but without extras.
          if (daily.size() > 0) {
            // The fields are read by position: 0 chapter count, 1 verse text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number, 7 background image. The numeric ones are
            // stored as strings and parsed here.
            int chapterCount = Integer.parseInt(daily.get(0));
            String verseText = daily.get(1);
            int bookId = Integer.parseInt(daily.get(2));
            String bookName = daily.get(3);
            int verseNumber = Integer.parseInt(daily.get(4));
            int chapterNumber = Integer.parseInt(daily.get(5));
            Integer.parseInt(daily.get(6));
            int backgroundImage = Integer.parseInt(daily.get(7));

            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", verseNumber);
            intent.putExtra("c_number", chapterNumber);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", backgroundImage);
            intent.putExtra("from", "daily");
          }
          break;
        case "Settings":
          intent = new Intent(context, SettingsActivity.class);
          break;
      }
      // The redirect is cleared before the activity starts, so coming back to this screen does not
      // open it again.
      if (intent != null) {
        extraData = null;
        prefs.edit().putString("ExtraData", "").apply();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Same check as in onResume, so the screen can close as early as onStart.
    if (appController.shouldFinish(this)) {
      finish();
    }
  }

  /**
   * Ignores id and args; the query depends only on the value of tabUri when the loader is created.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    // Returns a new cursor loader for the selected tab
    return new CursorLoader(
      actv,     // Parent activity context
      tabUri,   // Content URI of the selected tab
      null,     // Projection: all columns
      null,     // No selection clause
      null,     // No selection arguments
      null      // Default sort order
    );

  }

  /**
   * Posts and cancels the delayed ad load. The no-argument Handler constructor binds it to the
   * looper of the thread that creates the activity.
   */
  private static class WeakHandler extends Handler {
    public WeakHandler(HomeActivity activity) {
      new WeakReference<>(activity);
    }
  }
}
