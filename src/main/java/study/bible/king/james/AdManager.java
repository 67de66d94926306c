/*
 * Keeps one interstitial ad in an enum singleton and reloads it as it is used. loadAd replaces the
 * ad with a new one for the given unit, requests it, and attaches a listener. The listener flags
 * success in BibleApplication.interstitialLoaded, retries failed loads and loads the
 * admob_inter_next unit after each close. showAd gives way to a pending AppUtils prompt and
 * otherwise shows the ad once it is flagged as loaded.
 */
package study.bible.king.james;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public enum AdManager {
    INSTANCE;

    public InterstitialAd ad;
    private boolean adShown;
    private final Analytics tracker = Analytics.INSTANCE;
    private final AppUtils appHelper = AppUtils.INSTANCE;

    private void requestAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // A location stored in BibleApplication, such as the one PermissionSlideFragment saves, is
        // attached to the request.
        Location location = BibleApplication.location;
        if (location != null) {
            builder.setLocation(location);
        }

        this.ad.loadAd(builder.build());
    }

    public synchronized boolean showAd(Context context) {
        if (this.appHelper.hasPendingPrompt(context)) {
            this.appHelper.showPrompt(context, "");
        } else if (this.ad != null && BibleApplication.interstitialLoaded) {
            this.adShown = true;
            // Mode 1 shows the ad without asking the ad itself; any other mode also requires
            // isLoaded().
            if (BibleApplication.adDisplayMode == 1) {
                this.ad.show();
            } else if (this.ad.isLoaded()) {
                this.ad.show();
            }
        }

        return this.adShown;
    }

    public void loadAd(final String adUnitId, final Context context) {
        this.ad = null;
        this.ad = new InterstitialAd(context);
        this.ad.setAdUnitId(adUnitId);
        this.requestAd();
        this.ad.setAdListener(new AdListener() {
            public void onAdFailedToLoad(LoadAdError error) {
                BibleApplication.interstitialLoaded = false;
                // The count is static and is not reset here: failures 1 and 2 each start a new
                // load, and the third leaves the count at 3 and stops retrying.
                ++BibleApplication.interstitialFailCount;
                if (BibleApplication.interstitialFailCount < 3) {
                    AdManager.this.loadAd(adUnitId, context);
                }

                AdManager.this.tracker.trackEvent(context, "Admob", "Interstitial", "Failed: " + error.toString());
            }

            public void onAdClicked() {
                AdManager.this.tracker.trackEvent(context, "Admob", "Interstitial", "Click");
            }

            public void onAdClosed() {
                AdManager.this.tracker.trackEvent(context, "Admob", "Interstitial", "Closed");
                AdManager.this.loadAd(context.getResources().getString(R.string.admob_inter_next), context);
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
                BibleApplication.interstitialLoaded = true;
            }

            public void onAdOpened() {
            }
        });
    }
}
