/*
 * Runs a foreground service that keeps one ongoing notification showing how long the selected
 * timer (default label "Studying" for S, "Procrastinating" for P) has run, plus the other timer's
 * stored total. onCreate loads shared preferences, builds the pending intents, creates the channel
 * on Android O and later, and sets up one notification builder per timer. It then posts
 * notification id 2 and starts a handler loop. Every 100 ms the loop writes elapsed times back to
 * preferences and rebuilds the notification only when the whole-minute count changes. Selection,
 * base times, labels and flags all live in preferences, so other components steer this service by
 * editing them.
 */
package com.allarel.procrastinationtimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

public class TimerService extends Service {
    /**
     * Package-named preferences file; every timer value, label and flag is read from or written to
     * it, many of them on each tick.
     */
    SharedPreferences sharedPreferences;
    /**
     * Opens ChangeActivityService (request code 12, FLAG_UPDATE_CURRENT); attached as the "Start
     * ..." switch action.
     */
    PendingIntent pendingIntentChangeActivityService;
    PendingIntent pendingIntentPauseActionService;
    PendingIntent pendingIntentMainActivity;
    NotificationManager notificationManager;
    /**
     * Builder used while the S timer is selected; its action count is checked on every tick.
     */
    NotificationCompat.Builder notificationMainS;
    NotificationCompat.Builder notificationMainP;
    NotificationChannel notificationChannelCurrentActivity;
    private static final String CURRENT_ACTIVITY_CHANNEL_ID = "Current Channel";
    Handler handler;
    Runnable runnable;
    /**
     * Whole minutes of the selected timer at the last rebuild; each tick compares against it so
     * the notification is rebuilt about once a minute instead of ten times a second.
     */
    Long longCurrentMin;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // START_STICKY asks the system to recreate the service if it is killed, which reruns
        // onCreate and restarts the notification and the loop.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent){
        // Not bindable; callers can only start it.
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Re-posts itself every 100 ms to track elapsed time and refresh the notification each minute
        runnable = new Runnable() {
            @Override
            public void run() {
                // Queues the next tick before doing the work; the chain only ends when onDestroy
                // removes the callback.
                handler.postDelayed(this,100);

                if (sharedPreferences.getBoolean("isSSelected", true)){
                    // Elapsed is now minus the stored base on the elapsedRealtime clock, e.g. base
                    // 1,000,000 and now 1,150,000 stores 150,000 ms. A missing base defaults to 0,
                    // giving time since boot.
                    sharedPreferences.edit().putLong("longTimeElapsedS", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerS", 0)).apply();
                    // At 150,000 ms this is 2 minutes; nothing is rebuilt until 180,000 ms makes
                    // it 3.
                    if (longCurrentMin != getMinutes(sharedPreferences.getLong("longTimeElapsedS", 0))){
                        updateNotificationMain();
                        // Reusing id 2 replaces the existing foreground notification rather than
                        // adding a second one.
                        startForeground(2, notificationMainS.build());
                        longCurrentMin = getMinutes(sharedPreferences.getLong("longTimeElapsedS", 0));
                    }
                    // A single action means only Pause was added in onCreate; once
                    // isCurrentTimerFinished is set the switch action is restored. After that
                    // there are two actions, so this branch fires only once.
                    if (notificationMainS.mActions.size() == 1 && sharedPreferences.getBoolean("isCurrentTimerFinished", false)){
                        notificationMainS.mActions.clear();
                        notificationMainS.addAction(R.drawable.procrastinateicon1, "Start " + sharedPreferences.getString("stringPText", "Procrastinating"), pendingIntentChangeActivityService).addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
                        startForeground(2, notificationMainS.build());
                    }
                }else{
                    // Mirror of the S branch, using the P base and elapsed keys and the P builder.
                    sharedPreferences.edit().putLong("longTimeElapsedP", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerP", 0)).apply();
                    if (longCurrentMin != getMinutes(sharedPreferences.getLong("longTimeElapsedP", 0))){
                        updateNotificationMain();
                        startForeground(2, notificationMainP.build());
                        longCurrentMin = getMinutes(sharedPreferences.getLong("longTimeElapsedP", 0));
                    }
                    if (notificationMainP.mActions.size() == 1 && sharedPreferences.getBoolean("isCurrentTimerFinished", false)){
                        notificationMainP.mActions.clear();
                        notificationMainP.addAction(R.drawable.studyicon1, "Start " + sharedPreferences.getString("stringSText", "Studying"), pendingIntentChangeActivityService).addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
                        startForeground(2, notificationMainP.build());
                    }
                }
                // Runs on every tick, after whichever branch ran.
                timersOnRunnableTick();
            }
        };
        // The no-argument Handler binds to the current thread's looper, so every tick runs on the
        // thread that called onCreate.
        handler = new Handler();

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        pendingIntentMainActivity = PendingIntent.getActivity(this, 11, mainActivity, 0);

        pendingIntentChangeActivityService = PendingIntent.getService(this, 12, new Intent(this, ChangeActivityService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentPauseActionService = PendingIntent.getService(this, 13, new Intent(this, PauseActionService.class), 0);

        // Seeds the minute counter from the current elapsed time, so the first tick rebuilds only
        // if a minute boundary has actually passed.
        if (sharedPreferences.getBoolean("isSSelected", true)){
            longCurrentMin = getMinutes(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerS", 0));
        }else{
            longCurrentMin = getMinutes(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerP", 0));
        }

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        notificationMainS = new NotificationCompat.Builder(getApplicationContext());
        notificationMainP = new NotificationCompat.Builder(getApplicationContext());

        // Channels exist only from Android O; minimal mode picks IMPORTANCE_MIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (sharedPreferences.getBoolean("isMinNot", false)) {
                notificationChannelCurrentActivity = new NotificationChannel(CURRENT_ACTIVITY_CHANNEL_ID, "Current Activity", NotificationManager.IMPORTANCE_MIN);
            }else{
                notificationChannelCurrentActivity = new NotificationChannel(CURRENT_ACTIVITY_CHANNEL_ID, "Current Activity", NotificationManager.IMPORTANCE_DEFAULT);
            }
            // Vibration, sound and badge are off because this notification is reposted every
            // minute.
            notificationChannelCurrentActivity.enableVibration(false);
            notificationChannelCurrentActivity.setSound(null, null);
            notificationChannelCurrentActivity.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannelCurrentActivity);
        }

        // Fills the content text before the first build; it needs sharedPreferences and both
        // builders to exist already.
        updateNotificationMain();
        // Both builders get identical settings apart from the title label; setOnlyAlertOnce keeps
        // the per-minute reposts silent.
        notificationMainS.setContentTitle("You are " + sharedPreferences.getString("stringSText", "Studying").toLowerCase()).setContentIntent(pendingIntentMainActivity).setColor(sharedPreferences.getInt("intColorMainSelected", 0xFF4F8FCA)).setSmallIcon(R.drawable.notificationicon).setShowWhen(false).setOnlyAlertOnce(true).setChannelId(CURRENT_ACTIVITY_CHANNEL_ID).setAutoCancel(true).setGroup("Procrastination Timer").setGroupSummary(true).setDefaults(Notification.DEFAULT_ALL);
        notificationMainP.setContentTitle("You are " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase()).setContentIntent(pendingIntentMainActivity).setColor(sharedPreferences.getInt("intColorMainSelected", 0xFF4F8FCA)).setSmallIcon(R.drawable.notificationicon).setShowWhen(false).setOnlyAlertOnce(true).setChannelId(CURRENT_ACTIVITY_CHANNEL_ID).setAutoCancel(true).setGroup("Procrastination Timer").setGroupSummary(true).setDefaults(Notification.DEFAULT_ALL);

        // With either flag set, only Pause is offered at first; the tick loop adds the switch
        // action later, once isCurrentTimerFinished is true.
        if (sharedPreferences.getBoolean("isFTOS", false) || sharedPreferences.getBoolean("isPT", false)){
            notificationMainS.addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
            notificationMainP.addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
        }else{
            notificationMainS.addAction(R.drawable.procrastinateicon1, "Start " + sharedPreferences.getString("stringPText", "Procrastinating"), pendingIntentChangeActivityService).addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
            notificationMainP.addAction(R.drawable.studyicon1, "Start " + sharedPreferences.getString("stringSText", "Studying"), pendingIntentChangeActivityService).addAction(R.drawable.pauseicon, "Pause timer", pendingIntentPauseActionService);
        }

        // Minimal mode drops both builders to the lowest priority, and on Android O and later uses
        // the non-selected colour.
        if (sharedPreferences.getBoolean("isMinNot", false)){
            notificationMainS.setPriority(NotificationCompat.PRIORITY_MIN);
            notificationMainP.setPriority(NotificationCompat.PRIORITY_MIN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notificationMainS.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
                notificationMainP.setColor(sharedPreferences.getInt("intColorMainNonSelected", 0xFF4F8FCA));
            }
        }

        // Posts whichever builder matches the current selection.
        if (sharedPreferences.getBoolean("isSSelected", true)){
            startForeground(2, notificationMainS.build());
        }else{
            startForeground(2, notificationMainP.build());
        }
        // Runs the first tick right away rather than after a delay.
        handler.post(runnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Without this the self-reposting runnable would keep writing preferences after the
        // service is gone.
        handler.removeCallbacks(runnable);
        // Marks the service as stopped in preferences.
        sharedPreferences.edit().putBoolean("isTimerServiceRunning", false).apply();
    }

    /**
     * Integer division truncates, e.g. 119,999 ms gives 1.
     */
    public long getMinutes(long millis){
        return millis / 60000;
    }

    public long getHours(long millis){
        return getMinutes(millis) / 60;
    }

    /**
     * 3,900,000 ms gives hours 1 and minutes 65; subtracting 60 leaves "1 hour and 5 minutes".
     * With hours 0 the hour part is omitted, and 0 minutes prints "0 minutes".
     */
    public String getTimeString(long millis){
        String string = "";

        long hours = getHours(millis);
        long minutes = getMinutes(millis);

        if (hours == 1){
            string += "1 hour and ";
            minutes -= hours * 60;
        }else if (hours > 1){
            string += String.valueOf(hours) + " hours and ";
            minutes -= hours * 60;
        }

        if (minutes == 1){
            string += "1 minute";
        }else{
            string += String.valueOf(minutes) + " minutes";
        }

        return string;
    }

    /**
     * The selected timer is measured live from its base, while the other timer uses its last
     * stored elapsed value, which stops changing while it is unselected. Minimal mode skips the
     * collapsed text but always sets the expanded text.
     */
    public void updateNotificationMain(){
        if (sharedPreferences.getBoolean("isSSelected", true)){
            if (!sharedPreferences.getBoolean("isMinNot", false)){
                notificationMainS.setContentText("You have been " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for " + getTimeString(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerS", 0)) + " and " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for " + getTimeString(sharedPreferences.getLong("longTimeElapsedP", 0)));
            }
            notificationMainS.setStyle(new NotificationCompat.BigTextStyle().bigText("You have been " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for " + getTimeString(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerS", 0)) + " and " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for " + getTimeString(sharedPreferences.getLong("longTimeElapsedP", 0))));
        }else{
            if (!sharedPreferences.getBoolean("isMinNot", false)){
                notificationMainP.setContentText("You have been " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for " + getTimeString(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerP", 0)) + " and " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for " + getTimeString(sharedPreferences.getLong("longTimeElapsedS", 0)));
            }
            notificationMainP.setStyle(new NotificationCompat.BigTextStyle().bigText("You have been " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + " for " + getTimeString(SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerP", 0)) + " and " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " for " + getTimeString(sharedPreferences.getLong("longTimeElapsedS", 0))));
        }
    }

    public void timersOnRunnableTick(){
        // Stores the total time since longTimeAtStart on every tick, whichever timer is selected.
        sharedPreferences.edit().putLong("longTimeSinceStart", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longTimeAtStart", 0)).apply();
    }
}
