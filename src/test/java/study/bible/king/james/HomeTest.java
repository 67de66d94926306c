/*
 * Drives the home screen the way a user reaches it: the InwardsBuried activity is built first, the
 * intent it forwards is checked and then replayed to build HomeActivity, and the book grid is read
 * through its cursor adapter. Each test depends on the setup granting both runtime permissions and
 * overlay drawing, because startFromLauncher asserts that the launcher forwards straight to
 * HomeActivity. After each action that reloads the grid, settle must run before the adapter is
 * read again.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions and overlay drawing are granted before any activity starts, so the
        // home-screen assertion in startFromLauncher holds.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_PHONE_STATE");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Alternates real sleeps with draining the main looper twenty times, about one second in all,
     * so work finished off the main thread can post its result and the adapter can update. A
     * single idle could return before that result arrives.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Column 0 of the cursor row is the book id. The asserts rely on ids running from 1 to 66 in
     * grid order, so position 0 gives 1 and position 65 gives 66.
     */
    private static int bookId(ListAdapter adapter, int position) {
        return ((Cursor) adapter.getItem(position)).getInt(0);
    }

    private HomeActivity startFromLauncher() throws InterruptedException {
        InwardsBuried launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        // The launcher starts HomeActivity with Ref "Splash" and also starts the MasterFoundations
        // service, and both are checked before the home intent is replayed.
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        assertEquals(MasterFoundations.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Building HomeActivity from the captured intent keeps the Ref extra exactly as the
        // launcher set it.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        settle();
        return activity;
    }

    @Test
    public void launcherOpensHomeWithEveryBook() throws Exception {
        GridView grid = startFromLauncher().findViewById(R.id.librosList);
        ListAdapter books = grid.getAdapter();
        // With no tab picked the grid holds every book.
        assertEquals(66, books.getCount());
        assertEquals(1, bookId(books, 0));
        assertEquals(66, bookId(books, 65));
    }

    @Test
    public void tabsShowTheirTestamentAndCycle() throws Exception {
        HomeActivity home = startFromLauncher();
        GridView grid = home.findViewById(R.id.librosList);

        // The old tab shows 39 rows ending at id 39. The next arrow moves to the new tab: 27 rows
        // starting at id 40 (39 + 27 = 66), and it stores lastTab.
        home.findViewById(R.id.oldBooks).performClick();
        settle();
        assertEquals(39, grid.getAdapter().getCount());
        assertEquals(39, bookId(grid.getAdapter(), 38));

        home.clickNavigationArrow("next");
        settle();
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals(40, bookId(grid.getAdapter(), 0));
        assertEquals("newBooks",
                AppUtils.INSTANCE.getPreferences(home).getString("lastTab", null));

        // From the new tab, next wraps to the full 66-row view and prev steps back to 27 rows, so
        // the arrows cycle.
        home.clickNavigationArrow("next");
        settle();
        assertEquals(66, grid.getAdapter().getCount());
        home.clickNavigationArrow("prev");
        settle();
        assertEquals(27, grid.getAdapter().getCount());
    }

    @Test
    public void bookTapOpensItsChaptersAndIsRemembered() throws Exception {
        HomeActivity home = startFromLauncher();
        GridView grid = home.findViewById(R.id.librosList);
        // The grid has no real size here, so it is measured and laid out in a tall area. Without
        // that, getChildAt(1) would have no view to click.
        grid.measure(480, 4000);
        grid.layout(0, 0, 480, 4000);
        // Position 1 is id 2. Clicking it opens ChaptersActivity with Book 2 and the name Exodus,
        // and saves lastBook as 2.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertNotNull(chapters);
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
        assertEquals(2, AppUtils.INSTANCE.getPreferences(home).getInt("lastBook", 0));
    }
}
