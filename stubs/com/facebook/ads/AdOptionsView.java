// Stand-in for the Audience Network SDK, which is not served here: the AdChoices view, an icon
// followed by an "AdChoices" label; a single icon hides the label.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    /**
     * The ad and layout are ignored here; the SDK's view ties its AdChoices click to the given ad.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_info_details);
        label = new TextView(context);
        label.setText("AdChoices");
        addView(icon);
        addView(label);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    public void setIconSizeDp(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new LayoutParams(size, size));
    }

    public void setSingleIcon(boolean singleIcon) {
        label.setVisibility(singleIcon ? GONE : VISIBLE);
    }
}
