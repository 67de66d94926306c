/*
 * Gathers the app's shared helpers on one enum singleton, reached as AppUtils.INSTANCE: ad source
 * setup and defaults, text formatting, view and bitmap helpers, device checks, screen navigation,
 * the rate prompt and exit ad, and the daily verse alarm. Persistent state goes through
 * getPreferences, the private "BiblePreferences" file. Flags there such as appActive,
 * serviceRunning, promptPending and exitRuns let screens, receivers and the toolbar service see
 * what the others did. The exit path keeps one in-memory flag, exitPending, which showExitAd sets
 * and shouldFinish reads once. scheduleAlarm, isAlarmEnabled and cancelAlarm must build matching
 * PendingIntents through alarmIntent, or the check and the cancel cannot find the alarm.
 */
package study.bible.king.james;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;
import study.bible.king.james.azbsqjashc.KnoweSpeak;
import study.bible.king.james.azbsqjashc.TeachiManasse;

/**
 * Helpers shared by the screens, receivers and the toolbar service. App state lives in the
 * "BiblePreferences" file; what the settings screen edits lives in the default preferences.
 */
public enum AppUtils {
    INSTANCE;

    /** The daily verse alarm: request code 1, action "1", received by ZechariahKingdoms. */
    private static final int DAILY_ALARM_ID = 1;
    /**
     * Together with DAILY_ALARM_ID and DAILY_ACTION this fixes the PendingIntent that
     * isAlarmEnabled and cancelAlarm look up; an alarm scheduled with other values is invisible to
     * both.
     */
    private static final String DAILY_RECEIVER = "ZechariahKingdoms";
    private static final int DAILY_ACTION = 1;

    /** Phone makers' autostart settings screens, opened by the intro's autostart slide. */
    public final Intent[] autostartIntents = {
            autostart("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            autostart("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            autostart("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            autostart("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            autostart("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            autostart("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            autostart("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            autostart("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            autostart("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    };

    /** Set when the exit path showed an ad; home finishes when it comes back into view. */
    private boolean exitPending;

    /** The application whose screens register keeps marking active. */
    private Application registeredApp;

    /**
     * Explicit intent to one activity, by package and class; starting one throws
     * ActivityNotFoundException on a device without that package.
     */
    private static Intent autostart(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /**
     * Every persistent flag in this class is read and written here; MODE_PRIVATE keeps the file to
     * this app, and the same name gives the same shared instance in the process, so one method's
     * edits are seen by the others at once.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    //==============================================================================================
    // Setup
    //==============================================================================================

    /** Turns the ad sources on whose unit ids are configured. */
    public void setupService(Context context) {
        // A source counts as configured when its unit id resource is not empty; loadAd checks
        // admobEnabled before asking for an interstitial.
        BibleApplication.admobEnabled = !context.getString(R.string.admob_banner).isEmpty();
        BibleApplication.facebookEnabled = !context.getString(R.string.fb_native).isEmpty();
        // Native ads from that source follow the same switch; no separate unit id is checked for
        // them.
        BibleApplication.facebookNativeEnabled = BibleApplication.facebookEnabled;
    }

    /** Stores the defaults that the screens read and have no default for, once per process. */
    public void setupDefaults(Context context) {
        // apply writes to disk in the background, yet later reads in this process see the value at
        // once, so a screen reading bookTotal right after setup gets it.
        getPreferences(context).edit()
                .putInt("bookTotal", context.getResources().getInteger(R.integer.book_total))
                .apply();
        // Static flag, so it resets with the process; it is set only after the write above has
        // been queued.
        BibleApplication.setupDone = true;
    }

    /** True until this process has turned the ad sources on and stored the defaults. */
    public boolean needsSetup(Context context) {
        // The context is unused; the answer rests only on the static flag.
        return !BibleApplication.setupDone;
    }

    /** What the toolbar service does on its start: ad sources on, defaults stored. */
    public void runSetup(Context context) {
        setupService(context);
        // setupDone is set last, inside setupDefaults, so needsSetup stays true if an earlier step
        // throws.
        setupDefaults(context);
    }

    /** Makes sure the settings screen's defaults are stored before a screen reads them. */
    public void loadUserSettings(Context context) {
        // With readAgain false the defaults from R.xml.pref are written only on the first call
        // ever, and values already stored are never overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.pref, false);
    }

    /** Colours the status bar with the app's primary colour. */
    public void setupWindow(Context context, Window window) {
        // The window must draw the system bar backgrounds, or the colour set next has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /** Applies a text scale (1.0 = system size) to the given activity's resources. */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // fontScale alone changes only the configuration; scaledDensity is what sp sizes are
        // converted with, so both are set. E.g. density 2.0 and scale 1.2 give 2.4 px per sp.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        // Only this context's resources change; text sizes resolved after the call use the new
        // scale.
        context.getResources().updateConfiguration(configuration, metrics);
    }

    //==============================================================================================
    // Text
    //==============================================================================================

    public String getTranslation(Context context) {
        return context.getString(R.string.translation);
    }

    /** A book name or verse of the given translation as shown: KJV's pilcrows are dropped. */
    public String formatText(String text, String translation) {
        // Only KJV text is altered; other translations are just trimmed.
        if ("KJV".equals(translation)) {
            text = text.replace("\u00B6", "");
        }
        // Trimming after the removal also drops the space that followed a leading mark.
        return text.trim();
    }

    /** "3:" gives "3". */
    public String digitsOnly(String text) {
        // Every non-digit goes, so "Psalm 23" gives "23", and text with no digit gives an empty
        // string, which Integer.parseInt rejects.
        return text.replaceAll("[^0-9]", "");
    }

    /** The text with every occurrence of symbol drawn in the given colour. */
    public SpannableString colorSymbol(String text, String symbol, int color) {
        SpannableString span = new SpannableString(text);
        // Each search restarts past the match just coloured, so matches never overlap: "aaa" with
        // "aa" colours only 0 to 2. symbol must not be empty, or the search never moves on.
        for (int i = text.indexOf(symbol); i >= 0; i = text.indexOf(symbol, i + symbol.length())) {
            // Each match gets its own span object, because setting one span instance again only
            // moves it to the new range.
            span.setSpan(new ForegroundColorSpan(color), i, i + symbol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** A note's stored date (yyyy-MM-dd) in the device's medium date format. */
    public String formatDate(String date) {
        // The stored form is parsed with Locale.US so its digits read the same on every device,
        // while the output follows the device's locale.
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not parse is returned as stored, so callers always get a string back.
            return date;
        }
    }

    /**
     * The text a verse is shared with. "FB" is the quote of a Facebook link share (the link goes
     * separately); "WA" is WhatsApp's bold reference; any other type is the copy and share form.
     */
    public String buildShareText(Context context, String type, String book, String chapter, String verse, String text) {
        // E.g. book "John", chapter "3" and verse "16" give "John 3:16".
        String reference = book + " " + chapter + ":" + verse;
        // The verse may hold HTML markup; fromHtml renders it to plain text before it is quoted.
        String quote = "\"" + Html.fromHtml(text).toString().trim() + "\"";
        // The store page of this app's own package, so every build links to its own listing.
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (type) {
            // The link goes to Facebook separately, so the text holds only the quote and the
            // reference.
            case "FB":
                return quote + " " + reference;
            case "WA":
                // The asterisks make the reference bold in WhatsApp: "*John 3:16*", a blank line,
                // the quote, a blank line, the link.
                return "*" + reference + "*\n\n" + quote + "\n\n" + link;
            default:
                // Every other type, including an empty one, gets the full form with the app title;
                // type must not be null, as a switch on a null string throws.
                return "\u271D " + reference + "\n\n" + quote + "\n\n" + context.getString(R.string.title) + "\n\n" + link;
        }
    }

    /** Title size in sp for the verse image: the shorter the verse, the larger. */
    public float getFitTextSize(int textSize, String text) {
        int length = text.length();
        // Thresholds are checked from the shortest up, so the first that fits wins: with textSize
        // 20, a 100-character verse gets 20 × 1.6 = 32, and one of 350 characters stays at 20.
        if (length <= 60) return textSize * 2f;
        if (length <= 120) return textSize * 1.6f;
        if (length <= 200) return textSize * 1.3f;
        if (length <= 300) return textSize * 1.1f;
        return textSize;
    }

    //==============================================================================================
    // Views
    //==============================================================================================

    public int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density and the result is rounded: 8 dp at
        // density 2.75 gives 22 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public int pxToDp(Context context, int px) {
        // The inverse of dpToPx, rounded: 33 px at density 2.0 gives 16.5, which rounds to 17.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The system navigation bar's height in px; 0 where the system has none. */
    public int getNavigationBarHeight(Context context) {
        // The platform's own dimension is looked up by name; a 0 id means the name is unknown on
        // this device.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The row view at a list position, built by the adapter when it is scrolled out of view. */
    public View getViewByPosition(int position, ListView listView) {
        // E.g. first visible position 10 with 5 children: positions 10 to 14 map to children 0 to
        // 4, so position 12 returns child 2.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // Off screen, the adapter builds a new row with no recycled view; that row is not
            // attached to the list, so changes to it are not shown.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /** Fades a view's background from one colour to another; repeat replays the fade. */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int repeat) {
        // ArgbEvaluator blends each colour channel, so the background passes through the
        // in-between colours instead of jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        // The repeat count adds to the first run: 0 plays once, 2 plays three times,
        // ValueAnimator.INFINITE never stops; each repeat starts again from fromColor.
        animator.setRepeatCount(repeat);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on every frame with the blended colour, which the evaluator hands back
                // boxed as an Integer.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Fades a view in over the given time. */
    public void applyTransition(View view, int duration) {
        // Alpha is set to 0 first so the fade always starts fully transparent, even on a view that
        // was already visible.
        view.setAlpha(0f);
        // The property animator starts on its own at the next frame, so no start call is needed.
        view.animate().alpha(1f).setDuration(duration);
    }

    /** A snackbar on the given view ("LONG" or short), or a toast when there is no view. */
    public void showMessage(Context context, View view, String message, String length) {
        // Any other length, null included, means short.
        boolean isLong = "LONG".equals(length);
        // A snackbar needs a view to find its parent layout; without one a toast is used, which
        // needs only the context.
        if (view != null) {
            Snackbar.make(view, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    //==============================================================================================
    // Verse image backgrounds and bitmaps
    //==============================================================================================

    /** A random index into the verse backgrounds. */
    public int getRandomBackground(Context context) {
        // The array's length bounds the pick, so the index is always valid for
        // getBackgroundDrawable; the array must hold at least one entry, as nextInt needs a
        // positive bound.
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        int count = backgrounds.length();
        // The TypedArray is recycled as soon as its length is read, and it is not read again after
        // that.
        backgrounds.recycle();
        return new Random().nextInt(count);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        // The drawable is fetched before recycle, since a recycled array must not be read.
        Drawable drawable = backgrounds.getDrawable(index);
        backgrounds.recycle();
        return drawable;
    }

    /** The background drawn into a 1024x512 bitmap. */
    public Bitmap loadBackground(Context context, int index) {
        // A fixed 2:1 canvas; the drawable is stretched to fill it, whatever its own size.
        Bitmap bitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
        Drawable drawable = getBackgroundDrawable(context, index);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scales a background to 512 px wide, which keeps the notification's views small. */
    public Bitmap processBitmap(Bitmap bitmap) {
        // Multiplying before dividing keeps integer precision: 1024 × 512 gives 512 × 256, and
        // 1000 × 700 gives 700 × 512 / 1000 = 358.
        int height = bitmap.getHeight() * 512 / bitmap.getWidth();
        // Filtering smooths the downscale.
        return Bitmap.createScaledBitmap(bitmap, 512, height, true);
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it looks now into the bitmap, without adding it to any window.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as fileName.jpg: in the public pictures folder when storage may be written
     * (before Android 10), else in the app's own pictures folder. With addToGallery and the
     * permission, it is also added to the gallery and that address is returned; otherwise the file's
     * content:// address from the app's FileProvider, which other apps may open. Null when it could
     * not be saved.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap, boolean hasStoragePermission, String title, String description,
                          String fileName, String folder, boolean addToGallery) {
        // The public folder is used only with the permission and below Android 10; the app's own
        // folder needs no permission.
        File root = hasStoragePermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(root, folder);
        // mkdirs also returns false when the folder already exists, so its result is not checked;
        // a folder that really is missing makes opening the file below throw an IOException.
        dir.mkdirs();
        // A file of the same name in that folder is overwritten.
        File file = new File(dir, fileName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100; the bitmap itself is left as it was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            if (addToGallery && hasStoragePermission) {
                // insertImage copies the file into the media store; a null result falls through to
                // the FileProvider address.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), title, description);
                if (url != null) {
                    return Uri.parse(url);
                }
            }
        } catch (IOException e) {
            return null;
        }
        // The authority is the package name plus ".fileprovider", so the app's provider must be
        // declared under that name with a path that covers this folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    //==============================================================================================
    // Device
    //==============================================================================================

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null; a network that exists but is still connecting counts as
        // offline.
        return network != null && network.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** Any Facebook app; Audience Network ads need one too. */
    public boolean isFacebookInstalled(Context context) {
        // Stops at the first package found; the order only changes how many lookups are made.
        for (String app : new String[]{"com.facebook.katana", "com.facebook.orca", "com.facebook.android", "com.facebook.lite"}) {
            if (isPackageInstalled(context, app)) return true;
        }
        return false;
    }

    /** True below a quarter of the media volume, too low to hear the reading. */
    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: with a maximum of 15, 15 / 4 = 3, so volumes 0 to 2 are low and 3 is
        // not.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
    }

    //==============================================================================================
    // Navigation
    //==============================================================================================

    /** Opens the reader at a verse; daily 1 highlights it as the daily verse. */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // Everything the reader needs goes as extras under these keys; the book name is trimmed
        // before it is sent.
        Intent intent = new Intent(context, AmongPhysician.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName.trim());
        intent.putExtra("Ver", verse);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    /** Opens the other version's verse image on the daily verse; from is where it was opened. */
    public void openDailyVerse(Context context, String from, int chapterCount, String text, String bookName,
                               String verse, int chapter, int bookId, int background) {
        Intent intent = new Intent(context, KnoweSpeak.class);
        intent.putExtra("wunequaPsalms", from);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verse must be digits only, e.g. what digitsOnly gives; otherwise parseInt throws
        // NumberFormatException before anything starts.
        intent.putExtra("v_number", Integer.parseInt(verse));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        context.startActivity(intent);
    }

    /** Back from a verse image that the daily verse opened: home opens when no screen of the app is. */
    public void handleDailyBack(Context context, String screen) {
        // The flag is cleared first, so the app is no longer treated as opened from the daily
        // verse, whether or not home starts.
        BibleApplication.openedFromDaily = false;
        Analytics.INSTANCE.trackEvent(context, screen, "Back", "Daily");
        // appActive stands for an open screen of the app; when none is open, closing this one
        // would leave nothing, so home is started.
        if (!isAppActive(context)) {
            Intent intent = new Intent(context, HomeActivity.class);
            // NEW_TASK lets a non-activity context start it; CLEAR_TOP brings an existing home to
            // the top by finishing the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public void openUrl(Context context, String url) {
        // Nothing is caught here, so with no app to open the address, ActivityNotFoundException
        // reaches the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Whether the web page "str" (store) or "vid" (video) is offered. */
    public boolean isFeatureEnabled(Context context, String whoUrl) {
        // An exact, case-sensitive match against the configured list; a code missing from it means
        // the page is not offered.
        return Arrays.asList(context.getResources().getStringArray(R.array.web_features)).contains(whoUrl);
    }

    public void openFeature(Context context, String whoUrl) {
        Intent intent = new Intent(context, TeachiManasse.class);
        intent.putExtra("whoUrl", whoUrl);
        context.startActivity(intent);
    }

    /** Whether the web pages get a chrome client (progress bar, pop-up links). */
    public boolean useChromeClient(Context context) {
        return context.getResources().getBoolean(R.bool.web_chrome_client);
    }

    /** Leaves the intro for the home screen, telling it where the user came from. */
    public void finishIntro(Context context, String ref) {
        // context must be an Activity, as it is cast and finished right after the start.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("Ref", ref);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public void rateApp(Context context) {
        // The pending prompt is cleared first, so choosing to rate ends it even if no store can be
        // opened.
        getPreferences(context).edit().putBoolean("promptPending", false).apply();
        try {
            // The market scheme opens the store app; without one, ActivityNotFoundException sends
            // the user to the same page in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    //==============================================================================================
    // Permissions (intro)
    //==============================================================================================

    /** True when drawing over other apps is allowed; otherwise opens the system page to allow it. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below Android 6 the permission is granted at install and canDrawOverlays does not exist,
        // so the version check must come first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The answer comes back to the fragment's onActivityResult with request code 45; this
        // method returns false at once, before the user decides.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The rationale dialog reuses the exit dialog's yes and no labels with its own theme;
        // requestCode comes back with the permission result.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.permission_rationale))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    //==============================================================================================
    // Home screen shortcut
    //==============================================================================================

    /** The app's version code; the shortcut is offered once per version. */
    public int getShortcutVersion(Context context) {
        try {
            // The 64-bit version code is cut to int for storage under ShorcutInstalled; 0 comes
            // back if the app's own package cannot be found.
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean canCreateShortcut(Context context) {
        // False on launchers that cannot pin shortcuts; createShortcut's request would then fail
        // and record nothing.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the app and records the version it was offered for. */
    public void createShortcut(Context context, Analytics analytics) {
        Intent launch = new Intent(context, InwardsBuried.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "bible" means every request refers to the same shortcut rather than a new
        // one.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.title))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        // True once the launcher has taken the request; the version is recorded then, not when the
        // user confirms, as no callback is passed.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
            analytics.trackEvent(context, "Shortcut", "Request", "Pin");
        }
    }

    //==============================================================================================
    // Ads and the rate prompt
    //==============================================================================================

    /** No ads once bought, with banners turned off, or offline. */
    public boolean isAdsEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The checks run in order, so the network is queried only when the app is not bought and
        // banners are on.
        return !prefs.getBoolean("isPurchased", false) && !prefs.getBoolean("noBanner", false) && isOnline(context);
    }

    /** Where the banner/native waterfall starts (see R.integer.ad_type). */
    public int getAdType(Context context) {
        return context.getResources().getInteger(R.integer.ad_type);
    }

    /** 1 asks AdMob for a native ad, anything else for its banner. */
    public int getNativeAdType(Context context) {
        return context.getResources().getInteger(R.integer.native_ad_type);
    }

    /** Requests the interstitial that the exit path shows; null when ads are off. */
    public AdManager loadAd(Context context) {
        // Both the configured AdMob source and the user's ad state must allow it; callers get null
        // otherwise and must check for it.
        if (!BibleApplication.admobEnabled || !isAdsEnabled(context)) {
            return null;
        }
        AdManager.INSTANCE.loadAd(context.getString(R.string.admob_inter), context);
        // The singleton is returned while the ad may still be loading; showExitAd later asks it
        // directly.
        return AdManager.INSTANCE;
    }

    /**
     * Exit with an ad on every interval-th exit. When the ad (or the pending prompt instead) is not
     * shown, the app closes at once; after an ad, home finishes when it comes back.
     */
    public void showExitAd(int interval, Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The counter is stored, so it spans app runs: with interval 3, the 3rd, 6th and 9th exits
        // qualify. interval must be positive, or % divides by zero.
        int exits = prefs.getInt("exitRuns", 0) + 1;
        prefs.edit().putInt("exitRuns", exits).apply();
        boolean prompt = hasPendingPrompt(context);
        // showAd is tried first even when a prompt is pending; the early return leaves the app
        // open so the ad or prompt can be seen.
        if (exits % interval == 0 && (AdManager.INSTANCE.showAd(context) || prompt)) {
            // Home finishes on its return only when no prompt is pending; with one pending, the
            // app stays open after it.
            exitPending = !prompt;
            return;
        }
        // Marked inactive before the task's activities close, so receivers and the toolbar no
        // longer treat the app as open.
        setActive(context, false);
        ((Activity) context).finishAffinity();
    }

    /** True once after an exit ad, so home closes when it is shown again. */
    public boolean shouldFinish(Activity activity) {
        // Read and cleared together, so only the first check after an exit ad sees true.
        boolean finish = exitPending;
        exitPending = false;
        if (finish) {
            setActive(activity, false);
        }
        return finish;
    }

    public boolean hasPendingPrompt(Context context) {
        // Set by "Later" in showPrompt and cleared by its rate and no buttons and by rateApp;
        // false when never set.
        return getPreferences(context).getBoolean("promptPending", false);
    }

    /**
     * The rate prompt. "Later" keeps it pending, so the next exit shows it instead of an ad; rate
     * and no clear it. An empty message uses the default text.
     */
    public AlertDialog showPrompt(final Context context, String message) {
        final SharedPreferences prefs = getPreferences(context);
        // message must not be null, as isEmpty is called on it; each button also closes the
        // dialog, and closing it with back leaves promptPending as it was.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.promo_title)
                .setMessage(message.isEmpty() ? context.getString(R.string.promo_message) : message)
                .setPositiveButton(R.string.promo_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.INSTANCE.trackEvent(context, "Prompt", "Click", "Rate");
                        // rateApp clears promptPending itself before opening the store.
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.promo_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.INSTANCE.trackEvent(context, "Prompt", "Click", "Later");
                        prefs.edit().putBoolean("promptPending", true).apply();
                    }
                })
                .setNegativeButton(R.string.promo_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.INSTANCE.trackEvent(context, "Prompt", "Click", "No");
                        prefs.edit().putBoolean("promptPending", false).apply();
                    }
                })
                .show();
    }

    /** The promo on home's listed runs and title tap: the rate prompt, unless home is closing. */
    public Dialog showPromo(Analytics tracker, Context context, Activity activity) {
        // A finishing activity's window is going away, so no dialog is attached to it.
        if (activity.isFinishing()) {
            return null;
        }
        tracker.trackEvent(context, "Promo", "Show", activity.getClass().getSimpleName());
        // The activity, not the plain context, hosts the dialog, since an AlertDialog needs an
        // activity window; the empty message picks the default text.
        return showPrompt(activity, "");
    }

    /**
     * Asks for a rating of the given feature (the toolbar: "tool"). Rate and no set rateMeTool, so
     * it is not asked again; later leaves it for a later run.
     */
    public Dialog showToolDialog(final Context context, final String feature) {
        final SharedPreferences prefs = getPreferences(context);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tool_title)
                .setMessage(R.string.tool_message)
                .setPositiveButton(R.string.promo_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.INSTANCE.trackEvent(context, "Prompt " + feature, "Click", "Rate");
                        // rateMeTool 1 marks the question as answered; the same key is used
                        // whatever feature name is passed.
                        prefs.edit().putInt("rateMeTool", 1).apply();
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.promo_later, null)
                .setNegativeButton(R.string.promo_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.INSTANCE.trackEvent(context, "Prompt " + feature, "Click", "No");
                        prefs.edit().putInt("rateMeTool", 1).apply();
                    }
                })
                .show();
    }

    /** Shows a loaded AdMob native ad in its view: headline, body, call to action and, if asked, media. */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withMedia) {
        // The views are registered with the ad view before setNativeAd, so the ads library can
        // track clicks and impressions on them.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // INVISIBLE rather than GONE keeps the layout's spacing when an ad has no body or no call
        // to action; the headline is always shown.
        adView.getBodyView().setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        adView.getCallToActionView().setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        MediaView mediaView = adView.findViewById(R.id.admobnativead_media);
        // Without media the view is hidden and never registered, so the ad shows without it.
        if (withMedia) {
            adView.setMediaView(mediaView);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            mediaView.setVisibility(View.GONE);
        }
        // Called last, once every view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    //==============================================================================================
    // App state for the toolbar service and receivers
    //==============================================================================================

    /** A real launch: marks the app active and logs whether the feature (the toolbar) runs. */
    public void trackLaunch(Context context, Analytics tracker, String feature) {
        // appActive is set before the event is logged, so receivers see the app as open from this
        // point on.
        setActive(context, true);
        // Written by setServiceRunning; false when never set.
        boolean running = getPreferences(context).getBoolean("serviceRunning", false);
        tracker.trackEvent(context, "Launch", feature, running ? "On" : "Off");
    }

    /** Whether the user has the app open: toolbar buttons then open screens directly. */
    public void setActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    /** Marks the app active whenever one of the application's screens starts; once per application. */
    public void register(Application application) {
        // Registering again for the same application would add a second callback; a different
        // Application object registers anew.
        if (registeredApp == application) {
            return;
        }
        registeredApp = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only a start marks the app active; the other callbacks are empty because the
            // interface requires them all.
            public void onActivityStarted(Activity activity) {
                setActive(activity, true);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isAppActive(Context context) {
        // False when never set.
        return getPreferences(context).getBoolean("appActive", false);
    }

    public void setServiceRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("serviceRunning", running).apply();
    }

    /** "phone", "music" or "none": what holds the audio while the toolbar service runs. */
    public String getAudioMode(Context context) {
        // "none" when no mode has been stored.
        return getPreferences(context).getString("audioMode", "none");
    }

    public void setAudioMode(Context context, String mode) {
        getPreferences(context).edit().putString("audioMode", mode).apply();
    }

    /** Returns the audio system to its normal mode once a call has ended. */
    public void resetState(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * True when the phone is in a call state other than the given one: with CALL_STATE_IDLE, while
     * a call rings or is under way.
     */
    public boolean hasCallState(int state) {
        TelephonyManager phone = (TelephonyManager) BibleApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Compared with the one state given: with CALL_STATE_IDLE, ringing and off-hook give true;
        // with CALL_STATE_RINGING, idle and off-hook give true. The application context is used,
        // so no caller context is needed.
        return phone.getCallState() != state;
    }

    //==============================================================================================
    // Daily verse
    //==============================================================================================

    /**
     * The cached daily verse (stored as bookId|bookName|chapter|verse|imgBg|chapters|name|text) in
     * the order its readers take: chapters, text, bookId, name, verse, chapter, chapters, imgBg.
     * Empty when nothing is cached.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        // A limit of 8 lets the last field, the text, hold "|" itself. E.g.
        // "1|Genesis|1|3|4|50|n|t" gives 50, t, 1, n, 3, 1, 50, 4; the stored book name in field 1
        // is not returned.
        String[] p = getPreferences(context).getString("dailyVerse", "").split("\\|", 8);
        // Fewer than 8 fields leaves the list empty, and so does the empty default, which splits
        // into one field.
        if (p.length == 8) {
            Collections.addAll(verse, p[5], p[7], p[0], p[6], p[3], p[2], p[5], p[4]);
        }
        return verse;
    }

    /** A list stored under key as "|"-joined text; empty when nothing is stored. */
    public ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = getPreferences(context).getString(key, "");
        if (!stored.isEmpty()) {
            // A limit of -1 keeps empty trailing entries: "a||b|" gives four items, the second and
            // last empty.
            Collections.addAll(list, stored.split("\\|", -1));
        }
        return list;
    }

    /** Default daily verse time as {hour, minute}, as the settings' default "8:00". */
    public int[] getDefaultTime() {
        // A new array on every call, so callers may change it.
        return new int[]{8, 0};
    }

    /** The default time as "hour:minute". */
    public String getDefaultVerseTime() {
        // Minutes are not padded: this gives "8:0", which scheduleAlarm still parses as 8 and 0.
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    private PendingIntent alarmIntent(Context context, int id, String receiverName, int action, int flags) {
        // The action is the number as text, and the class name is built from this class's package,
        // so the receiver must live in study.bible.king.james.
        Intent intent = new Intent(String.valueOf(action));
        intent.setClassName(context, AppUtils.class.getPackage().getName() + "." + receiverName);
        // Request code, action and component identify the PendingIntent and extras do not, so the
        // same id, receiver and action always give back the same one.
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * Sets a repeating alarm at time ("hour:minute"), every "day" or "week", that broadcasts action
     * to the named receiver; the time is kept under prefKey in the app's preferences.
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiverName, int action, String prefKey) {
        // time must be "hour:minute" with numeric parts, or parsing throws; seconds and
        // milliseconds are zeroed so the alarm falls exactly on the minute.
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow: scheduled at 9:30 with "8:00", the first
        // alarm is tomorrow at 8:00. With "week" the first still comes within a day, then every 7
        // days.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at wall-clock time; with the same PendingIntent, a new alarm
        // replaces the previous one instead of adding a second.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), interval,
                alarmIntent(context, id, receiverName, action, PendingIntent.FLAG_UPDATE_CURRENT));
        // The time is stored only after the alarm is set, under the key the caller chooses.
        getPreferences(context).edit().putString(prefKey, time).apply();
    }

    public boolean isAlarmEnabled(Context context) {
        // FLAG_NO_CREATE returns null instead of making one, so this is true only while the daily
        // alarm's PendingIntent exists.
        return alarmIntent(context, DAILY_ALARM_ID, DAILY_RECEIVER, DAILY_ACTION, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void cancelAlarm(Context context) {
        // FLAG_UPDATE_CURRENT always yields a PendingIntent to cancel, even when none existed
        // before.
        PendingIntent pending = alarmIntent(context, DAILY_ALARM_ID, DAILY_RECEIVER, DAILY_ACTION, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        // Cancelling the PendingIntent itself as well makes isAlarmEnabled return false
        // afterwards; cancelling only the alarm would leave the PendingIntent in place.
        pending.cancel();
    }
}
