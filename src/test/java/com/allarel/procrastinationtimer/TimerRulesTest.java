/*
 * Checks the rules under the timer jobs by calling the app's methods directly, not through clicks.
 * Preferences are seeded through Host's shared file before each call, and each test then reads the
 * results back from preferences and the alarm manager. Rules covered are time strings, time
 * formatting, the night-mode window, how the pomodoro count wraps, and what a side change does to
 * timers and alarms. The last test shows the timer notification's actions following the
 * "isCurrentTimerFinished" preference.
 */
package com.allarel.procrastinationtimer;

import static com.allarel.procrastinationtimer.Host.actions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The rules that the timer jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {
    final Host host = new Host();

    ChangeActivityService changeActivityService() {
        // The service is built but not created, and only its preferences field is set, so its
        // methods run against Host's file without onCreate.
        ChangeActivityService service = Robolectric.buildService(ChangeActivityService.class).get();
        service.sharedPreferences = host.prefs;
        return service;
    }

    @Test
    public void timeStringsNameMinutesAndHours() {
        TimerService service = Robolectric.buildService(TimerService.class).get();
        // Whole minutes only, rounded down: 59,999 ms is 0 minutes, 125,000 ms is 2, and 3,720,000
        // ms is 62, shown as 1 hour and 2 minutes.
        assertEquals("0 minutes", service.getTimeString(59999));
        assertEquals("1 minute", service.getTimeString(60000));
        assertEquals("2 minutes", service.getTimeString(125000));
        assertEquals("1 hour and 2 minutes", service.getTimeString(3720000));
        assertEquals("2 hours and 0 minutes", service.getTimeString(7200000));
    }

    @Test
    public void formatTimeSwitchesToHoursOnceEitherTimeReachesAnHour() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under an hour the format is m:ss; 3,723,000 ms is 1 h 2 min 3 s, giving 1:02:03.
        assertEquals("1:01", activity.formatTime(61000));
        assertEquals("1:02:03", activity.formatTime(3723000));
        // Once P's stored time reaches an hour, even a short time is shown with hours, as 0:01:01.
        host.prefs.edit().putLong("longTimeElapsedP", 3600000).apply();
        assertEquals("0:01:01", activity.formatTime(61000));
    }

    void nightWindow(int startMinute, int endMinute) {
        // The hours are 0, so the minute values carry the whole time of day, and they may fall
        // below 0 or above 59.
        host.prefs.edit().putInt("intNightStartHour", 0).putInt("intNightStartMin", startMinute)
                .putInt("intNightEndHour", 0).putInt("intNightEndMin", endMinute).apply();
    }

    @Test
    public void nightModeIsActiveInsideItsWindowWithinADayAndAcrossMidnight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Minutes since midnight; at 14:30 this is 870, so the first window below is 860 to 880.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        nightWindow(now - 10, now + 10);
        assertTrue(activity.isNightModeActive());
        nightWindow(now + 10, now + 20);
        assertFalse(activity.isNightModeActive());
        // The start after the end makes a window across midnight: all but the time from end to start.
        nightWindow(now - 10, now - 20);
        // With the start after the end, the window covers all the day but end to start, so now is
        // inside it.
        assertTrue(activity.isNightModeActive());
        nightWindow(now + 20, now - 10);
        assertFalse(activity.isNightModeActive());
    }

    @Test
    public void pomodoroCountWrapsAfterEightByTheSelectedSide() {
        ChangeActivityService service = changeActivityService();
        // 3 becomes 4; from 8 the count wraps to 1 if S is selected and to 0 if P is.
        host.prefs.edit().putInt("intCurrentPomodoro", 3).apply();
        service.incrementTimerPomodoro();
        assertEquals(4, host.prefs.getInt("intCurrentPomodoro", 0));
        host.prefs.edit().putInt("intCurrentPomodoro", 8).putBoolean("isSSelected", true).apply();
        service.incrementTimerPomodoro();
        assertEquals(1, host.prefs.getInt("intCurrentPomodoro", 0));
        host.prefs.edit().putInt("intCurrentPomodoro", 8).putBoolean("isSSelected", false).apply();
        service.incrementTimerPomodoro();
        assertEquals(0, host.prefs.getInt("intCurrentPomodoro", 0));
    }

    @Test
    public void aChangeAfterAFinishedTimerAdvancesAndAnEarlyChangeResets() {
        ChangeActivityService service = changeActivityService();
        // Pomodoro mode, P selected, count 3 and its timer finished.
        host.prefs.edit().putBoolean("isPT", true).putBoolean("isSSelected", false)
                .putInt("intCurrentPomodoro", 3).putBoolean("isCurrentTimerFinished", true).apply();
        // A change while paused moves the count on and clears the finished flag, but schedules no
        // alarm.
        service.timersOnChangePaused();
        assertEquals(4, host.prefs.getInt("intCurrentPomodoro", 0));
        assertFalse(host.prefs.getBoolean("isCurrentTimerFinished", true));
        assertNull(host.alarms().peekNextScheduledAlarm());

        host.prefs.edit().putBoolean("isCurrentTimerFinished", true).apply();
        // A change while running after a finished timer moves the count on and schedules exactly
        // one alarm.
        service.timersOnChangeRunning();
        assertEquals(5, host.prefs.getInt("intCurrentPomodoro", 0));
        assertEquals(1, host.alarms().getScheduledAlarms().size());

        // Now the flag is not set, so the change is early: the count drops to 0, a reset is
        // flagged and the alarm is cancelled.
        service.timersOnChangeRunning();
        assertEquals(0, host.prefs.getInt("intCurrentPomodoro", 0));
        assertTrue(host.prefs.getBoolean("shouldPomodorosReset", false));
        assertTrue(host.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void anEarlyChangeWhileRunningStillTimesTheSeventeenMinutes() {
        host.prefs.edit().putBoolean("isFTOS", true).putBoolean("isSSelected", false).apply();
        long now = Calendar.getInstance().getTimeInMillis();
        changeActivityService().timersOnChangeRunning();
        // Rounded minutes, as in AppJobsTest: 17 means the alarm is 17 minutes ahead of the time
        // taken before the call.
        assertEquals(17, Math.round((host.alarms().peekNextScheduledAlarm().triggerAtTime - now) / 60000.0));
    }

    @Test
    public void timerNotificationOffersOnlyPauseUntilTheTimerFinishes() {
        host.prefs.edit().putBoolean("isFTOS", true).apply();
        // The service is created under 52/17 with no finished timer, so its first foreground
        // notification offers only Pause.
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        assertEquals(Arrays.asList("Pause timer"), actions(shadowOf(service).getLastForegroundNotification()));
        host.prefs.edit().putBoolean("isCurrentTimerFinished", true).apply();
        // After the flag is set, 100 ms of looper time is enough for the service to rebuild its
        // notification with the switch action first.
        host.idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("Start Procrastinating", "Pause timer"), actions(shadowOf(service).getLastForegroundNotification()));
    }
}
