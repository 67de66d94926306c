// Stand-in for the Google Mobile Ads SDK, which is not served here: video options of native ad
// requests; it keeps whether video starts muted. No ad is ever served, so nothing reads it.
package com.google.android.gms.ads;

/**
 * Unlike the SDK, no getStartMuted or other video settings here.
 */
public final class VideoOptions {
    private final boolean startMuted;

    private VideoOptions(Builder builder) {
        this.startMuted = builder.startMuted;
    }

    public static final class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
