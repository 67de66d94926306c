/*
 * Robolectric tests of the daily verse alarm and notification, the boot and cancel receivers, the
 * MasterFoundations toolbar service and its audio focus handling. Each test starts with the
 * permissions and overlay right granted, drives the app through its launcher InwardsBuried or by
 * sending broadcasts, and reads results back from the shadow alarm, notification and audio
 * managers and from the app's preferences. Broadcasts and clicks take effect only after idle()
 * runs the main looper. The night mode set in one test is process-wide, so restoreDayMode puts the
 * day mode back after each test.
 */
package study.bible.king.james;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private Application app;
    /**
     * The app's shared utility object, used both to set up state and to read what the code under
     * test writes.
     */
    private final AppUtils utils = AppUtils.INSTANCE;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_PHONE_STATE");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The night mode is static: later tests expect the day mode that home applies by default. */
    @After
    public void restoreDayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private List<ScheduledAlarm> alarms() {
        // Every alarm still scheduled with the shadow manager; cancelled alarms drop out of this
        // list.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher as Android starts it, and the home screen it opens. */
    private ActivityController<HomeActivity> launch() {
        InwardsBuried launcher = Robolectric.buildActivity(InwardsBuried.class).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        // Home is built from the intent the launcher started, so whatever the launcher passes on
        // reaches it.
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** The toolbar service the launcher started, created by the system. */
    private MasterFoundations startedToolbar() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MasterFoundations.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(MasterFoundations.class, service).create().startCommand(0, 1).get();
    }

    private static View show(RemoteViews views, Application app) {
        // Inflates the RemoteViews into real views under a throwaway parent, so their text and
        // images can be read and their buttons clicked.
        return views.apply(app, new FrameLayout(app));
    }

    /** The alarm fires next at hour:minute, within a day, every interval. */
    private void assertDailyAlarm(int hour, int minute, long interval) {
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(interval, alarm.getIntervalMs());
        // The trigger must be in the future and at most a day away: at 07:00 an 8:00 alarm waits
        // one hour, at 09:00 it waits 23 hours.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent holds the broadcast for ZechariahKingdoms; its action must be
        // "1", while the tests send "2" to cancel.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("1", broadcast.getAction());
        assertEquals(ZechariahKingdoms.class.getName(), broadcast.getComponent().getClassName());
    }

    @Test
    public void firstRunSetsTheDailyAlarmAndActionTwoCancelsIt() {
        // Only a first run sets the alarm, for 8:00 daily, and stores isAlarm as 1.
        launch();
        assertDailyAlarm(8, 0, AlarmManager.INTERVAL_DAY);
        assertTrue(utils.isAlarmEnabled(app));
        assertEquals(1, utils.getPreferences(app).getInt("isAlarm", 0));

        app.sendBroadcast(new Intent("2").setClass(app, ZechariahKingdoms.class));
        idle();
        assertTrue(alarms().isEmpty());
        assertFalse(utils.isAlarmEnabled(app));

        // Later runs leave the alarm to the settings and the receivers.
        launch();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void alarmPostsTheDailyVerseAndItsTapOpensTheVerseImage() throws Exception {
        launch();
        // Sending the PendingIntent fires the alarm without waiting for its time.
        alarms().get(0).operation.send();
        idle();

        BibleDatabase db = new BibleDatabase(app);
        db.open();
        // As used here, index 0 is the verse number, 1 the book id, 2 the chapter, 3 the book name
        // and 4 the verse text.
        ArrayList<String> verse = db.getDailyVerseInfo();
        int book = Integer.parseInt(verse.get(1));
        String reference = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0);
        // dailyVerse is a |-separated cache: book id, book name, chapter, verse, background,
        // chapter count, book name and verse text, as the sample in the toolbar test shows.
        String[] cache = utils.getPreferences(app).getString("dailyVerse", "").split("\\|");
        assertEquals(book + "|" + db.getBookName(book) + "|" + verse.get(2) + "|" + verse.get(0),
                cache[0] + "|" + cache[1] + "|" + cache[2] + "|" + cache[3]);
        // cache[4] is not compared with the database; it is checked against the tap's imgBg extra
        // below.
        assertEquals(db.getChapterCount(book) + "|" + verse.get(3) + "|" + verse.get(4),
                cache[5] + "|" + cache[6] + "|" + cache[7]);
        db.close();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // 3010 is the id the daily verse notification is posted under.
        Notification notification = shadowOf(manager).getNotification(3010);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals(reference + " \"" + verse.get(4) + "\"",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The collapsed view quotes the text and adds " (+)"; the expanded view shows only the
        // quoted text, with the reference in its own view.
        assertEquals(R.layout.seventeen_officers, notification.contentView.getLayoutId());
        View collapsed = show(notification.contentView, app);
        assertEquals("\"" + verse.get(4) + "\" (+)",
                ((TextView) collapsed.findViewById(R.id.notificationText)).getText().toString());
        assertNotNull(((ImageView) collapsed.findViewById(R.id.verseImg)).getDrawable());
        assertEquals(R.layout.though_behold, notification.bigContentView.getLayoutId());
        View expanded = show(notification.bigContentView, app);
        assertEquals("\"" + verse.get(4) + "\"",
                ((TextView) expanded.findViewById(R.id.notificationText)).getText().toString());
        assertEquals(reference, ((TextView) expanded.findViewById(R.id.verseNumber)).getText().toString());

        // The first action opens ZebulunProcess, the screen tested next.
        assertEquals(ZebulunProcess.class.getName(), shadowOf(notification.actions[0].actionIntent)
                .getSavedIntent().getComponent().getClassName());
        notification.contentIntent.send();
        idle();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(verse.get(4), image.getStringExtra("v_text"));
        assertEquals(book, image.getIntExtra("b_id", 0));
        // The image screen reuses the cached background, so the tap shows the same picture.
        assertEquals(Integer.parseInt(cache[4]), image.getIntExtra("imgBg", -1));
        assertEquals("daily", image.getStringExtra("from"));
    }

    @Test
    public void notificationScreenAppliesTheNightModeAndOpensSettings() {
        utils.getPreferences(app).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        // Only created: the looper is not run, so the recreations that a mode change posts for
        // every AppCompat screen still alive from earlier tests never run.
        ZebulunProcess screen = Robolectric.buildActivity(ZebulunProcess.class).create().get();
        // Only creating the screen applies the stored modType as the process-wide default night
        // mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // NO_HISTORY keeps settings out of the back stack once the user leaves it.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void bootReschedulesFromTheSettingsAndWhichShiningCancels() {
        // verTime is hour:minute and verFreq "week" yields a seven-day interval; the boot receiver
        // rebuilds the alarm from both.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "21:00").putString("verFreq", "week").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertDailyAlarm(21, 0, AlarmManager.INTERVAL_DAY * 7);

        // A boot again replaces the alarm rather than adding one.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().size());

        // Only a broadcast with an action cancels.
        app.sendBroadcast(new Intent().setClass(app, WhichShining.class));
        idle();
        // The broadcast without an action left the alarm on.
        assertTrue(utils.isAlarmEnabled(app));
        app.sendBroadcast(new Intent("2").setClass(app, WhichShining.class));
        idle();
        assertTrue(alarms().isEmpty());
        assertFalse(utils.isAlarmEnabled(app));
    }

    @Test
    public void phoneStateIsReadOnlyWhileTheAppIsActive() {
        final List<String> read = new ArrayList<>();
        // An Intent subclass that records each extra asked for, which shows whether the receiver
        // read the phone state at all.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            @Override
            public String getStringExtra(String name) {
                read.add(name);
                return TelephonyManager.EXTRA_STATE_RINGING;
            }
        };
        new RemembranceChariots().onReceive(app, ringing);
        // While the app is inactive, the receiver returns before reading any extra.
        assertTrue(read.isEmpty());
        utils.setActive(app, true);
        new RemembranceChariots().onReceive(app, ringing);
        // Once the app is active, EXTRA_STATE is the first extra read.
        assertEquals(TelephonyManager.EXTRA_STATE, read.get(0));
    }

    @Test
    public void toolbarButtonsOpenTheirScreensWhileTheAppIsActive() {
        launch();
        MasterFoundations service = startedToolbar();
        // The toolbar runs in the foreground with notification id 4416 and records itself as
        // running in the preferences.
        assertEquals(4416, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(utils.getPreferences(app).getBoolean("serviceRunning", false));
        View toolbar = show(shadowOf(service).getLastForegroundNotification().contentView, app);
        // A cached verse in the dailyVerse layout, for the Daily button to open.
        utils.getPreferences(app).edit().putString("dailyVerse",
                "43|John|3|16|2|21|John|For God so loved the world").apply();

        // The three arrays line up by index: each button stores its action as ExtraData and starts
        // its screen; Daily and Random both open the verse image.
        int[] buttons = {R.id.btn_bible, R.id.btn_favorites, R.id.btn_notes, R.id.btn_daily,
                R.id.btn_random, R.id.btn_settings};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class,
                VerseImageActivity.class, VerseImageActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            toolbar.findViewById(buttons[i]).performClick();
            idle();
            // ExtraData holds the action of the last toolbar tap.
            assertEquals(actions[i], utils.getPreferences(app).getString("ExtraData", null));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Daily opens the cached John 3:16, with chapter count 21 and background 2 taken from
            // the sample string.
            if (actions[i].equals("Daily")) {
                assertEquals("For God so loved the world", opened.getStringExtra("v_text"));
                assertEquals(16, opened.getIntExtra("v_number", 0));
                assertEquals(3, opened.getIntExtra("c_number", 0));
                assertEquals(21, opened.getIntExtra("ChapQuant", 0));
                assertEquals(2, opened.getIntExtra("imgBg", -1));
            }
        }

        // A toolbar started again after its service ended opens one screen per tap.
        service.onDestroy();
        // This service is built without a start intent, yet it still posts its foreground toolbar
        // when created.
        MasterFoundations again = Robolectric.buildService(MasterFoundations.class).create().get();
        show(shadowOf(again).getLastForegroundNotification().contentView, app)
                .findViewById(R.id.btn_notes).performClick();
        idle();
        assertEquals(NotesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No second activity is queued, so one tap starts exactly one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toolbarButtonGoesThroughTheLauncherWhileTheAppIsNotActive() {
        ActivityController<HomeActivity> home = launch();
        MasterFoundations service = startedToolbar();
        // Pausing, stopping and destroying home is what marks the app inactive here.
        home.pause().stop().destroy();
        assertFalse(utils.isAppActive(app));

        show(shadowOf(service).getLastForegroundNotification().contentView, app)
                .findViewById(R.id.btn_favorites).performClick();
        idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(InwardsBuried.class.getName(), launcher.getComponent().getClassName());
        // The chosen action travels as the launcher's Action extra, and home later acts on it.
        assertEquals("Favorites", launcher.getStringExtra("Action"));

        // The launcher opens home, which opens the chosen screen.
        Intent homeIntent = shadowOf(Robolectric.buildActivity(InwardsBuried.class, launcher).setup().get())
                .getNextStartedActivity();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioModeFollowsFocusAndCallState() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        ShadowAudioManager shadowAudio = shadowOf(audio);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);

        // During a call the service asks for no focus and keeps the mode.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        utils.setAudioMode(app, "phone");
        // These are the threads alive before the service, so the final check only looks at threads
        // created after it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<MasterFoundations> toolbar = Robolectric.buildService(MasterFoundations.class).create();
        MasterFoundations service = toolbar.get();
        // No focus request at all during the ringing call.
        assertNull(shadowAudio.getLastAudioFocusRequest());
        assertEquals("phone", utils.getAudioMode(app));

        // Without a call, the granted focus clears "phone" and puts the audio back to normal.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // A second start, now with no call, is what requests focus; the grant resets "phone" and
        // the audio mode.
        service.onStartCommand(null, 0, 2);
        assertEquals("none", utils.getAudioMode(app));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // The listener of the granted request, driven by hand below.
        AudioManager.OnAudioFocusChangeListener listener = shadowAudio.getLastAudioFocusRequest().listener;

        // Five seconds after a short loss: music playing gives "music", a call mode then "phone".
        shadowAudio.setIsMusicActive(true);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The five-second check runs in real time, not on the main looper, so the test sleeps 5.6
        // seconds instead of idling.
        Thread.sleep(5600);
        assertEquals("music", utils.getAudioMode(app));
        // Music is still active, yet the communication mode now gives "phone", so a call mode
        // takes precedence.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Thread.sleep(5600);
        assertEquals("phone", utils.getAudioMode(app));

        // Regaining focus clears "phone" only.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("none", utils.getAudioMode(app));
        utils.setAudioMode(app, "music");
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("music", utils.getAudioMode(app));

        // After a permanent loss's retries start, the service's end leaves no thread of its own.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Destroying the service must end the threads it started; any such thread still alive 2
        // seconds later fails the test.
        toolbar.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "pool-" is the prefix Executors' default thread factory gives its threads, which
            // tells the executor threads apart from the others.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
