// Stand-in for the Google Mobile Ads SDK, which is not served here: options for native ad
// requests; it keeps the image orientation the app asks for.
package com.google.android.gms.ads.formats;

/**
 * Unlike the SDK, keeps only image orientation, with no getter.
 */
public final class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        this.imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
