// Stand-in for the Facebook sharing SDK, which is not served here (its dialog needs a Facebook app
// id and service): show hands the quote and link to a plain ACTION_SEND chooser instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        String text = content.getQuote() == null ? "" : content.getQuote() + "\n\n";
        if (content.getContentUrl() != null) {
            text += content.getContentUrl().toString();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
