/*
 * An IntentService whose every run does two things in order: it checks the away-from-game reminder
 * schedule, then it may add one life. Life counts and timings are kept in the "Configaration1"
 * preferences as strings passed through Encoder.Encode and Encoder.Decode. The reminder state is
 * kept in "daysFromGame" as a last day of year plus a "type" step. Both paths notify through
 * buildNotification, which obeys a shared on/off preference and tries to attach a downloaded
 * image. onHandleIntent runs on the service's worker thread, so the blocking download there does
 * not hold up the UI thread.
 */
package com.dalsavia.games.jellies;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsavia.games.jellies.utils.DebugLogger;
import com.dalsavia.games.jellies.utils.Encoder;
import com.dalsavia.games.monsters.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

// Regenerates lives and shows reminder notifications after 1, 2, 3, 7 and 15 days away from the game
public class LifeGenrator extends IntentService
{

    /**
     * Blocks on the network, so call it off the UI thread. Returns null if an IOException occurs
     * or if BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Compares today's day of year with the stored "lastCameIN" day and shows the reminder whose
     * step matches the gap, but only when the hour is 19. Each reminder shown resets "lastCameIN"
     * to today, so the next gap is counted from that reminder. If no day is stored, the gap is 0
     * and nothing shows. If no run lands in hour 19 on the matching day, the gap moves past the
     * step and that reminder does not show.
     */
    public void checkForDaysAwayFromGameAndShowNotification() {
        SharedPreferences pref = getSharedPreferences("daysFromGame", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int lastCameInDay = pref.getInt("lastCameIN", day);
        int daysAwayFromGame = day - lastCameInDay;
        // A day stored last year counts the days of that year too.
        if (daysAwayFromGame < 0) {
            // Stepping back a year makes getActualMaximum return the previous year's length.
            // Example: stored day 360, today day 3, previous year 365 days long: 3 - 360 + 365 =
            // 8.
            calendar.add(Calendar.YEAR, -1);
            daysAwayFromGame += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        SharedPreferences.Editor editor = pref.edit();

        // Hour of the day from 0 to 23 in the default time zone; 19 means the run fell between
        // 19:00 and 19:59.
        int currentTime = (Calendar.getInstance()).get(Calendar.HOUR_OF_DAY);
        if (daysAwayFromGame == 1 && pref.getInt("type", 1) == 1 && currentTime == 19) {
            buildNotification("Big Bad Monster Sighted!", "A new Monster has appeared! Where can it be? Help Dadi find it!");
            editor.putInt("lastCameIN", day);
            editor.putInt("type", 2);
            editor.commit();
        } else if (daysAwayFromGame == 2 && pref.getInt("type", 1) == 2 && currentTime == 19) {
            buildNotification("Dadi needs help. Play now!", "Flying monsters have taken Dadi's grandchildren!");
            editor.putInt("lastCameIN", day);
            editor.putInt("type", 3);
            editor.commit();
        } else if (daysAwayFromGame == 3 && pref.getInt("type", 1) == 3 && currentTime == 19) {
            buildNotification("Have you made Dadi sneeze ?", "Fight the monsters now to unlock powerups!");
            editor.putInt("lastCameIN", day);
            editor.putInt("type", 7);
            editor.commit();
        } else if (daysAwayFromGame == 7 && pref.getInt("type", 1) == 7 && currentTime == 19) {
            buildNotification("Help Dadi fight them!", "Monsters are threatening Dadi.");
            editor.putInt("lastCameIN", day);
            editor.putInt("type", 15);
            editor.commit();
        } else if (daysAwayFromGame == 15 && pref.getInt("type", 1) == 15 && currentTime == 19) {
            buildNotification("Dadi's grandchildren are taken!", "Help her rescue them from big bad monsters now! ");
            editor.putInt("lastCameIN", day);
            // After the 15-day reminder the step goes back to 3, so later reminders repeat on a 3,
            // 7, 15 cycle.
            editor.putInt("type", 3);
            editor.commit();
        }
    }

    /**
     * Every notification uses id 1, so each new one replaces the one before. Tapping it opens
     * Jellies and dismisses it. setOnlyAlertOnce keeps an update to a notification already on
     * screen silent.
     */
    public void buildNotification(String title, String message) {

        // A stored false for "gcm_show_notification" turns off both the reminders and the
        // full-lives notice; if no value is stored, notifications are shown.
        boolean showNotif = getApplicationContext().getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE)
                .getBoolean("gcm_show_notification", true);
        if (!showNotif)
            return;

        int NOTIFICATION_ID = 1;
        getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), Jellies.class), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext()).setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(
                        message)).setContentText(
                        message);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        try {
            final NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            // The image URL comes from preferences, with a fixed default. The picture style is
            // applied only for a non-null bitmap, so a failed download leaves the big-text style
            // in place.
            final Bitmap map = getBitmapFromURL(getApplicationContext().getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE)
                    .getString("BGS_reminder_image_url", "https://cdn.example/Monsters/prealpha/GameOver.png"));
            bigPicStyle.bigPicture(map);
            bigPicStyle.setBigContentTitle(title);
            if (map != null) {
                // Sets the Notification style
                mBuilder.setStyle(bigPicStyle);
            }
        } catch (Exception e) {
        }


        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * The name given to super labels the IntentService worker thread.
     */
    public LifeGenrator() {

        super("LifeGenerator");

    }

    @Override
    protected void onHandleIntent(Intent arg0) {
        checkForDaysAwayFromGameAndShowNotification();
        DebugLogger.LogEvents("in the service", "");
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        long currentTime = System.currentTimeMillis();
        int dayOfMonth = cal.get(Calendar.DATE);

        SharedPreferences pref = this.getSharedPreferences("Configaration1", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();


        // A stored value that does not decode to a number makes parseInt throw
        // NumberFormatException, which ends this run before any life is added.
        String enCodedMaxLifeTime = pref.getString("maxlifegentime", "MTA=");
        int maxLifeTime = Integer.parseInt(Encoder.Decode(enCodedMaxLifeTime));

        String defaultLastLifeTime = Encoder.Encode(Long.toString(0));
        String enCodedlastLifeTime = pref.getString("lastlifetime", defaultLastLifeTime);
        long lastLifeTime = Long.parseLong(Encoder.Decode(enCodedlastLifeTime));

        String defaultDay = Encoder.Encode(Integer.toString(dayOfMonth - 1));
        String enCodedDay = pref.getString("dayofmonth", defaultDay);
        Encoder.Decode(enCodedDay);

        String EncodedMaxLifeCount = pref.getString("maxLifeCount", "NQ==");
        int maxLifeCount = Integer.parseInt(Encoder.Decode(EncodedMaxLifeCount));

        // Elapsed whole minutes, truncated. Example: 125,000 ms since "lastlifetime" gives 2. With
        // maxLifeTime 2 that adds no life, because the test below is strictly greater than.
        long timeGap = (currentTime - lastLifeTime) / (60 * 1000);
        int minDiff = (int) timeGap;
        if (minDiff > maxLifeTime) {

            String encodedLifes = pref.getString("Lifes", "NQ==");
            DebugLogger.LogEvents("ePresent Lifes", " " + encodedLifes);
            int life = Integer.parseInt(Encoder.Decode(encodedLifes));
            DebugLogger.LogEvents("Present Lifes", " " + life);
            if (life < maxLifeCount) {
                life = life + 1;
                Log.d("Updated Lifes", " " + life);
                // Saving now as the last life time restarts the interval, so no further life is
                // added until another maxLifeTime minutes pass.
                edit.putString("lastlifetime", Encoder.Encode(Long.toString(currentTime)));
                edit.putString("Lifes", Encoder.Encode(Integer.toString(life)));
                edit.putString("dayofmonth", Encoder.Encode(Integer.toString(dayOfMonth)));
                edit.commit();
                // Only the run that reaches the cap shows this notification. Later runs at the cap
                // fail life < maxLifeCount and skip it.
                if (life == maxLifeCount) {
                    buildNotification("Fight Monsters Now!", "Steaming Cups of Chai are ready for Dadi. Fight now.");
                }
            }
        }

    }
}
