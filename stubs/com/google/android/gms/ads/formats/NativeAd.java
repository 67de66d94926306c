// Stand-in for the Google Mobile Ads SDK, which is not served here: the base of native ads and
// their images. No native ad is ever served, so nothing extends it.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /**
     * Lacks the SDK's getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
