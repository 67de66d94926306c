// Stand-in for the Google Mobile Ads SDK, which is not served here: a native ad of the newer API.
// The AdLoader stand-in answers "no fill", so no instance is ever made.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

/**
 * Lacks the SDK's getIcon, getImages, getAdvertiser and more.
 */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
