/*
 * Handles alarm broadcasts by their action string. "1" reads a verse from BibleDatabase, caches it
 * in the "dailyVerse" preference and posts a notification for it; "2" cancels the alarm when it is
 * enabled; null, empty or any other action does nothing. Tapping the notification opens
 * VerseImageActivity with the verse as extras, and its action button opens ZebulunProcess.
 * Collapsed and expanded layouts are chosen by API level, with the expanded one held in the
 * remoteViews field between building it and attaching it.
 */
package study.bible.king.james;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class ZechariahKingdoms extends BroadcastReceiver
{

    /**
     * Set only on API 21 and later; the code that attaches it runs only on API 22 and later.
     */
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // If action is null or empty exit
        if (action != null) {
            if (!action.equals("")) {
                final AppUtils settings = AppUtils.INSTANCE;
                if (action.equals("1")) {
                    // Get a valid DB and get a verse to extract information from
                    BibleDatabase db = new BibleDatabase(context);
                    db.open();
                    // The list must be either empty or hold at least five entries, with entries 0
                    // to 2 numeric.
                    ArrayList<String> verseInfo = db.getDailyVerseInfo();

                    // get resources
                    Resources res = context.getResources();
                    String channelId = res.getString(R.string.sender_id);

                    if (verseInfo.size() > 0) {

                        String vText = verseInfo.get(4);
                        String bName = verseInfo.get(3);
                        // The entries are, in order, verse 0, book id 1, chapter 2, book name 3
                        // and text 4. For book name John, chapter 3 and verse 16, the message
                        // reads John 3:16 followed by the quoted text.
                        int verseNumber = Integer.parseInt(verseInfo.get(0));
                        int chapterNumber = Integer.parseInt(verseInfo.get(2));
                        int bId = Integer.parseInt(verseInfo.get(1));
                        int bChapters = db.getChapterCount(bId);
                        String msg = bName + " " + chapterNumber + ":" + verseNumber + " \"" + vText + "\"";

                        // Cache the daily verse in the preferences
                        int imgBg = settings.getRandomBackground(context);
                        // save daily verse data
                        String dailyDataCache = bId + "|" + db.getBookName(bId) + "|" + chapterNumber + "|" + verseNumber + "|" + imgBg + "|" + bChapters + "|" + bName + "|" + vText;
                        // Stored fields in order: book id, getBookName(bId), chapter, verse,
                        // background, chapter count, bName and the verse text.
                        settings.getPreferences(context).edit()
                                .putString("dailyVerse", dailyDataCache)
                                .apply();

                        // add ding sound
                        Uri ding = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // on touch intent
                        Intent intentOnTap = new Intent(context, VerseImageActivity.class);
                        intentOnTap.putExtra("ChapQuant", bChapters);
                        intentOnTap.putExtra("v_text", vText);
                        intentOnTap.putExtra("b_name", bName);
                        intentOnTap.putExtra("v_number", verseNumber);
                        intentOnTap.putExtra("c_number", chapterNumber);
                        intentOnTap.putExtra("b_id", bId);
                        intentOnTap.putExtra("imgBg", imgBg);
                        intentOnTap.putExtra("from", "daily");
                        // A unique action per alarm makes this intent differ under
                        // Intent.filterEquals, so getActivity creates a new PendingIntent instead
                        // of returning an older one with stale extras.
                        intentOnTap.setAction(Long.toString(System.currentTimeMillis()));

                        // Build notification
                        Intent notificationIntent = new Intent(context, ZebulunProcess.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        notificationIntent.putExtra("Daily", 1);
                        // Both request codes are currentTimeMillis truncated to int and may be
                        // equal, but the intents target different activities, so they stay
                        // separate. FLAG_ONE_SHOT lets each be sent only once.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentOnTap, PendingIntent.FLAG_ONE_SHOT);
                        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                        // Selectively use an alternative more standard layout contingent on android version
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                        int drawable = R.drawable.ic_launcher;
                        RemoteViews remoteViews;
                        // Below API 21, only the collapsed layout exists and the launcher icon is
                        // kept. From API 21, the expanded layout goes into the field, and the
                        // collapsed view uses another layout with the book icon.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.understandin_children);
                        } else {
                            // New expanded layout
                            this.remoteViews = new RemoteViews(
                                    context.getPackageName(),
                                    R.layout.though_behold);
                            // formatting for new layout
                            this.remoteViews.setTextViewText(R.id.notificationText, "\"" + vText + "\"");
                            this.remoteViews.setTextViewText(R.id.verseNumber, bName + " " + chapterNumber + ":" + verseNumber);

                            // load background and set with scale
                            Bitmap img_bg;
                            img_bg = settings.loadBackground(context, imgBg);
                            img_bg = settings.processBitmap(img_bg);
                            this.remoteViews.setImageViewBitmap(R.id.verseImg, img_bg);
                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.seventeen_officers);
                            drawable = R.drawable.ic_book;
                        }

                        // same content in old and new layouts
                        remoteViews.setTextViewText(R.id.notificationText, "\"" + vText + "\" (+)");
                        remoteViews.setTextViewText(R.id.verseNumber, bName + " " + chapterNumber + ":" + verseNumber);

                        // load background and set with scale
                        Bitmap img_bg;
                        // The background is loaded and processed again for the collapsed view, so
                        // both views show the image chosen by imgBg.
                        img_bg = settings.loadBackground(context, imgBg);
                        img_bg = settings.processBitmap(img_bg);
                        remoteViews.setImageViewBitmap(R.id.verseImg, img_bg);

                        // Uses a legacy priority; on API 26 and later, the importance of the
                        // channel created below governs instead.
                        Notification.Builder builder = new Notification.Builder(context)
                                .setSmallIcon(drawable)
                                .setContentTitle(context.getResources().getString(R.string.title))
                                .setContentText(msg)
                                .setAutoCancel(true)
                                .setContent(remoteViews)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setSound(ding);

                        // On API 24 and later, the expanded layout becomes the custom big view.
                        // API 22 and 23 get it through bigContentView after build below. On API 21
                        // it is built but neither branch attaches it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            builder.setCustomBigContentView(this.remoteViews);
                        }

                        builder.setContentIntent(pendingIntent);
                        builder.addAction(R.drawable.ic_notification, context.getString(R.string.menu_settings), pendingNotificationIntent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Create the notification channel but only on API 26+ because
                            // the NotificationChannel class is new and not in the support library
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            // The channel id comes from the sender_id string, and the channel name
                            // is the package name.
                            NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), importance);
                            if (notificationManager != null)
                                notificationManager.createNotificationChannel(channel);
                            builder.setChannelId(channelId);
                        }

                        // build the real notification and expose
                        Notification notification = builder.build();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            notification.bigContentView = this.remoteViews;
                        }

                        // show the notification
                        if (notificationManager != null)
                            notificationManager.notify(3010, notification);
                    }

                    // close open cursor
                    db.close();
                } else if (action.equals("2")) {
                    // Action "2" only cancels the alarm; nothing is shown and the database is not
                    // opened.
                    if (settings.isAlarmEnabled(context))
                        settings.cancelAlarm(context);

                }
            }
        }
    }
}
