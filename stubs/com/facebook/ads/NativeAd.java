// Stand-in for the Audience Network SDK, which is not served here: a native ad with media. It
// never loads (see NativeAdBase); registering views only records them.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Media and icon views are ignored; the SDK fills them.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerViews(adView, clickableViews);
    }
}
