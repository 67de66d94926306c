/*
 * Feeds a SwipeTouchListener subclass synthetic gestures and checks which direction callbacks
 * fire, in order. Each fling sends one down event, four evenly spaced moves and an up event on a
 * fresh view. The overrides record every direction in a list that the assertions compare.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(RobolectricTestRunner.class)
public class SwipeTouchListenerTest {
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    private final List<String> swipes = new ArrayList<>();

    private final SwipeTouchListener listener =
            new SwipeTouchListener(RuntimeEnvironment.getApplication()) {
                @Override public void onSwipeLeft() { swipes.add("left"); }
                @Override public void onSwipeRight() { swipes.add("right"); }
                @Override public void onSwipeUp() { swipes.add("up"); }
                @Override public void onSwipeDown() { swipes.add("down"); }
            };

    /** Moves from (100, 300) by (dx, dy) in the given milliseconds. */
    private void fling(float dx, float dy, long millis) {
        View view = new View(RuntimeEnvironment.getApplication());
        // All events share this down time; for millis = 50 the moves land at 12, 25 and 37 ms
        // (long division), and the last move and the up land at 50 ms.
        long start = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int step = 1; step <= 4; step++) {
            listener.onTouch(view, MotionEvent.obtain(start, start + millis * step / 4,
                    MotionEvent.ACTION_MOVE, 100 + dx * step / 4, 300 + dy * step / 4, 0));
        }
        listener.onTouch(view, MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP,
                100 + dx, 300 + dy, 0));
    }

    @Test
    public void largerTravelDecidesTheDirection() {
        // 150 px across against 40 px down: the horizontal travel is larger, so this counts as
        // right even though y changes too.
        fling(150, 40, 50);
        fling(-150, 40, 50);
        // Here the 200 px vertical travel wins over 30 px horizontal, so this one counts as down.
        fling(30, 200, 50);
        fling(30, -200, 50);
        assertEquals(List.of("right", "left", "down", "up"), swipes);
    }

    @Test
    public void shortOrSlowMovesAreNoSwipe() {
        // 80 px in 20 ms is quick but short; 150 px over 3000 ms covers the same distance that
        // counts as a swipe in 50 ms, but too slowly.
        fling(80, 10, 20);
        fling(150, 10, 3000);
        assertEquals(List.of(), swipes);
    }
}
