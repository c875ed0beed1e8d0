/*
 * Switches the user between the S and P sides whenever it is started, then updates or clears the
 * timer state kept in the package's SharedPreferences and stops itself. It works with
 * TimerService, the two alarm receivers and MainActivity only through those preference keys and
 * through starting or stopping them. When isRunning is set, it stops TimerService and polls on the
 * main thread until isTimerServiceRunning reads false. It then flips the side, rebases both
 * chronometers, resets or advances the pomodoro count, sets a new alarm and restarts TimerService.
 * When paused, it only flips the side and updates the counters, arming no alarm.
 */
package com.allarel.procrastinationtimer;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class ChangeActivityService extends Service {

    /**
     * Starts and stops TimerService; built once in onCreate so both calls name the same component.
     */
    Intent intentTimerService;
    /**
     * Created on the main thread in onCreate, so the polling Runnable below also runs there.
     */
    Handler handler;

    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        intentTimerService = new Intent(ChangeActivityService.this, TimerService.class);
        handler = new Handler();
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        if (sharedPreferences.getBoolean("isRunning", false)) {
            stopService(intentTimerService);
            // wait until the timer service has stopped before switching
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on each pass; while the flag is still true the Runnable reposts
                    // itself 1 ms later, so nothing below runs until TimerService reports it has
                    // stopped.
                    if (!sharedPreferences.getBoolean("isTimerServiceRunning", false)) {
                        // The side must flip before the timer methods run, because
                        // getCurrentTimerTime, timersReset and the pomodoro reset all read
                        // isSSelected for the newly chosen side.
                        switchActivity();
                        // Setting the base to now minus the stored elapsed time keeps each
                        // chronometer showing its total: with elapsedRealtime 1000000 and
                        // longTimeElapsedS 60000 the base becomes 940000, so the chronometer reads
                        // one minute.
                        sharedPreferences.edit().putLong("longBaseChronometerS", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longTimeElapsedS", 0)).apply();
                        sharedPreferences.edit().putLong("longBaseChronometerP", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longTimeElapsedP", 0)).apply();
                        stopSelf();
                        timersOnChangeRunning();
                        // Set before startService so a later change sees the timer service as
                        // running and waits for it to stop again.
                        sharedPreferences.edit().putBoolean("isTimerServiceRunning", true).apply();
                        startService(intentTimerService);
                    }
                    else {
                        handler.postDelayed(this, 1);
                    }
                }
            });
        } else {
            switchActivity();
            stopSelf();
            timersOnChangePaused();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //bring mainactivity back when it is in foreground
        if (sharedPreferences.getBoolean("isMainActivityForeground", true)) {
            Intent intentMainActivity = new Intent(getApplicationContext(), MainActivity.class);
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMainActivity);

        }
        // Cleared on every destruction, whichever branch onCreate took.
        sharedPreferences.edit().putBoolean("isChangeActivityServiceRunning", false).apply();
    }

    /**
     * A missing key counts as true, so the first switch on a fresh install selects P.
     */
    public void switchActivity() {
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            sharedPreferences.edit().putBoolean("isSSelected", false).apply();
        }
        else {
            sharedPreferences.edit().putBoolean("isSSelected", true).apply();
        }
    }

    /**
     * Clears alarms and change counters like timersOnChangeRunning, but sets no new alarm and
     * leaves longTimeSinceStart alone unless timersReset runs.
     */
    public void timersOnChangePaused() {
        cancelTimerAlarms();
        sharedPreferences.edit().putBoolean("hasChangeAttempt", false).apply();
        sharedPreferences.edit().putLong("longTimeSinceChange", 0).apply();
        // The receivers set isCurrentTimerFinished when an alarm fires, so a finished interval
        // advances the cycle while a change mid-interval restarts it.
        if (sharedPreferences.getBoolean("isCurrentTimerFinished", false)) {
            incrementTimerPomodoro();
        }
        else {
            if (sharedPreferences.getInt("intCurrentPomodoro", 0) != 0) {
                // Only flagged when a cycle was under way; a count of 0 means there is nothing to
                // reset.
                sharedPreferences.edit().putBoolean("shouldPomodorosReset", true).apply();
            }
            timersReset();
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
            }
        }
        // Cleared last so the next change starts from an unfinished interval.
        sharedPreferences.edit().putBoolean("isCurrentTimerFinished", false).apply();
    }

    public void timersOnChangeRunning() {
        // Old alarms are cancelled first so the alarm set below is the only one pending for the
        // new side.
        cancelTimerAlarms();
        sharedPreferences.edit().putBoolean("hasChangeAttempt", false).apply();
        // setTimerAlarm subtracts longTimeSinceChange from the duration, so zeroing it here makes
        // the new alarm span the full interval.
        sharedPreferences.edit().putLong("longTimeSinceChange", 0).apply();
        sharedPreferences.edit().putLong("longTimeSinceStart", 0).apply();
        // Marks the start of the new interval on the elapsed-realtime clock, which wall-clock
        // changes do not move.
        sharedPreferences.edit().putLong("longTimeAtStart", SystemClock.elapsedRealtime()).apply();
        if (sharedPreferences.getBoolean("isCurrentTimerFinished", false)) {
            incrementTimerPomodoro();
            setTimerAlarm();
        }
        else {
            if (sharedPreferences.getInt("intCurrentPomodoro", 0) != 0) {
                sharedPreferences.edit().putBoolean("shouldPomodorosReset", true).apply();
            }
            timersReset();
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
            }
            // When P is selected after a reset, the pomodoro count is 0 and setTimerAlarm sets no
            // pomodoro alarm, while the 52/17 timer still gets its 17 minutes.
            setTimerAlarm();
        }
        sharedPreferences.edit().putBoolean("isCurrentTimerFinished", false).apply();
    }

    /**
     * Rebuilds the same PendingIntents that setTimerAlarm uses, request code 0 and the same
     * receiver class, so AlarmManager matches and cancels them; changing either in only one method
     * leaves the old alarm pending. Only the receiver whose mode flag is set is cancelled.
     */
    public void cancelTimerAlarms() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (sharedPreferences.getBoolean("isFTOS", false)) {
            PendingIntent pendingIntentFTOSBroadcastReceiver = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), FTOSBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentFTOSBroadcastReceiver);
        }
        if (sharedPreferences.getBoolean("isPT", false)) {
            PendingIntent pendingIntentPTBroadcastReceiver = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), PTBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentPTBroadcastReceiver);
        }
    }

    public void setTimerAlarm() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Fires after the interval minus the time already spent: a 25-minute pomodoro (1500000 ms)
        // with longTimeSinceChange 0 schedules the alarm 1500000 ms from now on the wall clock,
        // which RTC_WAKEUP expects.
        calendar.add(Calendar.MILLISECOND, (int) (getCurrentTimerTime() - sharedPreferences.getLong("longTimeSinceChange", 0)));
        if (sharedPreferences.getBoolean("isFTOS", false)) {
            PendingIntent pendingIntentFTOSBroadcastReceiver = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), FTOSBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentFTOSBroadcastReceiver);
        }
        if (sharedPreferences.getBoolean("isPT", false)) {
            // A duration of 0 means no pomodoro count is set, so no PT alarm is armed.
            if (getCurrentTimerTime() != 0) {
                PendingIntent pendingIntentPTBroadcastReceiver = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), PTBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentPTBroadcastReceiver);
            }
        }
    }

    /**
     * Returns the interval length in ms for the current state. With isFTOS, S gives 3120000 (52
     * min) and P gives 1020000 (17 min). With isPT the count decides: 0 gives 0, 8 gives 1800000
     * (30 min), other even counts 300000 (5 min) and odd counts 1500000 (25 min), so count 3
     * yields 25 min. With neither flag the result is 0.
     */
    public long getCurrentTimerTime() {
        if (sharedPreferences.getBoolean("isFTOS", false)) {
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                return 3120000;
            }
            else {
                return 1020000;
            }
        }
        else if (sharedPreferences.getBoolean("isPT", false)) {
            if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 0) {
                return 0;
            }
            // Tested before the parity check because 8 is even and would otherwise get 5 minutes.
            if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 8) {
                return 1800000;
            }
            if ((sharedPreferences.getInt("intCurrentPomodoro", 0)) % 2 == 0) {
                return 300000;
            }
            else {
                return 1500000;
            }
        }
        else {
            return 0;
        }
    }

    /**
     * Adds one, wrapping after 8 to 1 when S is selected and to 0 when P is selected; so 7 becomes
     * 8, and 8 with P selected becomes 0.
     */
    public void incrementTimerPomodoro() {
        if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 8) {
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
            }
            else {
                sharedPreferences.edit().putInt("intCurrentPomodoro", 0).apply();
            }
        }
        else {
            sharedPreferences.edit().putInt("intCurrentPomodoro", (sharedPreferences.getInt("intCurrentPomodoro", 0) + 1)).apply();
        }
    }

    /**
     * Removing keys makes later reads fall back to their defaults, false or 0. longTimeAtStart is
     * instead set to the current elapsed realtime so the restarted interval is timed from now.
     */
    public void timersReset() {
        sharedPreferences.edit().remove("isCurrentTimerFinished").apply();
        sharedPreferences.edit().remove("hasChangeAttempt").apply();
        sharedPreferences.edit().remove("longTimeSinceChange").apply();
        sharedPreferences.edit().putLong("longTimeAtStart", SystemClock.elapsedRealtime()).apply();
        sharedPreferences.edit().remove("longTimeSinceStart").apply();
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
        }
        else {
            sharedPreferences.edit().remove("intCurrentPomodoro").apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
