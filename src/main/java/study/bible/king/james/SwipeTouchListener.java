/*
 * Turns touches on a view into swipe callbacks. onTouch hands every event to a GestureDetector,
 * whose FlingListener picks the dominant axis of each fling and calls onSwipeLeft, onSwipeRight,
 * onSwipeUp or onSwipeDown. Subclasses override the swipe callbacks; the up and down ones default
 * to doing nothing.
 */
package study.bible.king.james;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        this.detector = new GestureDetector(context, new SwipeTouchListener.FlingListener());
    }

    public void onSwipeLeft() {
        // Throws a NullPointerException unless overridden; the catch in onFling prints it instead
        // of letting it escape.
        throw null;
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Each touch that ends also counts as a click on the view, whether it was a swipe or
            // not.
            view.performClick();
        }

        return this.detector.onTouchEvent(motionEvent);
    }

    private final class FlingListener extends android.view.GestureDetector.SimpleOnGestureListener {
        private FlingListener() {
        }

        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            try {
                float diffY = motionEvent1.getY() - motionEvent.getY();
                float diffX = motionEvent1.getX() - motionEvent.getX();
                // The longer axis wins, and both its distance and its speed must pass 100. A fling
                // of -150 px in x and 40 px in y at 300 px/s horizontally calls onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                        if (diffX > 0.0F) {
                            SwipeTouchListener.this.onSwipeRight();
                        } else {
                            SwipeTouchListener.this.onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F) {
                    if (diffY > 0.0F) {
                        SwipeTouchListener.this.onSwipeDown();
                    } else {
                        SwipeTouchListener.this.onSwipeUp();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Returning false reports the fling as not consumed.
            return false;
        }
    }
}
