/*
 * Shows one verse over a background image and lets the user share it as a picture or, in random
 * mode, draw another verse. The verse comes from the launching intent's extras, from saved state,
 * or from a random row in the database. A task posted to the ad container measures its height and
 * picks both the native ad layouts and the title text size from it. Ad loading is a chain:
 * loadFacebookNativeAd, loadAdmobNativeAd and loadBannerAd hand off to one another when a source
 * is disabled or fails, most hand-offs add to the shared attempt counter, and past maxAttempts the
 * chain ends in loadWebBanner. onSaveInstanceState writes the verse fields under the keys onCreate
 * reads, and the lifecycle methods pause, resume and release the ad views and the database.
 */
package study.bible.king.james.azbsqjashc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import study.bible.king.james.AppUtils;
import study.bible.king.james.BaseActivity;
import study.bible.king.james.BibleApplication;
import study.bible.king.james.BibleDatabase;
import study.bible.king.james.EliakiSamar;
import study.bible.king.james.R;
import study.bible.king.james.VerseTitleTextView;

/**
 * Implements EasyPermissions.PermissionCallbacks so that permission results forwarded from
 * onRequestPermissionsResult come back as onPermissionsGranted or onPermissionsDenied with request
 * codes 12 to 15.
 */
public class KnoweSpeak extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * attempt starts at 1 and only grows. Each loader ends the chain once it exceeds maxAttempts,
     * so six counted failures move ads to the web banner. textSize holds the base title size: 15
     * at first, then whatever the posted height task picks.
     */
    private int chapterCount, bookId, verseNumber, chapterNumber, fontSize, backgroundId, textSize, attempt = 1;
    private RelativeLayout rootLayout;
    /**
     * One verse as strings, in the index order onCreate reads: 0 verse number, 1 book id, 2
     * chapter number, 3 book name, 4 verse text.
     */
    private ArrayList<String> randomVerses;
    private WebView webView;
    /**
     * source is the "wunequaPsalms" extra. "Random" turns on random mode and "Daily" changes back
     * handling. shareName is built once in onCreate from the package name and the verse ids.
     */
    private String verseText, bookName, reference, shareName, source = null;
    /**
     * randomMode allows a new verse to be drawn on the refresh button. webLoadFailed is written by
     * the web banner's client. legacyLayout marks the pre-Lollipop layout and picks the refresh
     * icon drawable.
     */
    private boolean randomMode, webLoadFailed, legacyLayout;
    private VerseTitleTextView titleView;
    private TextView referenceView;

    // ad related
    private int nativeAdLayoutId, innerAdLayoutId;
    /**
     * Hosts the AdMob native view and the AdMob banner. Its measured height also drives the layout
     * and text size choice.
     */
    private LinearLayout adContainer;
    /**
     * Facebook native ad state. nativeAdContent is inflated from innerAdLayoutId into
     * nativeAdLayout, and the two media views are released in onDestroy.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdContent;
    private MediaView adMediaView, adCoverView;
    private NativeAdListener nativeAdListener;

    // admob related
    private NativeAdView nativeAdView;
    private AdView admobBanner;
    /**
     * The AdMob native ad being shown. It is kept so it can be destroyed when replaced or when the
     * activity is destroyed.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;

    /**
     * Last runnable posted to adContainer. loadBannerAd reassigns it, so onPause and onDestroy can
     * only remove the most recent post.
     */
    private Runnable refreshTask;
    private AppCompatActivity activity;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    /**
     * Opened in onCreate and closed at the end of onDestroy. Every getRandomVerse and
     * getChapterCount call needs it open.
     */
    private BibleDatabase database;

    /**
     * Limit on counted ad failures before the web banner takes over.
     */
    private final int maxAttempts = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes a few lines below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        database = new BibleDatabase(this);
        database.open();

        int layoutId;
        activity = this;
        // Lollipop and later get the main layout. Older versions get the alternate layout and the
        // flag that later swaps the refresh icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.comman_cocka;
        } else {
            legacyLayout = true;
            layoutId = R.layout.thirty_perve;
        }

        setContentView(layoutId);
        ActionBar actionBar = getSupportActionBar();
        appUtils.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.xykbncDesir);
        adContainer = findViewById(R.id.qgilgaAedfi);
        titleView = findViewById(R.id.mriderLeshem);
        referenceView = findViewById(R.id.msteadSeeing);
        TextView packageNameView = findViewById(R.id.utydenMourni);
        // All three views are blanked first. The title and reference are filled only when the
        // posted height task runs.
        titleView.setText("");
        referenceView.setText("");
        packageNameView.setText("");

        packageNameView.setText(context.getPackageName());

        nativeAdLayoutId = R.layout.david_iugwk;
        innerAdLayoutId = R.layout.meriba_neither;

        if (actionBar != null)
            actionBar.hide();

        if (tracker != null)
            tracker.trackScreen(this, "After");

        // A purchase or the "noBanner" preference turns off every ad source, and so does being
        // offline.
        boolean isPurchased = preferences.getBoolean("isPurchased", false);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        // The default font size comes from a string resource parsed as an int. onResume turns it
        // into a font scale.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.bjattirGround)));
        BibleApplication.actionCounter = 0;

        if (appUtils.isOnline(context) && !noBanner && !isPurchased) {
            // Types 0 and 1 both start with Facebook, and 0 first empties the container. 2 starts
            // with AdMob native, 3 with the web banner and 4 with the AdMob banner. Any other
            // value loads no ad.
            int type = appUtils.getAdType(context);
            switch (type) {
                case 0:
                    if (adContainer != null)
                        adContainer.removeAllViews();
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadBannerAd();
                    break;
            }
        }

        // A random verse is fetched on every path, even when the extras supply the verse. In
        // random mode the list feeds the fields below.
        randomVerses = database.getRandomVerse();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            source = bundle.getString("wunequaPsalms");
            // Sets the app-wide flag marking that the screen was opened from the daily entry
            // point. onBackPressed also checks "Daily" to run the daily back handling.
            if (source != null && source.equals("Daily"))
                BibleApplication.openedFromDaily = true;

            if (source != null && source.equals("Random")) {
                randomMode = true;

                // If the query returns an empty list, the verse fields keep their defaults: null
                // text and name, zero ids.
                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    backgroundId = appUtils.getRandomBackground(context);
                }
            } else {
                // For a passed-in verse, the refresh button gets a different image and label. Its
                // click still changes the background but, with randomMode false, leaves the verse
                // alone.
                ImageView shareImageView = findViewById(R.id.mcountedKmbiy);
                TextView shareTextView = findViewById(R.id.fabinoamDrink);

                shareImageView.setImageResource(legacyLayout ? R.drawable.ic_low_image : R.drawable.breadt_peace);
                shareTextView.setText(R.string.xexaltedKqynj);

                verseText = bundle.getString("v_text");
                bookName = bundle.getString("b_name");
                verseNumber = bundle.getInt("v_number");
                chapterNumber = bundle.getInt("c_number");
                bookId = bundle.getInt("b_id");
                chapterCount = bundle.getInt("ChapQuant");
                backgroundId = bundle.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("wunequaPsalms");
        } else {
            // With neither extras nor saved state, the screen falls back to random mode. The query
            // is repeated once if the first list came back empty.
            randomMode = true;
            if (randomVerses.size() == 0)
                randomVerses = database.getRandomVerse();

            verseText = randomVerses.get(4);
            bookName = randomVerses.get(3);
            verseNumber = Integer.parseInt(randomVerses.get(0));
            chapterNumber = Integer.parseInt(randomVerses.get(2));
            bookId = Integer.parseInt(randomVerses.get(1));
            backgroundId = appUtils.getRandomBackground(context);
            chapterCount = database.getChapterCount(bookId);
        }

        // The ids are joined with no separator between them. For example, book 1, chapter 2, verse
        // 3 gives the package name followed by "_123".
        shareName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(appUtils.getBackgroundDrawable(context, backgroundId));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.chroni_nations);
        rootLayout.startAnimation(anim);

        // The quotes are added here, so the first display of the title shows the verse in quotes.
        final String quotedVerseText = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        textSize = 15;

        // Posting defers the work until after layout, when adContainer has a measured height. The
        // height is converted to dp and matched against 50 dp bands. For example, 320 dp falls in
        // 300 to 350, which selects the "mercies" layout pair and a base size of 13. A container
        // measured at 0 falls in the first band.
        adContainer.post(refreshTask = new Runnable() {
            @Override
            public void run() {
                int height = appUtils.pxToDp(context, adContainer.getHeight());
                if (height <= 100) {
                    nativeAdLayoutId = R.layout.travail_taken;
                    innerAdLayoutId = R.layout.brethr_alway;
                    textSize = 7;
                } else if (height > 100 && height <= 150) {
                    nativeAdLayoutId = R.layout.david_iugwk;
                    innerAdLayoutId = R.layout.meriba_neither;
                    textSize = 8;
                } else if (height > 150 && height <= 200) {
                    nativeAdLayoutId = R.layout.david_iugwk;
                    innerAdLayoutId = R.layout.meriba_neither;
                    textSize = 9;
                } else if (height > 200 && height <= 250) {
                    nativeAdLayoutId = R.layout.sabbath_taketh;
                    innerAdLayoutId = R.layout.strai_secret;
                    textSize = 10;
                } else if (height > 250 && height <= 300) {
                    nativeAdLayoutId = R.layout.crucif_likewis;
                    innerAdLayoutId = R.layout.given_foreve;
                    textSize = 11;
                } else if (height > 300 && height <= 350) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 13;
                } else if (height > 350 && height <= 400) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 16;
                } else if (height > 400 && height <= 450) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 19;
                } else if (height > 450 && height <= 500) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 23;
                } else if (height > 500 && height <= 550) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 27;
                } else if (height > 550 && height <= 600) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 32;
                } else if (height > 600 && height <= 650) {
                    nativeAdLayoutId = R.layout.mercies_qrzhc;
                    innerAdLayoutId = R.layout.vapor_deceit;
                    textSize = 38;
                } else if (height > 650 && height <= 700) {
                    nativeAdLayoutId = R.layout.reconc_feared;
                    innerAdLayoutId = R.layout.righteo_proceed;
                    textSize = 42;
                } else if (height > 700 && height <= 750) {
                    nativeAdLayoutId = R.layout.reconc_feared;
                    innerAdLayoutId = R.layout.righteo_proceed;
                    textSize = 50;
                } else if (height > 750 && height <= 800) {
                    nativeAdLayoutId = R.layout.reconc_feared;
                    innerAdLayoutId = R.layout.righteo_proceed;
                    textSize = 62;
                } else {
                    nativeAdLayoutId = R.layout.reconc_feared;
                    innerAdLayoutId = R.layout.righteo_proceed;
                    textSize = 70;
                }

                // The base size and the quoted text both go to getFitTextSize, and its result
                // is applied in sp. The size is computed on the same quoted string that is
                // displayed below.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.getFitTextSize(textSize, quotedVerseText));
                // The title animates in with the same animation the background uses.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.chroni_nations);
                titleView.startAnimation(anim);
                titleView.setText(quotedVerseText);
                referenceView.setText(reference);
            }
        });

        // Tapping either the verse or the reference opens that verse through appUtils.openVerse,
        // using the current field values, so a verse drawn later in random mode is the one opened.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes up navigation through onBackPressed so the "Daily" back handling also runs.
        onBackPressed();
        return true;
    }

    /**
     * Handles clicks from the screen's buttons. Each action has two view ids, one per layout
     * variant. The four share targets pass saveToDevice true, while the permission callbacks pass
     * false.
     */
    public void dbeautOrdai(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.dyourseLaada:
            case R.id.vcimetZovp:
                shareVerseImage(rootLayout, true, "all");
                break;
            case R.id.itaberEntere:
            case R.id.gdrkufWring:
                shareVerseImage(rootLayout, true, "fb");
                break;
            case R.id.ianswerDeputy:
            case R.id.hebjiJhpq:
                shareVerseImage(rootLayout, true, "wp");
                break;
            case R.id.zshittahSuccoth:
            case R.id.phbodpImmort:
                shareVerseImage(rootLayout, true, "ig");
                break;
            case R.id.ujbutyAlarm:
            case R.id.oforbiddWanteth:
                startActivity(new Intent(this, EliakiSamar.class));
                break;
            case R.id.fabinoamDrink:
            case R.id.mcountedKmbiy:
                // Every tap picks a new random background. backgroundId is not updated, so saved
                // state keeps the background from onCreate.
                rootLayout.setBackground(appUtils.getBackgroundDrawable(context, appUtils.getRandomBackground(context)));

                Animation anim = AnimationUtils.loadAnimation(context, R.anim.chroni_nations);
                rootLayout.startAnimation(anim);

                // A new verse is drawn only in random mode. The title is set without the quotes
                // and the fitted size used on first display, so it keeps the size the posted task
                // applied.
                if (randomMode) {
                    randomVerses = database.getRandomVerse();

                    if (randomVerses.size() > 0) {
                        verseText = randomVerses.get(4);
                        bookName = randomVerses.get(3);
                        verseNumber = Integer.parseInt(randomVerses.get(0));
                        chapterNumber = Integer.parseInt(randomVerses.get(2));
                        bookId = Integer.parseInt(randomVerses.get(1));
                        chapterCount = database.getChapterCount(bookId);
                        // The reference is rebuilt so the shown text and the saved image's caption
                        // match the new verse.
                        reference = bookName + " " + chapterNumber + ":" + verseNumber;

                        referenceView.setText(reference);
                        titleView.setText(verseText);
                    }
                }
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the app name and share text. It can be narrowed to one
     * target package, then gets an image of the view attached when some activity can handle it.
     * "all" leaves the package unset.
     */
    private void shareVerseImage(View view, boolean saveToDevice, String type) {
        // Get the text that will be added with the image file
        String text = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The type is set before querying the package manager, so the query below looks for apps
        // that accept images.
        intent.setType("image/jpeg");

        try {
            switch (type) {
                // A target package is set only when the matching app is installed. Otherwise,
                // and for "all", the chooser lists every app that accepts the intent.
                case "wp":
                    if (appUtils.isWhatsAppInstalled(context)) {
                        // The screen event is tracked only when the target app is installed, that
                        // is, when a package is actually set.
                        if (tracker != null)
                            tracker.trackEvent(context, "After", "Share image", "Whatsapp");

                        intent.setPackage("com.whatsapp");
                    }
                    break;

                case "fb":
                    if (appUtils.isFacebookInstalled(context)) {
                        if (tracker != null)
                            tracker.trackEvent(context, "After", "Share image", "Facebook");

                        // The first installed package in this order wins. If isFacebookInstalled
                        // is true but none of the four names are installed, no package is set and
                        // the chooser lists every matching app.
                        if (appUtils.isPackageInstalled(context, "com.facebook.katana")) {
                            intent.setPackage("com.facebook.katana");
                        } else if (appUtils.isPackageInstalled(context, "com.facebook.orca")) {
                            intent.setPackage("com.facebook.orca");
                        } else if (appUtils.isPackageInstalled(context, "com.facebook.android")) {
                            intent.setPackage("com.facebook.android");
                        } else if (appUtils.isPackageInstalled(context, "com.facebook.lite")) {
                            intent.setPackage("com.facebook.lite");
                        }
                    }

                    break;

                case "ig":
                    if (appUtils.isInstagramInstalled(context)) {
                        if (tracker != null)
                            tracker.trackEvent(context, "After", "Share image", "Instagram");
                        intent.setPackage("com.instagram.android");
                    }

                    break;
            }
        } catch (ActivityNotFoundException e) { }
        String title = context.getResources().getString(R.string.zsleptSever);

        // Check if there is any installed application to use with the intent
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            // The bitmap is saved only when a handler exists. If saving returns null, the intent
            // still goes out as image/jpeg with text but no stream.
            Uri uri = createShareUri(view, saveToDevice);
            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            // With no image handler, the type becomes text/plain so text-only apps can take the
            // share.
            intent.setType("text/plain");
        }

        try {
            // A chooser is shown even when a package is set. If no activity can start it, the
            // exception is ignored and nothing happens.
            startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Save image to the device
     */
    private Uri createShareUri(View view, boolean saveToDevice) {
        // Captures the whole root layout, background and verse included. saveBitmap receives the
        // reference, verse text and shareName, and saveToDevice decides whether the file is kept
        // on the device.
        Bitmap bitmap = appUtils.getBitmapFromView(view);
        return appUtils.saveBitmap(context, bitmap, saveToDevice, reference, verseText, shareName, "", true);
    }

    /**
     * Counts a failed ad load attempt
     */
    private void incrementAttempt() {
        // The one counter shared by all three loaders, so failures from any ad source count toward
        // the same limit.
        attempt++;
    }

    /**
     * Loads an AdMob banner sized to the ad container, falling back to the Facebook native ad.
     */
    private void loadBannerAd() {
        // Once the limit is passed, only the web banner is tried.
        if (attempt > maxAttempts) {
            loadWebBanner();
            return;
        }

        if (BibleApplication.admobEnabled && adContainer != null) {
            // The banner is sized from the container's measured size, so its creation is posted
            // until after layout. This replaces refreshTask with the new runnable.
            adContainer.post(refreshTask = new Runnable() {
                @Override
                public void run() {
                    int orientation = getResources().getConfiguration().orientation;
                    // In portrait the nav bar height is taken off the container height. Width and
                    // height are both in dp.
                    int adViewH = appUtils.pxToDp(context, adContainer.getHeight()) - appUtils.pxToDp(context, appUtils.getNavigationBarHeight(context));
                    int adViewW = appUtils.pxToDp(context, adContainer.getWidth());

                    // Landscape takes the nav bar and 30 dp off the width and rebuilds the height
                    // as container minus 70, with no nav bar adjustment. Portrait takes 70 off the
                    // width and 10 more off the height. For example, a 400×300 dp portrait
                    // container with a 48 dp bar gives AdSize(330, 242).
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        adViewW = adViewW - appUtils.pxToDp(context, appUtils.getNavigationBarHeight(context)) - 30;
                        adViewH = appUtils.pxToDp(context, adContainer.getHeight()) - 70;
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        adViewW = adViewW - 70;
                        adViewH = adViewH - 10;
                    }

                    AdSize adSize;

                    // If either side comes out zero or negative, the -1 and -2 layout constants
                    // are passed, which AdMob reads as full width and automatic height.
                    if (adViewW > 0 && adViewH > 0)
                        adSize = new AdSize(adViewW, adViewH);
                    else
                        adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    admobBanner = new AdView(context);
                    admobBanner.setAdSize(adSize);
                    admobBanner.setAdUnitId(context.getString(R.string.lhonorNorther));
                    adContainer.setGravity(Gravity.CENTER);
                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    adContainer.addView(admobBanner);
                    admobBanner.loadAd(adRequest.build());

                    admobBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A failed banner is removed and destroyed before the attempt is
                            // counted and the Facebook native loader is tried.
                            adContainer.removeView(admobBanner);
                            admobBanner.destroy();
                            tracker.trackEvent(context, "Admob", "Banner", "Error: " + adError);
                            incrementAttempt();

                            loadFacebookNativeAd();
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClosed() {
                            tracker.trackEvent(context, "Admob", "Banner", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            tracker.trackEvent(context, "Admob", "Banner", "Click");
                        }
                    });
                }
            });
        } else {
            // With AdMob off or no container, this goes straight to Facebook without counting an
            // attempt. That loader counts one itself if it also cannot run.
            loadFacebookNativeAd();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Only online. There is no attempt check here, so this is the end of the chain. The web
        // view comes from the layout and stays hidden if the layout lacks it.
        if (appUtils.isOnline(context)) {
            webView = findViewById(R.id.plikenLengt);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();

                // Third-party cookies are accepted on Lollipop and later, where the setting
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                webSettings.setJavaScriptEnabled(true);

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // With multiple windows supported, pages ask for new windows through the chrome
                // client below. That client is installed only when appUtils.useChromeClient allows
                // it.
                webSettings.setSupportMultipleWindows(true);

                if (appUtils.useChromeClient(context)) {
                    // Create a new WebView to handle clicked links on the banner
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // The new window gets a WebView that is never added to the layout. It
                            // exists only to catch the first URL the popup tries to load and pass
                            // it to appUtils.openUrl.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty())
                                        appUtils.openUrl(context, url);

                                    // Returning false also lets the hidden WebView continue
                                    // loading the URL it handed off.
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Marks the current load as failed. onPageFinished reads the flag to hide
                        // the banner.
                        webLoadFailed = true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The flag is cleared at each page start, so a reload that succeeds after
                        // an earlier error is shown again when it finishes.
                        webLoadFailed = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A page that hit an error during this load is hidden with INVISIBLE, so
                        // it still keeps its space in the layout; any other load shows it.
                        if (webLoadFailed)
                            webView.setVisibility(View.INVISIBLE);
                        else
                            webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links starting with http, https or market are opened outside the app,
                        // except the banner page itself. That page ends in ".banner.html", so a
                        // load of it stays inside the WebView. Any other scheme also loads in
                        // place.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appUtils.openUrl(context, url);
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }
                });
                // The URL is the base string resource, then "a/", the package name and
                // ".banner.html". That suffix is what the override above leaves in place.
                webView.loadUrl(getResources().getString(R.string.iphilipFjsuw) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Past the limit, only the web banner is tried.
        if (attempt > maxAttempts) {
            loadWebBanner();
            return;
        }

        // With AdMob off or no container, one attempt is counted and the chain moves to Facebook.
        if (!BibleApplication.admobEnabled || adContainer == null) {
            incrementAttempt();
            loadFacebookNativeAd();
        } else if (appUtils.getNativeAdType(context) == 1) {
            AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.rpouretAccepte));
            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                    // An ad that arrives while the activity is finishing, destroyed or being
                    // recreated is handed to destroy() and never attached.
                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                        nativeAd.destroy();
                        return;
                    }

                    // Only one native ad is held at a time. The previous one goes through destroy()
                    // before being replaced.
                    if (admobNativeAd != null)
                        admobNativeAd.destroy();

                    admobNativeAd = nativeAd;
                    // Inflated from nativeAdLayoutId as it stands when the ad arrives. That is the
                    // height-based choice if the posted task has run, or the default set in
                    // onCreate if not.
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                    appUtils.populateNativeAdView(nativeAd, nativeAdView, true);
                    // Clears whatever the container held, such as an earlier native view, before
                    // adding this one.
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }
            });

            // Video in the native ad starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdRequest.Builder adRequest = new AdRequest.Builder();

            builder.withAdListener(new AdListener() {
                          @Override
                          public void onAdFailedToLoad(LoadAdError adError) {
                              // A failed native load removes any earlier native view, counts an
                              // attempt and falls back to the AdMob banner.
                              adContainer.removeView(nativeAdView);
                              tracker.trackEvent(context, "Admob", "Native", "Error: " + adError);
                              incrementAttempt();
                              loadBannerAd();
                          }

                          @Override
                          public void onAdClosed() {
                              tracker.trackEvent(context, "Admob", "Native", "Closed");
                          }

                          @Override
                          public void onAdClicked() {
                              tracker.trackEvent(context, "Admob", "Native", "Click");
                          }
                      }
            ).build().loadAd(adRequest.build());
        } else {
            loadBannerAd();
        }
    }

    private void loadFacebookNativeAd() {
        // Past the limit, only the web banner is tried.
        if (attempt > maxAttempts) {
            loadWebBanner();
            return;
        }

        // Facebook ads run only when the app is installed, the source is enabled and the container
        // exists. Otherwise one attempt is counted and AdMob native is tried.
        if (!appUtils.isFacebookInstalled(context) || !BibleApplication.facebookEnabled || adContainer == null) {
            incrementAttempt();
            loadAdmobNativeAd();
        } else {
            // A new NativeAd is made on each call and replaces the field.
            nativeAd = new NativeAd(context, getString(R.string.kkeepeLight));

            nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    tracker.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                    // On error, any content from an earlier Facebook load is removed before
                    // counting the attempt and moving to AdMob native.
                    adContainer.removeView(nativeAdContent);
                    incrementAttempt();
                    loadAdmobNativeAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd != null) {
                        // Any earlier view registration is cleared before new content is
                        // registered for interaction.
                        nativeAd.unregisterView();
                        // Add the Ad view into the ad container.
                        nativeAdLayout = findViewById(R.id.jmemoriaRings);

                        // Inflate the Ad view.
                        if (nativeAdLayout != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(KnoweSpeak.this);
                            // Inflated with attachToRoot false so the layout params come from
                            // nativeAdLayout. It is added explicitly just below.
                            nativeAdContent = (LinearLayout) inflater.inflate(innerAdLayoutId, nativeAdLayout, false);
                        }

                        // If the ad layout is missing, nothing is shown, and the loaded ad stays
                        // unregistered.
                        if (nativeAdContent != null && nativeAdLayout != null) {
                            nativeAdLayout.addView(nativeAdContent);

                            adMediaView = nativeAdContent.findViewById(R.id.gmarveShallu);
                            TextView nativeAdTitle = nativeAdContent.findViewById(R.id.mgraveBreathe);
                            TextView nativeAdBody = nativeAdContent.findViewById(R.id.pmediciNmfbu);
                            adCoverView = nativeAdContent.findViewById(R.id.native_ad_media);
                            Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.hbelieBecom);

                            // Set the Text.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                            // Add the AdOptionsView
                            LinearLayout adChoicesContainer = findViewById(R.id.askirtsLevi);
                            // The ad options icon is placed at index 0 of its container after
                            // clearing it, so repeated loads never stack icons.
                            AdOptionsView adOptionsView = new AdOptionsView(KnoweSpeak.this, nativeAd, nativeAdLayout);
                            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.scausetBzxr));

                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(15);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);

                            // Create a list of clickable views
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(adMediaView);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);

                            // Register the clickable views to listen for clicks.
                            nativeAd.registerViewForInteraction(nativeAdContent, adCoverView, adMediaView, clickableViews);
                        }
                    } else {
                        // A null nativeAd at load time is logged and handed to AdMob native
                        // without counting an attempt.
                        tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                        adContainer.removeView(nativeAdContent);
                        loadAdmobNativeAd();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    tracker.trackEvent(context, "Facebook", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Initiate a request to load an ad.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first. A screen opened from "Daily" then gets the extra
        // daily handling from appUtils.
        super.onBackPressed();

        if (source != null && source.equals("Daily"))
            appUtils.handleDailyBack(context, "After");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The web banner is paused only when online, matching the online check in onResume.
        if (appUtils.isOnline(context) && webView != null)
            webView.onPause();

        if (admobBanner != null)
            admobBanner.pause();

        // Drops a posted sizing task that has not run yet.
        if (adContainer != null && refreshTask != null)
            adContainer.removeCallbacks(refreshTask);

        super.onPause();
    }

    @Override
    public void onResume() {
        // The font scale is built as text. For example, fontSize 2 gives "1.2f", which parses to
        // 1.2, and fontSize 15 gives 1.15. The trailing "f" is accepted by Float.parseFloat.
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));

        if (admobBanner != null)
            admobBanner.resume();

        if (appUtils.isOnline(context) && webView != null)
            webView.onResume();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Ad views and the web view are released after super.onDestroy. The database is closed
        // last because only this screen's calls used it.
        super.onDestroy();

        if (admobNativeAd != null)
            admobNativeAd.destroy();

        if (admobBanner != null)
            admobBanner.destroy();

        if (webView != null)
            webView.destroy();

        // Removes a still-pending sizing task so it cannot touch views after destroy.
        if (adContainer != null && refreshTask != null)
            adContainer.removeCallbacks(refreshTask);

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (nativeAd != null) {
            // The Facebook ad is destroyed and unregistered, then its field, layout and listener
            // references are cleared.
            nativeAd.destroy();
            nativeAd.unregisterView();
            nativeAd = null;
        }

        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }

        if (adMediaView != null) {
            adMediaView.destroy();
        }

        if (adCoverView != null) {
            adCoverView.destroy();
        }

        database.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys onCreate reads when there are no extras. The reference is not saved
        // because onCreate rebuilds it from the book name, chapter and verse.
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("wunequaPsalms", source);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // Codes 12 to 15 map to the share targets "all", "fb", "wp" and "ig". Each passes
        // saveToDevice false, unlike the button path, which passes true.
        tracker.trackEvent(context, "Permission", "Write external", "Granted");

        switch (i) {
            case 12:
                shareVerseImage(rootLayout, false, "all");
                break;

            case 13:
                shareVerseImage(rootLayout, false, "fb");
                break;

            case 14:
                shareVerseImage(rootLayout, false, "wp");
                break;

            case 15:
                shareVerseImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Same mapping as onPermissionsGranted, so the share goes ahead whether or not the permission was given.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // The denial is tracked as its own event before the share runs.
        tracker.trackEvent(context, "Permission", "Write external", "Denied");

        switch (i) {
            case 12:
                shareVerseImage(rootLayout, false, "all");
                break;

            case 13:
                shareVerseImage(rootLayout, false, "fb");
                break;

            case 14:
                shareVerseImage(rootLayout, false, "wp");
                break;

            case 15:
                shareVerseImage(rootLayout, false, "ig");
                break;
        }
    }

}
