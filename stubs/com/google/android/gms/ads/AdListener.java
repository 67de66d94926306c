// Stand-in for the Google Mobile Ads SDK, which is not served here: the ad event callbacks. As in
// the SDK, each does nothing unless the app overrides it; the stand-ins only ever call
// onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
