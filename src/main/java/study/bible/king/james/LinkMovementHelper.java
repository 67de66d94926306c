/*
 * Hands out one lazily created instance that every caller shares: the first getInstance call
 * creates it, and later calls return that same object. It adds no behaviour to LinkMovementMethod.
 */
package study.bible.king.james;

import android.text.method.LinkMovementMethod;

/**
 * The one link movement method shared by the commentary views, so their links can be tapped.
 */
public class LinkMovementHelper extends LinkMovementMethod {
    private static LinkMovementHelper instance;

    public static LinkMovementHelper getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }
}
