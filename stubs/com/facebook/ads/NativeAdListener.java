// Stand-in for the Audience Network SDK, which is not served here: the native ad callbacks. The
// stand-ins only ever call onError with AdError.NO_FILL.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
