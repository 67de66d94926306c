/*
 * Shows one Bible verse as a shareable picture: the verse comes from the launching intent, from
 * saved state, or from a random database row, and is drawn over a background image with a fade-in.
 * Share buttons first check the storage permission, then render the verse layout to a bitmap and
 * save it through AppUtils. The saved image goes out in an ACTION_SEND chooser, optionally pinned
 * to one app. Ads fill a container below the verse through three loaders (Facebook native, AdMob
 * native, AdMob banner) that hand control to one another on failure and share one attempt counter,
 * and once that counter passes six a web-page banner is shown instead. A runnable posted after
 * layout picks the native ad layouts from the container's measured height, and the lifecycle
 * methods pause, resume and release the ad and web views.
 */
package study.bible.king.james;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements the EasyPermissions callbacks so the result of a storage-permission request comes
 * back to onPermissionsGranted or onPermissionsDenied, keyed by the request codes used in
 * afterClick.
 */
public class VerseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final AppUtils appHelper = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Set to this activity at the start of onCreate, before any loader runs; ad, WebView and click
     * callbacks use it for strings, analytics, preferences and navigation.
     */
    private Context context;
    private RelativeLayout verseImageLayout;
    private String shareTitle;
    /**
     * True only when the verse was drawn at random from the database or restored as random; the
     * reload button then starts this activity with no extras so another random verse is chosen.
     */
    private boolean isRandomVerse;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    /**
     * Resource value handed to AppUtils.getBackgroundDrawable; it is restored from extras or saved
     * state, or drawn by getRandomBackground for a random verse.
     */
    private int backgroundImage;
    /**
     * Screen that opened this one; when null or empty, back navigation starts HomeActivity before
     * finishing.
     */
    private String referrer;
    /**
     * Base name for the saved share image, built in onCreate from the package name and the verse's
     * book, chapter and verse numbers.
     */
    private String imageFileName;
    private LinearLayout adContainer;
    private UnifiedNativeAdView admobNativeAdView;
    private AdView admobBannerView;
    private LinearLayout facebookAdView;
    private NativeAdLayout facebookAdLayout;
    private NativeAd facebookNativeAd;
    private WebView webView;
    private com.facebook.ads.MediaView facebookIconView, facebookMediaView;
    private MediaView admobMediaView;
    /**
     * Layout inflated for an AdMob native ad; it starts with a default from onCreate and is
     * replaced by adSizeRunnable once the container height is known, and the loader reads it only
     * when an ad arrives.
     */
    private int admobNativeLayout;
    private Runnable adSizeRunnable;
    /**
     * Facebook counterpart of admobNativeLayout, set in the same places and read in onAdLoaded.
     */
    private int facebookNativeLayout;
    private NativeAdListener facebookAdListener;
    private int textSize;
    /**
     * Shared by all three ad loaders; it starts at 1 and is raised through incrementAdAttempts on
     * their failure paths, and any loader entered while it is above 6 shows the web banner
     * instead, which ends the chain.
     */
    private int adAttemptCount = 1;

    private void incrementAdAttempts() {
        adAttemptCount++;
    }

    /**
     * AdMob adaptive banner step. On load failure the banner is removed and destroyed, the counter
     * is raised and loadFacebookNativeAd runs; when AdMob is off or there is no container, control
     * goes to the Facebook loader without raising the counter.
     */
    private void loadAdmobBanner() {

        // Trace with Facebook not installed, native type not 1 and every banner failing: Facebook
        // at 1 raises to 2, AdMob native goes to the banner, which fails to 3, then Facebook to 4,
        // banner fails to 5, Facebook to 6, banner fails to 7, and the next Facebook call sees 7 >
        // 6 and shows the web banner.
        if (adAttemptCount <= 6) {

            if (BibleApplication.admobEnabled && adContainer != null) {

                // Built on the application context; the size comes from getBannerAdSize, which
                // reads this activity's window.
                admobBannerView = new AdView(this.getApplicationContext());
                admobBannerView.setAdSize(this.getBannerAdSize());
                admobBannerView.setAdUnitId(context.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);

                com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
                if (BibleApplication.location != null) {
                    adRequest.setLocation(BibleApplication.location);
                }

                // The banner is added to the container before its request goes out, so the failure
                // callback has to take it out again.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequest.build());
                admobBannerView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Clears the failed banner from the container before the next loader adds
                        // its own view.
                        adContainer.removeView(admobBannerView);
                        admobBannerView.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + error.toString());

                        incrementAdAttempts();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });

            } else {
                loadFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Facebook native step; it needs the Facebook app installed, the Facebook flag on and a
     * container. Loading is asynchronous, so onError raises the counter and moves to
     * loadAdmobNativeAd later. When those conditions fail, the counter is raised and that move
     * happens at once.
     */
    private void loadFacebookNativeAd() {

        if (adAttemptCount <= 6) {

            if (appHelper.isFacebookInstalled(this) && BibleApplication.facebookEnabled && adContainer != null) {

                // Kept in a field so onAdLoaded can check it and onDestroy can release it.
                facebookNativeAd = new NativeAd(this, getString(R.string.fb_native));

                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {

                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + error.getErrorMessage());

                        adContainer.removeView(facebookAdView);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        if (facebookNativeAd != null) {

                            // Clears any earlier view registration before the new layout is
                            // registered below.
                            facebookNativeAd.unregisterView();
                            // The ad is shown in the activity's native_banner_ad_container rather
                            // than in adContainer.
                            facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                            facebookAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                            // facebookNativeLayout is read now, so whatever adSizeRunnable has set
                            // by the time the ad arrives decides the layout; inflating without
                            // attaching lets the null check run before the view is added.
                            facebookAdView = (LinearLayout) inflater.inflate(facebookNativeLayout, facebookAdLayout, false);
                            if (facebookAdView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(facebookAdView);

                                facebookIconView = facebookAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
                                facebookMediaView = facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // The AdChoices icon goes into a separate container on the
                                // activity; clearing it first keeps a single icon if this callback
                                // runs again.
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only these four views react to taps; the media view is passed to
                                // registerViewForInteraction on its own as the ad's media.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                facebookNativeAd.registerViewForInteraction(facebookAdView, facebookMediaView, facebookIconView, clickableViews);
                            }

                        } else {
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");

                            adContainer.removeView(facebookAdView);
                            loadAdmobNativeAd();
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

                // The listener travels in the load config, so it receives the callbacks for this
                // load.
                NativeAdBase.NativeLoadAdConfig loadAdConfig = facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build();
                facebookNativeAd.loadAd(loadAdConfig);
            } else {

                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            showWebBanner();
        }

    }

    /**
     * AdMob native step: when AdMob is on, a container exists and the native ad type is 1, it
     * loads a unified native ad. A failure of that load raises the counter and tries the banner,
     * and any other native type goes to the banner directly. With AdMob off or no container, the
     * counter is raised and the Facebook loader runs.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {

        if (adAttemptCount <= 6) {

            if (BibleApplication.admobEnabled && adContainer != null) {

                if (appHelper.getNativeAdType(context) == 1) {

                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native));
                    AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                            // Inflated with no parent because it joins adContainer only after its
                            // assets are filled; admobNativeLayout is read here, at load time.
                            admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobNativeLayout, null);
                            populateUnifiedAdView(unifiedNativeAd, admobNativeAdView);
                            adContainer.addView(admobNativeAdView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.trackEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            adContainer.removeView(admobNativeAdView);
                            analytics.trackEvent(context, "Admob", "Native", "Error: " + error.toString());

                            incrementAdAttempts();
                            loadAdmobBanner();
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();

                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    // Location is attached only when BibleApplication has one, the same rule the
                    // banner request follows.
                    if (BibleApplication.location != null) {
                        adRequest.setLocation(BibleApplication.location);
                    }

                    adLoader.loadAd(adRequest.build());
                } else {

                    loadAdmobBanner();
                }
            } else {

                incrementAdAttempts();
                loadFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Asks AdMob for an anchored adaptive banner as wide as the display, in dp, for the current
     * orientation.
     */
    private com.google.android.gms.ads.AdSize getBannerAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixels divided by density give dp, truncated by the cast; for example 1080 px at density
        // 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        // Provide context to get ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateUnifiedAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        // The media view is also kept in a field so onDestroy can clear its children.
        adView.setMediaView(admobMediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        // All four asset ids must exist in admobNativeLayout; the casts below treat the icon as an
        // ImageView, the headline and body as TextViews and the call to action as a Button.
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Without an icon, the first image is shown in its place.
        if (nativeAd.getIcon() == null) {

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

            // With no icon and no images the icon view keeps whatever the layout gives it.
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to check before
        // trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE rather than GONE keeps the body's space, so the ad layout does not shift.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            // Same rule as the body: a missing call to action hides the button but keeps its
            // space.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Set the media content.
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        // FIT_CENTER scales the media image to fit inside the view without cropping.
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

        // Called last so the SDK gets the fully populated view for click and impression handling.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The toolbar's up arrow behaves exactly like back, including the HomeActivity jump when there
     * is no referrer.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to EasyPermissions turns the raw result into a call to onPermissionsGranted
        // or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request codes 12 to 15 come from afterClick and stand for sharing to any app, Facebook,
     * WhatsApp and Instagram; any other code does nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        analytics.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, true, "all");
                break;
            case 13:
                shareImage(verseImageLayout, true, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, true, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, true, "ig");
                break;
        }
    }

    /**
     * A denial still shares: shareImage runs with isPermission false and saveBitmap decides where
     * it can write; only that flag and the analytics label differ from the granted path.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        analytics.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * The app argument is "all", "fb", "wp" or "ig". The three named ones pin the intent to that
     * app's package when it is installed, and "all" matches no case, so the intent stays unpinned.
     * When saveBitmap returns null no chooser is shown.
     */
    private void shareImage(View v, boolean isPermission, String app) {

        Bitmap bitmap = appHelper.getBitmapFromView(v);

        Uri bmpUri = appHelper.saveBitmap(context, bitmap, isPermission, shareTitle, verseText, imageFileName, "", true);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        if (bmpUri != null) {

            share.putExtra(Intent.EXTRA_STREAM, bmpUri);
            // Lets the receiving app read the content Uri without holding a storage permission of
            // its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

            switch (app) {
                case "fb":

                    try {
                        if (appHelper.isFacebookInstalled(context)) {

                            String facebookPackage = null;

                            if (analytics != null) {
                                analytics.trackEvent(context, "After", "Share image", "Facebook");
                            }

                            // Packages are tried in this order and the first installed one wins;
                            // if none is found the intent stays unpinned and the chooser lists
                            // every app that accepts JPEG images.
                            if (appHelper.isPackageInstalled(context, "com.facebook.katana")) facebookPackage = "com.facebook.katana";
                            else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) facebookPackage = "com.facebook.orca";
                            else if (appHelper.isPackageInstalled(context, "com.facebook.android")) facebookPackage = "com.facebook.android";
                            else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) facebookPackage = "com.facebook.lite";

                            if (facebookPackage != null) share.setPackage(facebookPackage);
                        }
                    } catch (ActivityNotFoundException e) {
                    }

                    break;
                case "ig":

                    try {
                        if (appHelper.isInstagramInstalled(context)) {

                            if (analytics != null) {
                                analytics.trackEvent(context, "After", "Share image", "Instagram");
                            }

                            share.setPackage("com.instagram.android");
                        }
                    } catch (ActivityNotFoundException e) {
                    }

                    break;
                case "wp":

                    try {
                        if (appHelper.isWhatsAppInstalled(context)) {

                            if (analytics != null) {
                                analytics.trackEvent(context, "After", "Share image", "Whatsapp");
                            }

                            share.setPackage("com.whatsapp");
                        }
                    } catch (ActivityNotFoundException e) {
                    }

                    break;
            }

            // The chooser is built in every case; a package set above narrows it to that one app.
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        }
    }

    /**
     * Last step of the ad chain, also picked directly by ad type 3. It runs only when the device
     * is online and iframe_view exists in the layout, and it loads a banner page from the app's
     * server into that view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {

        if (appHelper.isOnline(this)) {

            webView =  findViewById(R.id.iframe_view);

            if (webView != null) {

                webView.setVisibility(View.VISIBLE);

                // Hardware layers from KitKat on, software layers on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }

                final WebSettings wsets = webView.getSettings();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The per-WebView third-party cookie switch exists only from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                wsets.setJavaScriptEnabled(true);
                wsets.setJavaScriptCanOpenWindowsAutomatically(true);
                wsets.setLoadWithOverviewMode(true);
                wsets.setPluginState(WebSettings.PluginState.ON);
                wsets.setAppCacheEnabled(true);
                wsets.setDomStorageEnabled(true);
                wsets.setRenderPriority(WebSettings.RenderPriority.HIGH);
                wsets.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // http, https and market links go to AppUtils.openUrl, and returning true
                        // keeps the WebView from loading them itself; any other scheme, or a null
                        // url, loads inside the WebView.
                        if (url != null) {
                            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {

                                appHelper.openUrl(context, url);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                });

                // Example: with package study.bible.king.james the page is server_url followed by
                // a/study.bible.king.james.banner.html.
                webView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Click handler shared by the share buttons, the reload button and the name and image views;
     * the view id picks the action, and unknown ids do nothing.
     */
    public void afterClick(View v) {

        switch (v.getId()) {
            case R.id.btn_share:

                // Each share button checks the write-storage permission first; when it is missing,
                // a rationale dialog is shown with a request code that the permission callbacks
                // map back to the same target.
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;
            case R.id.btn_reload:

                // Restarts this activity; CLEAR_TOP plus the finish below remove the current
                // instance, and the fade replaces the default transition.
                Intent intent = new Intent(this, VerseImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A random verse gets no extras, so the new instance finds neither extras nor
                // saved state and draws another random verse; otherwise the same verse is passed
                // on with a new random background.
                if (!isRandomVerse) {

                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", appHelper.getRandomBackground(context));
                    intent.putExtra("ref", referrer);
                }

                startActivity(intent);

                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            case R.id.btn_face:

                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;
            case R.id.btn_whats:

                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;
            case R.id.btn_ig:

                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;
            // Tapping the name or the image opens HomeActivity without finishing this one.
            case R.id.bibleName:
            case R.id.imgVerse:

                startActivity(new Intent(this, HomeActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;
        }
    }

    /**
     * Builds an EasyPermissions request for one permission, with the no_permission rationale, yes
     * and no button texts and the popup rationale theme.
     */
    private PermissionRequest createPermissionDialog(int requestCode, String permission) {

        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, requestCode, permission);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);

        return builder.build();
    }

    @Override
    public void onBackPressed() {

        // Without a referrer, HomeActivity is started in a new task cleared to the top; with one,
        // the activity just finishes and returns to whatever opened it.
        if (referrer == null || referrer.equals("")) {

            Intent back = new Intent(this, HomeActivity.class);
            back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(back);

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        finish();
    }

    /**
     * Sets up the window and views, starts ad loading, picks the verse, builds the picture and
     * texts, then posts adSizeRunnable.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform only accepts window features before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        // Layout chosen by API level; both must contain the ids looked up below, since the verse,
        // title, number and package views are used without null checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) setContentView(R.layout.which_people);
        else setContentView(R.layout.compassed_people);

        ActionBar actionBar = getSupportActionBar();

        appHelper.setupWindow(context, getWindow());

        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        VerseTitleTextView vTitle = findViewById(R.id.verseTitle);
        TextView vNumber = findViewById(R.id.verseNumber);
        TextView pkgName = findViewById(R.id.pkgName);
        pkgName.setText(context.getPackageName());

        // Defaults used by any ad that loads before adSizeRunnable measures the container.
        admobNativeLayout = R.layout.diviners_street;
        facebookNativeLayout = R.layout.thunder_maidservant;
        textSize = 12;

        // Base size for getFitTextSize below; adSizeRunnable changes textSize only after the title
        // has been sized.
        textSize = 15;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.trackScreen(this, "After");
        }

        SharedPreferences appPrefs = appHelper.getPreferences(context);
        boolean isPurchased = appPrefs.getBoolean("isPurchased", false);
        boolean noBanner = appPrefs.getBoolean("noBanner", false);

        // Ads load only when online and the user has neither bought the app nor turned banners
        // off.
        if (appHelper.isOnline(context) && !noBanner && !isPurchased) {

            // Type 0 clears the container and then runs the Facebook loader; 1 goes to Facebook
            // directly, 2 to AdMob native and 3 straight to the web banner; any other value loads
            // nothing.
            switch (appHelper.getAdType(this)) {
                case 0:

                    if (adContainer != null) adContainer.removeAllViews();
                    loadFacebookNativeAd();
                    break;
                case 1:

                    loadFacebookNativeAd();
                    break;
                case 2:

                    loadAdmobNativeAd();
                    break;
                case 3:

                    showWebBanner();
                    break;
            }
        }

        // Verse data comes, in order of preference, from the launching intent, from saved state,
        // then from a random database row; a recreated activity that was launched with extras
        // reads those extras again.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundImage = extras.getInt("imgBg");
            referrer = extras.getString("ref");
            extras.getString("from");

        } else if (savedInstanceState != null) {

            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundImage = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
            // Only this branch and the random one set isRandomVerse; a launch with extras leaves
            // it false.
            isRandomVerse = savedInstanceState.getBoolean("random");

        } else {

            isRandomVerse = true;
            BibleDatabase database = new BibleDatabase(context);
            database.open();
            ArrayList<String> randomVerse = database.getRandomVerse();

            // Row layout: index 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text. An
            // empty row leaves the fields at their defaults, so the reference reads null 0:0,
            // since Java string concatenation prints a null as "null".
            if (randomVerse.size() > 0) {

                verseText = randomVerse.get(4);
                bookName = randomVerse.get(3);
                verseNumber = Integer.parseInt(randomVerse.get(0));
                chapterNumber = Integer.parseInt(randomVerse.get(2));
                bookId = Integer.parseInt(randomVerse.get(1));
                chapterCount = database.getChapterCount(bookId);
                backgroundImage = appHelper.getRandomBackground(context);
            }

            database.close();
        }

        String verseTitle = this.bookName + " " + this.chapterNumber + ":" + this.verseNumber + " \"" + this.verseText + "\"";

        // The numbers are appended with no separators; for example book 43, chapter 3, verse 16
        // gives the package name, an underscore and 43316.
        imageFileName = getPackageName() + "_" + this.bookId + this.chapterNumber + this.verseNumber;

        verseImageLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundImage));
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        verseImageLayout.startAnimation(myFadeInAnimation);

        // The quoted verse is the on-screen text; shareTitle, in book chapter:verse form, is the
        // reference shown under it and is also passed to saveBitmap.
        String shareText = "\"" + verseText + "\"";
        shareTitle = bookName + " " + chapterNumber + ":" + verseNumber;

        // getFitTextSize derives the size in sp from the base size and the quoted text.
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.getFitTextSize(textSize, shareText));
        vTitle.setText(shareText);
        vNumber.setText(shareTitle);

        // Both the verse and its reference open the verse's place in the reader through openVerse.
        vTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appHelper.openVerse(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        vNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appHelper.openVerse(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Pick the native ad layouts and text size from the ad container's height.
        adSizeRunnable = new Runnable() {
            @Override
            public void run() {

                // Posting this runnable to the container queues it behind the first layout pass,
                // so getHeight is measured; the pixels are converted to dp before comparing.
                int adContainerHeight = appHelper.pxToDp(context, adContainer.getHeight());

                // Up to 150 dp gives size 9, 151 to 190 gives 12, 191 to 200 gives 13, anything
                // taller gives 17; for example 180 dp picks diviners_street and
                // thunder_maidservant.
                if (adContainerHeight <= 150) {
                    textSize = 9;
                    admobNativeLayout = R.layout.commandments_appeared;
                    facebookNativeLayout = R.layout.affliction_turneth;
                } else if (adContainerHeight > 150 && adContainerHeight <= 190) {
                    textSize = 12;
                    admobNativeLayout = R.layout.diviners_street;
                    facebookNativeLayout = R.layout.thunder_maidservant;
                } else if (adContainerHeight > 190 && adContainerHeight <= 200) {
                    textSize = 13;
                    admobNativeLayout = R.layout.prophesied_seth;
                    facebookNativeLayout = R.layout.which_refreshing;
                } else {
                    textSize = 17;
                    admobNativeLayout = R.layout.pressed_spreadeth;
                    facebookNativeLayout = R.layout.rejoicing_bringeth;
                }
            }
        };

        // Ad callbacks that arrive after this runs inflate the layouts it chose, while earlier
        // ones use the defaults.
        adContainer.post(adSizeRunnable);
    }

    @Override
    public void onPause() {

        // webView is only assigned by showWebBanner, which also requires the device to be online.
        if (appHelper.isOnline(this) && webView != null) {
            webView.onPause();
        }

        if (admobBannerView != null) admobBannerView.pause();
        // Drops adSizeRunnable if it has not run yet.
        if (adContainer != null) adContainer.removeCallbacks(adSizeRunnable);

        super.onPause();
    }

    @Override
    public void onResume() {

        // Resumes the banner and WebView paused in onPause, under the same null and online checks.
        if (admobBannerView != null) admobBannerView.resume();
        if (appHelper.isOnline(this) && webView != null) {
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        // Keys match those read in onCreate, plus random, so a recreated activity with no intent
        // extras restores the same verse and background.
        super.onSaveInstanceState(savedState);
        savedState.putInt("ChapQuant", chapterCount);
        savedState.putString("v_text", verseText);
        savedState.putString("b_name", bookName);
        savedState.putInt("v_number", verseNumber);
        savedState.putInt("c_number", chapterNumber);
        savedState.putInt("b_id", bookId);
        savedState.putInt("imgBg", backgroundImage);
        savedState.putString("ref", referrer);
        savedState.putBoolean("random", isRandomVerse);
    }

    @Override
    public void onDestroy() {

        // Each release step is null-guarded because which ad views exist depends on which loaders
        // ran and succeeded.
        super.onDestroy();

        if (admobNativeAdView != null) {
            admobNativeAdView.destroy();
        }

        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        if (admobMediaView != null) {
            admobMediaView.removeAllViews();
        }

        if (adContainer != null) {
            // Drops adSizeRunnable if it is still queued.
            adContainer.removeCallbacks(adSizeRunnable);
        }

        if (adContainer != null) adContainer.removeAllViews();

        // Destroys the Facebook ad, drops its view registration and clears the reference.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) facebookAdListener = null;
        // The Facebook icon and media views are destroyed apart from the ad itself.
        if (facebookIconView != null) facebookIconView.destroy();
        if (facebookMediaView != null) facebookMediaView.destroy();
    }
}
