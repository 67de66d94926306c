// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad request that only
// carries the targeting the app sets (its location). No request is ever sent.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    private final Location location;

    private AdRequest(Builder builder) {
        this.location = builder.location;
    }

    public static class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
