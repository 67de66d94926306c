// Stand-in for the Google Mobile Ads SDK, which is not served here: a banner view that stays
// empty. loadAd does no network work; it answers "no fill" to the listener set at the time of the
// answer, posted on the main looper. While paused the answer waits for resume; destroy drops it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private Runnable pendingAnswer;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.removeCallbacks(pendingAnswer);
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
                }
            }
        };
        if (!paused) {
            handler.post(pendingAnswer);
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(pendingAnswer);
    }

    public void resume() {
        paused = false;
        if (pendingAnswer != null) {
            handler.post(pendingAnswer);
        }
    }

    public void destroy() {
        handler.removeCallbacks(pendingAnswer);
        pendingAnswer = null;
        adListener = null;
    }
}
