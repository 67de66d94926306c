// Stand-in for the Google Mobile Ads SDK, which is not served here: the media of a native ad, read
// by formats.MediaView. No native ad is ever served, so nothing implements it.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Has only the SDK's getMainImage.
 */
public interface MediaContent {
    Drawable getMainImage();
}
