/*
 * Runs when the FTOS alarm set by ChangeActivityService fires. It builds a notification for each
 * side, posts the one for the selected side, brings MainActivity forward if the flag says so, and
 * records that the current interval has finished. The posted notification's buttons start
 * ChangeActivityService to switch sides or PauseActionService to pause, and both services cancel
 * its id 0. Setting isCurrentTimerFinished lets the next side change advance the pomodoro count
 * instead of resetting it.
 */
package com.allarel.procrastinationtimer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class FTOSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Both receivers use this id, so they share one channel and its sound settings.
     */
    private static final String CHANNEL_ID_TIMERS = "Timers Channel";

    NotificationChannel notificationChannelCurrentActivity;
    NotificationCompat.Builder notificationFTOSS;
    NotificationCompat.Builder notificationFTOSP;
    NotificationManager notificationManager;

    PendingIntent pendingIntentMainActivity;
    PendingIntent pendingIntentChangeActivityService;
    PendingIntent pendingIntentPauseActionService;

    SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentMainActivity = new Intent(context, MainActivity.class);
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request codes 11, 12 and 13 keep these PendingIntents apart from each other and from the
        // alarm PendingIntents, which use 0.
        pendingIntentMainActivity = PendingIntent.getActivity(context, 11, intentMainActivity, 0);
        pendingIntentChangeActivityService = PendingIntent.getService(context, 12, new Intent(context, ChangeActivityService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentPauseActionService = PendingIntent.getService(context, 13, new Intent(context, PauseActionService.class), 0);

        // Channels need API 26 or later. Creating one whose id already exists adds no second
        // channel, and the sound set here only takes effect the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelCurrentActivity = new NotificationChannel(CHANNEL_ID_TIMERS, "Timers", NotificationManager.IMPORTANCE_HIGH);
            notificationChannelCurrentActivity.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.completion_bell2), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(notificationChannelCurrentActivity);
        }

        notificationFTOSS = new NotificationCompat.Builder(context);
        notificationFTOSP = new NotificationCompat.Builder(context);

        // Shown when S is selected: the 52-minute S interval has ended, so the main action offers
        // to start P using the stored labels, with Studying and Procrastinating as defaults.
        notificationFTOSS.setContentTitle("Time to start " + sharedPreferences.getString("stringPText", "Procrastinating") + "!")
                .setContentText("You have been " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for over 52 minutes")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You have been " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for over 52 minutes"))
                .setContentIntent(pendingIntentMainActivity)
                .setColor(sharedPreferences.getInt("intColorMainSelected", 0xFF4F8FCA))
                .setSmallIcon(R.drawable.notificationicon)
                .addAction(R.drawable.procrastinateicon1, "Start " + sharedPreferences.getString("stringPText", "Procrastinating"), pendingIntentChangeActivityService)
                .addAction(R.drawable.pauseicon, "Pause Timer", pendingIntentPauseActionService)
                .setAutoCancel(true)
                .setGroup("Procrastination Timer")
                .setGroupSummary(true)
                .setOngoing(true)
                .setChannelId(CHANNEL_ID_TIMERS);

        // Mirrors the S notification for the 17-minute P interval, with the action offering to
        // start S.
        notificationFTOSP.setContentTitle("Time to start " + sharedPreferences.getString("stringSText", "Studying") + "!")
                .setContentText("You have been " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for over 17 minutes")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You have been " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for over 17 minutes"))
                .setContentIntent(pendingIntentMainActivity)
                .setColor(sharedPreferences.getInt("intColorMainSelected", 0xFF4F8FCA))
                .setSmallIcon(R.drawable.notificationicon)
                .addAction(R.drawable.studyicon1, "Start " + sharedPreferences.getString("stringSText", "Studying"), pendingIntentChangeActivityService)
                .addAction(R.drawable.pauseicon, "Pause Timer", pendingIntentPauseActionService)
                .setAutoCancel(true)
                .setGroup("Procrastination Timer")
                .setGroupSummary(true)
                .setOngoing(true)
                .setChannelId(CHANNEL_ID_TIMERS);

        // With isMinNot on API 26 or later, both notifications take the non-selected colour
        // instead of the selected one.
        if (sharedPreferences.getBoolean("isMinNot", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationFTOSS.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
                notificationFTOSP.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
            }
        }

        // Id 0 replaces any earlier timer notification and is the id ChangeActivityService and
        // PauseActionService cancel.
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            notificationManager.notify(0, notificationFTOSS.build());
        }
        else {
            notificationManager.notify(0, notificationFTOSP.build());
        }

        //bring mainactivity back when it is in foreground
        if (sharedPreferences.getBoolean("isMainActivityForeground", true)) {
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP drops
            // activities above an existing MainActivity.
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentMainActivity);

        }
        // Read by ChangeActivityService, which advances the pomodoro count when this is true and
        // then clears it.
        sharedPreferences.edit().putBoolean("isCurrentTimerFinished", true).apply();
    }
}
