/*
 * Keeps process-wide state in public static fields that any code reads and writes directly, with
 * no locking. It also keeps the application context and the instance, both captured in onCreate.
 * getInstance and getAppContext return null until onCreate has run.
 */
package study.bible.king.james;

import android.app.Application;
import android.content.Context;
import android.location.Location;

/**
 * The Application: holds the process-wide state that screens, ads and the toolbar service share.
 */
public class BibleApplication extends Application {
    private static Context appContext;
    private static BibleApplication instance;

    public static Location location;
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    public static boolean facebookNativeEnabled;
    public static boolean interstitialLoaded;
    public static int interstitialFailCount;
    public static int adDisplayMode;
    public static int openCount;
    /**
     * BaseActivity.onCreate increments this on every screen creation. getCount reads it through
     * the instance even though the field is static.
     */
    public static int counter;
    public static boolean setupDone;
    /** Set by the other version's screens (EliakiSamar, KnoweSpeak). */
    public static String preferenceValue;
    public static int actionCounter;
    public static boolean openedFromDaily;

    /**
     * Unlike the static fields, this value lives on the instance, so callers reach it through
     * getInstance.
     */
    private int pendingAction;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
    }

    public static BibleApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Screens opened since the web page screen last reset the count. */
    public int getCount() {
        return counter;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }
}
