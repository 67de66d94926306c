/*
 * A plain AppCompatTextView subclass that adds no behaviour of its own. It has the three usual
 * view constructors, and the two-argument one is the one layout inflation calls. Any fitted text
 * size therefore comes entirely from the code that sets it.
 */
package study.bible.king.james;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the verse image (R.id.verseTitle). VerseImageActivity sets its size from
 * AppUtils.getFitTextSize so a long verse still fits over the picture.
 */
public class VerseTitleTextView extends AppCompatTextView {

    public VerseTitleTextView(Context context) {
        super(context);
    }

    public VerseTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerseTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
