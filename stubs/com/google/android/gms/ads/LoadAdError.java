// Stand-in for the Google Mobile Ads SDK, which is not served here: the error a failed load
// reports. The stand-ins only ever report NO_FILL (code 3, as the SDK's ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

/**
 * Unlike the SDK, this stub has no getCode, getMessage or getDomain.
 */
public class LoadAdError {
    static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.", "com.google.android.gms.ads");

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message + ", Domain: " + domain;
    }
}
