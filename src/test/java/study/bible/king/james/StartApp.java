/*
 * Boots the launcher activity under Robolectric with native graphics, takes the intent it started
 * and builds that activity from the same intent, so the extras the launcher chose reach it. The
 * main looper is then drained for about two seconds so work posted from background threads lands
 * on screen. Finally the decor view is walked depth-first to print its texts and is drawn into a
 * bitmap written as a PNG.
 */
package study.bible.king.james;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command (README): launches the launcher as Android would, follows the screen it opens,
 * prints the texts that screen shows and saves its picture to target/start.png. The device has
 * granted the app's permissions (without them the launcher opens the intro). Not part of the test
 * run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must come before the launcher is built, because its setup decides which screen to open.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_PHONE_STATE");
        // Settings.canDrawOverlays now answers true for this app.
        ShadowSettings.setCanDrawOverlays(true);
        Activity launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        // Null if the launcher started nothing, and then the next line fails with a
        // NullPointerException; an intent without a component fails the same way.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher opened " + next.getComponent().getClassName() + " " + next.getExtras());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the views are measured and laid out; without it the
        // decor view has zero size.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();
        // The screen's loaders read the provider on a background thread; let them deliver.
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 50 ms give the background thread about two seconds of real time; each
            // idle() then runs whatever it posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws IllegalArgumentException if the decor view's width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project root under Maven;
        // FileOutputStream throws if the target folder does not exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /**
     * A hidden or gone view returns before its children are visited, so its whole subtree is
     * skipped. Texts print in pre-order with the same two-space indent at every depth, and empty
     * texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
