/*
 * Keeps a foreground service running that shows a toolbar notification and follows audio focus to
 * record an audio mode through AppUtils. onCreate and each onStartCommand both call
 * startForegroundNotification, which does its work only until one attempt succeeds, and
 * requestAudioFocus, which builds a new focus listener each time its conditions hold. Focus
 * changes lead to resetPlaybackState, checkMusicState and onFocusRegained, and delayed work runs
 * on the single scheduled thread. Toolbar taps arrive as broadcasts at the receiver registered by
 * bindToolbarButtons, which logs the action, stores it in preferences and starts the matching
 * activity. onDestroy releases focus, stops the thread and unregisters the receiver.
 */
package study.bible.king.james;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MasterFoundations extends Service {

    /**
     * Singleton through which this service reads and writes the audio mode, the service-running
     * flag and the preferences.
     */
    private final AppUtils settings = AppUtils.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * This single thread runs the periodic re-check that starts on AUDIOFOCUS_LOSS and the delayed
     * check after a transient loss. The periodic task's handle is kept in scheduledTask so a later
     * focus gain can cancel it; onDestroy shuts the thread down.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Handle of the periodic retry started on a permanent focus loss. It is null until the first
     * loss, and cancelScheduledCheck does nothing while it is null.
     */
    private Future<?> scheduledTask;
    /**
     * Receiver most recently registered by bindToolbarButtons, kept so that a later bind or
     * onDestroy can unregister it. It is null until the first bind.
     */
    private BroadcastReceiver toolbarReceiver;
    /**
     * Built from the package name in startForegroundNotification before createNotificationChannel
     * reads it, and null before that.
     */
    public String channelId;
    /**
     * Becomes true only after startForeground returns without throwing, so a failed attempt
     * repeats the whole setup on the next start command.
     */
    private boolean foregroundStarted = false;

    /**
     * Clears the phone mode. Only when the stored mode is exactly "phone" does it switch to "none"
     * and reset state; any other mode, such as "music", is left as it is.
     */
    private void resetPlaybackState() {
        if (settings.getAudioMode(getApplicationContext()).equals("phone")) {
            settings.setAudioMode(getApplicationContext(), "none");
            settings.resetState(getApplicationContext());
        }
    }

    /**
     * Runs five seconds after a transient loss. It first lets checkMusicState set the mode, then
     * writes "phone" when the system audio mode shows a call or a communication session, so that
     * case overrides whatever checkMusicState chose.
     */
    private void onFocusRegained(int focusChange) {
        checkMusicState();
        int mode = audioManager.getMode();
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
            settings.setAudioMode(getApplicationContext(), "phone");
    }

    /**
     * Builds and posts the foreground toolbar notification. The whole body is guarded by
     * foregroundStarted, so once one call succeeds, later calls return at once.
     */
    private void startForegroundNotification() {
        if (!foregroundStarted) {
            // channelId must be set before createNotificationChannel below, which uses it as the
            // channel id.
            channelId = getPackageName() + ".toolbar";
            settings.setServiceRunning(getApplicationContext(), true);
            // setupService and setupDefaults run only while BibleApplication.setupDone is false.
            if (!BibleApplication.setupDone) {
                settings.setupService(this);
                settings.setupDefaults(this);
            }

            createNotificationChannel();
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            PendingIntent pendingIntent;
            RemoteViews views;
            // Picks one of two toolbar layouts by API level. The same views object is used both as
            // the collapsed content and as the big content view set after build.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                views = new RemoteViews(getPackageName(), R.layout.filled_entered);
            } else {
                views = new RemoteViews(getPackageName(), R.layout.incense_merchants);
            }
            // Each call registers a new broadcast receiver in place of the one an earlier attempt
            // registered, so only one answers the toolbar.
            bindToolbarButtons(views, getApplicationContext());

            // Request code 0 and flags 0; tapping the notification body opens HomeActivity.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle(getResources().getString(R.string.title))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setSound(null)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContent(views);

            Notification notification  = builder.build();
            // Setting bigContentView directly makes the expanded notification show the same
            // toolbar layout.
            notification.bigContentView = views;
            try {
                startForeground(4416, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                // starting in the foreground can fail; try again on the next start command
            }
        }
    }

    /**
     * Stops the periodic retry and interrupts it if it is running, because of cancel(true).
     */
    private void cancelScheduledCheck() {
        if (executor != null && scheduledTask != null)
            scheduledTask.cancel(true);
    }

    /**
     * Derives the audio mode from two checks in this order. If music is playing, the mode becomes
     * "music"; then, if settings.hasCallState(CALL_STATE_IDLE) is true, it becomes "phone". When
     * both are true the result is "phone", because the second write wins. When both are false, the
     * stored mode is unchanged.
     */
    private void checkMusicState() {
        if (audioManager.isMusicActive())
            settings.setAudioMode(getApplicationContext(), "music");
        if (settings.hasCallState(TelephonyManager.CALL_STATE_IDLE))
            settings.setAudioMode(getApplicationContext(), "phone");
    }

    /**
     * Asks for focus only when the audio service exists, settings.hasCallState(CALL_STATE_IDLE) is
     * false and no music is playing. Otherwise it returns without touching focusListener. Each
     * call that passes replaces focusListener with a new listener. It is called again by the
     * periodic retry and on AUDIOFOCUS_NONE.
     */
    private void requestAudioFocus() {
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null && !settings.hasCallState(TelephonyManager.CALL_STATE_IDLE) && !audioManager.isMusicActive()) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Every case ends in break, and values such as
                    // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK match no case and are ignored.
                    switch (focusChange) {
                        // Focus came back: stop any pending retry and clear the phone mode.
                        case (AudioManager.AUDIOFOCUS_GAIN): {
                            cancelScheduledCheck();
                            resetPlaybackState();
                        }
                        break;
                        case (AudioManager.AUDIOFOCUS_LOSS): {
                            // On a permanent loss, focus is released and then retried every 60
                            // seconds. The first retry runs after 60 seconds, and a later gain
                            // cancels the retries. A retry left from an earlier loss is cancelled
                            // first, so only one runs.
                            audioManager.abandonAudioFocus(focusListener);
                            cancelScheduledCheck();
                            scheduledTask = executor.scheduleWithFixedDelay(() -> {
                                checkMusicState();
                                requestAudioFocus();
                            }, 60, 60, TimeUnit.SECONDS);
                        }
                        break;
                        case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT): {
                            // The delayed check is not kept in scheduledTask, so
                            // cancelScheduledCheck cannot stop it.
                            executor.schedule(() -> {
                                onFocusRegained(focusChange); }, 5000, TimeUnit.MILLISECONDS);
                        }
                        break;
                        // Runs the whole request again, which checks the call and music conditions
                        // once more.
                        case (AudioManager.AUDIOFOCUS_NONE): {
                            requestAudioFocus();
                        }
                        break;
                    }
                }
            };

            // On API 26 and later, this builds a voice-communication AudioFocusRequest that
            // accepts a delayed gain. A delayed result matches neither branch below; the later
            // AUDIOFOCUS_GAIN then reaches the listener, which does the same cancel and reset.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Object lock = new Object();
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusListener)
                                .build();
                int res = audioManager.requestAudioFocus(focusRequest);
                synchronized (lock) {
                    if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        // don't start playback
                    } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // Granted at once, so the handling is the same as for an AUDIOFOCUS_GAIN
                        // callback.
                        cancelScheduledCheck();
                        resetPlaybackState();
                    }
                }
            } else {
                // Before API 26, the listener-based request on the voice-call stream has no
                // delayed gain, so only granted or failed can come back.
                int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    // don't start playback
                } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    cancelScheduledCheck();
                    resetPlaybackState();
                }
            }
        }
    }

    /**
     * Registers the low-importance channel that the foreground notification posts to. Below API 26
     * there are no channels and nothing happens. channelId has to be set before this is called.
     */
    public void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * This is a start-only service: binding returns null, so clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the notification before asking for focus. onStartCommand repeats both calls for each
     * start request.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        requestAudioFocus();
    }

    /**
     * Releases focus only if a listener was ever built. shutdownNow then drops the periodic retry
     * and any pending transient-loss check. The receiver is unregistered from the application
     * context, the same context that startForegroundNotification passed to bindToolbarButtons.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null && focusListener != null)
            audioManager.abandonAudioFocus(focusListener);
        executor.shutdownNow();
        if (toolbarReceiver != null)
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        settings.setServiceRunning(getApplicationContext(), false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // make sure we're running the foreground notification and that we have audio focus
        startForegroundNotification();
        requestAudioFocus();
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Only marks the service as not running and the app as inactive; it does not stop the service
     * or release focus.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // executes when swiped from recents
        settings.setServiceRunning(getApplicationContext(), false);
        settings.setActive(getApplicationContext(), false);
    }

    /**
     * Wires the six toolbar buttons in views to broadcasts and registers the receiver that handles
     * them. Every broadcast PendingIntent uses request code 1, but each intent has a different
     * action, and Intent.filterEquals compares actions, so each button gets its own PendingIntent.
     * Because the action strings are final constants, they can also serve as case labels in the
     * receiver's switch.
     */
    public void bindToolbarButtons(RemoteViews views, Context context) {
        final String broadcastBible = "Bible";
        final String broadcastFavorites = "Favorites";
        final String broadcastNotes = "Notes";
        final String broadcastDaily = "Daily";
        final String broadcastRandom = "Random";
        final String broadcastSettings = "Settings";

        // Each toolbar button sends a broadcast; the receiver below closes open dialogs
        // and then starts the matching activity
        Intent bibleIntent = new Intent(broadcastBible);
        Intent favoritesIntent = new Intent(broadcastFavorites);
        Intent notesIntent = new Intent(broadcastNotes);
        Intent dailyIntent = new Intent(broadcastDaily);
        Intent randomIntent = new Intent(broadcastRandom);
        Intent settingsIntent = new Intent(broadcastSettings);

        PendingIntent pendingIntentBible = PendingIntent.getBroadcast(context, 1, bibleIntent, 0);
        PendingIntent pendingIntentFavorites = PendingIntent.getBroadcast(context, 1, favoritesIntent, 0);
        PendingIntent pendingIntentNotes = PendingIntent.getBroadcast(context, 1, notesIntent, 0);
        PendingIntent pendingIntentDaily = PendingIntent.getBroadcast(context, 1, dailyIntent, 0);
        PendingIntent pendingIntentRandom = PendingIntent.getBroadcast(context, 1, randomIntent, 0);
        PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(context, 1, settingsIntent, 0);

        // Filter for the toolbar broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(broadcastBible);
        intentFilter.addAction(broadcastFavorites);
        intentFilter.addAction(broadcastNotes);
        intentFilter.addAction(broadcastDaily);
        intentFilter.addAction(broadcastRandom);
        intentFilter.addAction(broadcastSettings);

        // The receiver catches, closes dialogs, and starts next activities in our UI context
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // log
                String action = intent.getAction();
                if (action != null) {
                    tracker.trackEvent(context, "Toolbar", "Action", action);
                    // Sending ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade before
                    // the activity opens.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // remember the chosen action for the UI
                    settings.getPreferences(getApplicationContext()).edit().putString("ExtraData", intent.getAction()).apply();
                    Intent mainIntent = null;
                    // When the app is not active, every action goes to InwardsBuried with the
                    // action passed as an extra, and the tab mapping is skipped.
                    if (!settings.isAppActive(getApplicationContext())) {
                        // open the entry activity and pass the action on
                        mainIntent = new Intent(context.getApplicationContext(), InwardsBuried.class);
                        mainIntent.putExtra("Action", intent.getAction());
                    } else {
                        // map the action to its screen
                        int tab = -1;
                        // Only the six filtered actions can arrive, so tab gets a value from 0 to
                        // 5. A value of -1 would leave mainIntent null, and nothing would start.
                        switch (action) {
                            case broadcastBible:
                                tab = 0;
                                break;
                            case broadcastFavorites:
                                tab = 1;
                                break;
                            case broadcastNotes:
                                tab = 2;
                                break;
                            case broadcastDaily:
                                tab = 3;
                                break;
                            case broadcastRandom:
                                tab = 4;
                                break;
                            case broadcastSettings:
                                tab = 5;
                                break;
                        }
                        switch (tab) {
                            case 0:
                                // Take user to the Bible
                                mainIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                                break;
                            case 1:
                                // Take user to the favorites
                                mainIntent = new Intent(context.getApplicationContext(), FavoritesActivity.class);
                                break;
                            case 2:
                                // Take user to the notes
                                mainIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
                                break;
                            case 3:
                                // Take user to the daily verse
                                mainIntent = new Intent(context.getApplicationContext(), VerseImageActivity.class);
                                // getDailyVerse must return either an empty list or at least eight
                                // entries, with entries 0, 2, 4, 5, 6 and 7 numeric; otherwise
                                // parseInt throws or get goes out of range. An empty list opens
                                // VerseImageActivity with no verse extras.
                                ArrayList<String> retData = settings.getDailyVerse(context);
                                if (retData.size() > 0) {
                                    int chapQuant = Integer.parseInt(retData.get(0));
                                    String vText = retData.get(1);
                                    int bId = Integer.parseInt(retData.get(2));
                                    String bName = retData.get(3);
                                    int vNumber = Integer.parseInt(retData.get(4));
                                    int cNumber = Integer.parseInt(retData.get(5));
                                    int bChapters = Integer.parseInt(retData.get(6));
                                    int imgBg = Integer.parseInt(retData.get(7));
                                    mainIntent.putExtra("ChapQuant", chapQuant);
                                    mainIntent.putExtra("v_text", vText);
                                    mainIntent.putExtra("b_name", bName);
                                    mainIntent.putExtra("v_number", vNumber);
                                    mainIntent.putExtra("c_number", cNumber);
                                    mainIntent.putExtra("b_id", bId);
                                    mainIntent.putExtra("imgBg", imgBg);
                                    mainIntent.putExtra("from", "daily");
                                }
                                break;
                            case 4:
                                // Take user to a random verse
                                mainIntent = new Intent(context.getApplicationContext(), VerseImageActivity.class);
                                break;
                            case 5:
                                // Take user to the settings
                                mainIntent = new Intent(context.getApplicationContext(), SettingsActivity.class);
                                break;
                        }
                    }
                    if (mainIntent != null) {
                        // NEW_TASK is required to start an activity from a service context.
                        // CLEAR_TOP clears any activities above an existing instance of the target
                        // in the task.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                    }
                }
            }
        };
        // Now register the broadcasting receiver we just described above
        if (toolbarReceiver != null)
            context.unregisterReceiver(toolbarReceiver);
        // The old receiver is unregistered from the context passed in here, so each call must
        // receive the same context that registered it, or unregisterReceiver throws.
        toolbarReceiver = broadcastReceiver;
        context.registerReceiver(broadcastReceiver, intentFilter);

        // Attach the broadcasts to the toolbar buttons
        views.setOnClickPendingIntent(R.id.btn_bible, pendingIntentBible);
        views.setOnClickPendingIntent(R.id.btn_favorites, pendingIntentFavorites);
        views.setOnClickPendingIntent(R.id.btn_notes, pendingIntentNotes);
        views.setOnClickPendingIntent(R.id.btn_daily, pendingIntentDaily);
        views.setOnClickPendingIntent(R.id.btn_random, pendingIntentRandom);
        views.setOnClickPendingIntent(R.id.btn_settings, pendingIntentSettings);
    }

}
