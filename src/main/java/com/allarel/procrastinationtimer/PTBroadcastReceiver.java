/*
 * Runs when the PT alarm fires at the end of a pomodoro interval. It picks a progress message from
 * intCurrentPomodoro, posts a notification for the selected side, brings MainActivity forward if
 * the flag says so, and marks the interval finished. The notification's buttons start
 * ChangeActivityService, which then advances the count because isCurrentTimerFinished is true, or
 * PauseActionService. It posts under id 0 on the same channel as FTOSBroadcastReceiver, so one
 * timer notification replaces the other.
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

public class PTBroadcastReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID_TIMERS = "Timers Channel";

    NotificationChannel notificationChannelCurrentActivity;
    NotificationCompat.Builder notificationPTS;
    NotificationCompat.Builder notificationPTP;
    NotificationManager notificationManager;

    PendingIntent pendingIntentMainActivity;
    PendingIntent pendingIntentChangeActivityService;
    PendingIntent pendingIntentPauseActionService;

    SharedPreferences sharedPreferences;

    /**
     * Replaced by the switch below only for counts 1 to 8; any other count leaves this value as it
     * is.
     */
    String stringNotificationContentText = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentMainActivity = new Intent(context, MainActivity.class);
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        pendingIntentMainActivity = PendingIntent.getActivity(context, 11, intentMainActivity, 0);
        pendingIntentChangeActivityService = PendingIntent.getService(context, 12, new Intent(context, ChangeActivityService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentPauseActionService = PendingIntent.getService(context, 13, new Intent(context, PauseActionService.class), 0);

        // The count is read as it stands when the alarm fires, before ChangeActivityService
        // advances it. Odd counts end a 25-minute interval and even counts a 5-minute one, so
        // count 4 ends the second short interval with two pomodoros left.
        switch (sharedPreferences.getInt("intCurrentPomodoro", 0)) {
            case 1 :
                stringNotificationContentText = "You have finished your 1st pomodoro";
                break;
            case 2 :
                stringNotificationContentText = "Just 3 more pomodoros to go";
                break;
            case 3 :
                stringNotificationContentText = "You have finished your 2nd pomodoro";
                break;
            case 4 :
                stringNotificationContentText = "Just 2 more pomodoros to go";
                break;
            case 5 :
                stringNotificationContentText = "You have finished your 3rd pomodoro";
                break;
            case 6 :
                stringNotificationContentText = "Just 1 more pomodoros to go";
                break;
            case 7 :
                stringNotificationContentText = "Congratulations! You have finished your last pomodoro";
                break;
            // Count 8 is the 30-minute interval that closes the cycle; ChangeActivityService then
            // wraps the count to 1 or 0.
            case 8 :
                stringNotificationContentText = "Well done! You have completed a full pomodoro cycle";
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel id and sound as FTOSBroadcastReceiver; it is created here too because
            // either receiver may be the first to run.
            notificationChannelCurrentActivity = new NotificationChannel(CHANNEL_ID_TIMERS, "Timers", NotificationManager.IMPORTANCE_HIGH);
            notificationChannelCurrentActivity.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.completion_bell2), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(notificationChannelCurrentActivity);
        }

        notificationPTS = new NotificationCompat.Builder(context);
        notificationPTP = new NotificationCompat.Builder(context);

        // Shown when S is selected, so its action offers to start P with the stored label.
        notificationPTS.setContentTitle("Time to start " + sharedPreferences.getString("stringPText", "Procrastinating") + "!")
                .setContentText(stringNotificationContentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(stringNotificationContentText))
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

        // For P the title changes at count 8, when the full cycle has ended; otherwise it invites
        // the user to start S.
        notificationPTP.setContentTitle(sharedPreferences.getInt("intCurrentPomodoro", 0) == 8 ? "Pomodoro cycle complete!" : "Time to start " + sharedPreferences.getString("stringSText", "Studying") + "!")
                .setContentText(stringNotificationContentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(stringNotificationContentText))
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

        // As in FTOSBroadcastReceiver, isMinNot on API 26 or later switches both colours to the
        // non-selected one.
        if (sharedPreferences.getBoolean("isMinNot", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationPTS.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
                notificationPTP.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
            }
        }

        // Reusing id 0 replaces any earlier timer notification and lets both services clear it
        // with cancel(0).
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            notificationManager.notify(0, notificationPTS.build());
        }
        else {
            notificationManager.notify(0, notificationPTP.build());
        }

        //bring mainactivity back when it is in foreground
        if (sharedPreferences.getBoolean("isMainActivityForeground", true)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentMainActivity);

        }
        // Set last, so ChangeActivityService treats the interval as finished on the next side
        // change.
        sharedPreferences.edit().putBoolean("isCurrentTimerFinished", true).apply();


    }
}
