/*
 * Drives MainActivity in Robolectric as a user would and checks what each job leaves behind:
 * views, shared preferences, notifications, alarms and toasts. Each test gets a new instance, so
 * the fields give it a fresh Host and an activity already taken through its lifecycle. The helpers
 * click a view or fire an alarm and then call host.run(), which creates and destroys the services
 * the app starts or stops. Only after that are the services' notifications and alarms there to
 * assert on. Alarm times are read back as whole minutes from now, so a few milliseconds of test
 * time do not change the result.
 */
package com.allarel.procrastinationtimer;

import static com.allarel.procrastinationtimer.Host.actions;
import static com.allarel.procrastinationtimer.Host.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** One short test for each of the app's jobs, driven as a user and the host would. */
@RunWith(RobolectricTestRunner.class)
// Real graphics make the window visible, as on a device, so the chronometers run.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
    final Host host = new Host();
    /**
     * setup() takes the activity through create, start, resume and visible, so its views and click
     * handlers are ready before any test line runs.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    /**
     * The cast to TextView also covers the chronometers, which are TextViews, so one helper reads
     * both labels and times.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This works only for views whose background is a plain colour; any other drawable throws
     * ClassCastException here.
     */
    int background(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    void click(int id) {
        // Running the host after the click lets a service started by the click be created and post
        // its notification and alarms before the test asserts.
        activity.findViewById(id).performClick();
        host.run();
    }

    /** Opens the options dialog and taps the given rows in it. */
    Dialog options(int... rowIds) {
        click(R.id.buttonOptions);
        // Rows are tapped in the given order, with the host run after each, so a row can depend on
        // what an earlier row opened or changed.
        for (int rowId : rowIds) {
            activity.dialogOptions.findViewById(rowId).performClick();
            host.run();
        }
        return activity.dialogOptions;
    }

    ScheduledAlarm alarm() {
        // Gives null when nothing is scheduled, and alarmMinutes() would then throw a
        // NullPointerException.
        return host.alarms().peekNextScheduledAlarm();
    }

    /** Minutes from now until the scheduled alarm, rounded. */
    long alarmMinutes() {
        // Dividing by 60000.0 rather than 60000 rounds to the nearest minute: an alarm set
        // 3,120,000 ms ahead, read 40 ms later, gives 3,119,960 / 60000.0 = 51.9993, which rounds
        // to 52.
        return Math.round((alarm().triggerAtTime - Calendar.getInstance().getTimeInMillis()) / 60000.0);
    }

    void fire(ScheduledAlarm alarm) throws Exception {
        // send() throws CanceledException if the PendingIntent was cancelled, which is why callers
        // declare throws Exception.
        alarm.operation.send();
        host.run();
    }

    @Test
    public void opensWithBothPanelsAtZeroAndStudyingSelected() {
        assertEquals("Studying", text(R.id.textViewS));
        assertEquals("Procrastinating", text(R.id.textViewP));
        assertEquals("0:00", text(R.id.chronometerS));
        assertEquals("0:00", text(R.id.chronometerP));
        assertEquals(activity.colorMainSelected, background(R.id.layoutS));
        assertEquals(activity.colorMainNonSelected, background(R.id.layoutP));
        assertTrue(activity.colorMainSelected != activity.colorMainNonSelected);
    }

    @Test
    public void startRunsTheTimerWithItsNotificationAndPauseKeepsTheTime() {
        click(R.id.buttonMedia);
        // 90,500 ms is past 1:30 and under 1:31, so the paused chronometer shows 1:30, and the
        // notification, which counts whole minutes, says 1 minute.
        host.idleFor(Duration.ofMillis(90500));
        assertNotEquals("0:00", text(R.id.chronometerS));
        // In these tests id 2 holds the running-timer notification and id 0 the notification
        // posted when a timer alarm fires.
        Notification notification = host.notification(2);
        assertEquals("You are studying", title(notification));
        assertEquals("You have been studying for 1 minute and procrastinating for 0 minutes",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Arrays.asList("Start Procrastinating", "Pause timer"), actions(notification));

        click(R.id.buttonMedia);
        // Pausing has the timer service stop, and host.run() then destroyed it and dropped it from
        // the map.
        assertFalse(host.services.containsKey(TimerService.class.getName()));
        assertEquals("1:30", text(R.id.chronometerS));
        // Thirty more seconds while paused must leave the shown time unchanged.
        host.idleFor(Duration.ofSeconds(30));
        assertEquals("1:30", text(R.id.chronometerS));
    }

    @Test
    public void tappingTheOtherPanelSwitchesPausedAndRunning() {
        // While paused, tapping the other panel only moves the selection, which is kept in the
        // "isSSelected" preference.
        click(R.id.layoutP);
        assertFalse(host.prefs.getBoolean("isSSelected", true));
        assertEquals(activity.colorMainSelected, background(R.id.layoutP));
        assertEquals(activity.colorMainNonSelected, background(R.id.layoutS));

        click(R.id.buttonMedia);
        assertEquals("You are procrastinating", title(host.notification(2)));
        // After 5.5 s of procrastinating, switching back leaves P frozen at 0:05 while S starts
        // counting and the notification turns to studying.
        host.idleFor(Duration.ofMillis(5500));
        click(R.id.layoutS);
        assertTrue(host.prefs.getBoolean("isSSelected", false));
        assertEquals("You are studying", title(host.notification(2)));
        assertEquals(Arrays.asList("Start Procrastinating", "Pause timer"), actions(host.notification(2)));
        host.idleFor(Duration.ofSeconds(3));
        assertEquals("0:05", text(R.id.chronometerP));
        assertNotEquals("0:00", text(R.id.chronometerS));
        assertEquals(activity.colorMainSelected, background(R.id.layoutS));
    }

    @Test
    public void notificationActionsSwitchAndPause() throws Exception {
        click(R.id.buttonMedia);
        // actions[0] is "Start Procrastinating", as the list checked above shows, so sending it
        // switches to the other side.
        host.notification(2).actions[0].actionIntent.send();
        host.run();
        assertFalse(host.prefs.getBoolean("isSSelected", true));
        assertEquals("You are procrastinating", title(host.notification(2)));

        // The activity is put in the background first, so the Pause action is tested as it would
        // be sent from the shade; it then brings MainActivity up again.
        controller.pause().stop();
        host.notification(2).actions[1].actionIntent.send();
        host.run();
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        controller.restart().resume();
        host.run();
        assertFalse(host.prefs.getBoolean("isRunning", true));
        assertFalse(host.services.containsKey(TimerService.class.getName()));
    }

    @Test
    public void resetClearsBothTimesThenShowsAnAd() {
        click(R.id.buttonMedia);
        host.idleFor(Duration.ofSeconds(5));
        click(R.id.buttonMedia);
        // The extra second after pausing checks that the paused time stays at 0:05 before reset.
        host.idleFor(Duration.ofSeconds(1));
        assertEquals("0:05", text(R.id.chronometerS));
        click(R.id.buttonRefresh);
        assertEquals("0:00", text(R.id.chronometerS));
        // The ad toast and the hidden refresh button are only checked after two seconds, so they
        // come later than the reset itself.
        host.idleFor(Duration.ofSeconds(2));
        assertEquals("Showing an ad", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonRefresh).getVisibility());
    }

    /**
     * Taps the row in the options dialog to open the edit dialog, types the name and taps done; it
     * does not run the host.
     */
    void rename(int rowId, Dialog dialog, int editTextId, int doneId, String name) {
        activity.dialogOptions.findViewById(rowId).performClick();
        ((EditText) dialog.findViewById(editTextId)).setText(name);
        dialog.findViewById(doneId).performClick();
    }

    @Test
    public void renamesBothActivitiesAndAnEmptyNameRestoresTheDefault() {
        // Opening options with no rows gives the dialog whose summary shows the S name; its first
        // text colour is kept as the hint colour to compare against.
        TextView shownS = options().findViewById(R.id.textViewOptionsEditSText);
        int hintColour = shownS.getCurrentTextColor();
        rename(R.id.tableRowStudyingText, activity.dialogOptionsStudyingText, R.id.editTextStudyingText, R.id.textViewStudyingTextDone, "Reading");
        rename(R.id.tableRowProcrastinatingText, activity.dialogOptionsProcrastinatingText, R.id.editTextProcrastinatingText, R.id.textViewProcrastinatingTextDone, "Gaming");
        assertEquals("Reading", text(R.id.textViewS));
        assertEquals("Gaming", text(R.id.textViewP));
        assertEquals("Reading", shownS.getText().toString());
        assertNotEquals(hintColour, shownS.getCurrentTextColor());

        // An empty name must bring back both the default label and the hint colour in the summary.
        rename(R.id.tableRowStudyingText, activity.dialogOptionsStudyingText, R.id.editTextStudyingText, R.id.textViewStudyingTextDone, "");
        assertEquals("Studying", text(R.id.textViewS));
        assertEquals("Studying", shownS.getText().toString());
        assertEquals(hintColour, shownS.getCurrentTextColor());
    }

    void setNightTime(Dialog themes, int rowId, int hour) {
        themes.findViewById(rowId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Adding 24 before the modulo keeps the hour in 0 to 23: an hour of -1 becomes 23, and 25
        // becomes 1.
        picker.updateTime((hour + 24) % 24, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void darkThemeRestartsTheActivityAndAutomaticNightFollowsItsTimes() {
        Dialog themes = activity.dialogOptionsThemes;
        // The first window starts two hours from now and ends four hours from now, so dark is
        // chosen but not active, and the activity must not finish.
        Dialog options = options(R.id.tableRowTheme);
        themes.findViewById(R.id.radioButtonThemeDark).performClick();
        themes.findViewById(R.id.tableRowThemesNight).performClick();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        setNightTime(themes, R.id.relativeLayoutNightTimeStart, hour + 2);
        setNightTime(themes, R.id.relativeLayoutNightTimeEnd, hour + 4);
        themes.findViewById(R.id.textViewThemesTextDone).performClick();
        assertEquals("Dark Automatic", ((TextView) options.findViewById(R.id.textViewOptionsThemeEdit)).getText().toString());
        assertFalse(activity.isFinishing());

        options.findViewById(R.id.tableRowTheme).performClick();
        // The second window runs from an hour ago to two hours ahead and holds the current time,
        // even across midnight: at hour 0 it is 23 to 2, with the start after the end.
        setNightTime(themes, R.id.relativeLayoutNightTimeStart, hour - 1);
        setNightTime(themes, R.id.relativeLayoutNightTimeEnd, hour + 2);
        themes.findViewById(R.id.textViewThemesTextDone).performClick();
        assertTrue(activity.isFinishing());
        // The new activity is built from the Intent the finishing one started, and its selected
        // colour must differ from the light one.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("dark", host.prefs.getString("stringCurrentTheme", ""));
        assertNotEquals(activity.colorMainSelected, restarted.colorMainSelected);
    }

    @Test
    public void minimalNotificationsHaveMinimumPriorityAndNoCollapsedText() {
        options(R.id.tableRowMinNot, R.id.imageViewCross);
        click(R.id.buttonMedia);
        Notification notification = host.notification(2);
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        NotificationManager notificationManager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The minimal setting must reach the notification channel's importance as well as each
        // notification's priority.
        assertEquals(NotificationManager.IMPORTANCE_MIN, notificationManager.getNotificationChannel("Current Channel").getImportance());
    }

    @Test
    public void fiftyTwoSeventeenTimerAlarmsAndRefusesTheFirstEarlySwitch() throws Exception {
        // Turning on 52/17 shows the timer row with its full 52 minutes before anything runs.
        options(R.id.tableRowFTOS, R.id.imageViewCross);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTimerElements).getVisibility());
        assertEquals("52 MINS LEFT", text(R.id.textViewTimeLeft));

        click(R.id.buttonMedia);
        assertEquals(52, alarmMinutes());
        // Firing the study alarm posts the id 0 notification telling the user to switch.
        fire(alarm());
        assertEquals("Time to start Procrastinating!", title(host.notification(0)));

        click(R.id.layoutP);
        assertFalse(host.prefs.getBoolean("isSSelected", true));
        // Switching to P schedules the next alarm 17 minutes ahead.
        assertEquals(17, alarmMinutes());
        // Going back before the 17 minutes end is refused once with a toast, and selection stays
        // on P; the second tap switches and schedules 52 minutes again.
        click(R.id.layoutS);
        assertEquals("You have not finished your 17 minutes of procrastinating. Tap again to continue", ShadowToast.getTextOfLatestToast());
        assertFalse(host.prefs.getBoolean("isSSelected", true));
        click(R.id.layoutS);
        assertTrue(host.prefs.getBoolean("isSSelected", false));
        assertEquals(52, alarmMinutes());
    }

    @Test
    public void pomodoroCycleRunsEightTimersAndAnEarlySwitchRestartsIt() throws Exception {
        options(R.id.tableRowPT, R.id.imageViewCross);
        click(R.id.buttonMedia);
        // The expected length of each of the eight timers in order: 25-minute study rounds with
        // 5-minute breaks, and 30 minutes for the eighth.
        long[] minutes = {25, 5, 25, 5, 25, 5, 25, 30};
        for (int count = 1; count <= 8; count++) {
            assertEquals(count, host.prefs.getInt("intCurrentPomodoro", 0));
            assertEquals(minutes[count - 1], alarmMinutes());
            fire(alarm());
            Notification notification = host.notification(0);
            if (count == 1) {
                assertEquals("You have finished your 1st pomodoro", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
            // The first action on the finished-timer notification starts the next side, which
            // schedules the next timer in the cycle.
            notification.actions[0].actionIntent.send();
            host.run();
        }
        // After the eighth timer the count is back at 1, with studying selected.
        assertEquals(1, host.prefs.getInt("intCurrentPomodoro", 0));
        assertTrue(host.prefs.getBoolean("isSSelected", false));

        // Switching early warns once with a toast; the second tap sets the count to 0 and shows
        // the start label.
        click(R.id.layoutP);
        assertEquals("Switching now will restart your pomodoros. Tap again to continue", ShadowToast.getTextOfLatestToast());
        click(R.id.layoutP);
        assertEquals(0, host.prefs.getInt("intCurrentPomodoro", 0));
        assertEquals("START STUDYING", text(R.id.textViewTimeLeft));
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsRecorded() {
        // The billing client lists only the products given with addSkuDetails, so the pizza row
        // shows its price and the coffee row stays empty.
        activity.billingClient.addSkuDetails("remove_ads_pizza", "4,99 €");
        options(R.id.tableRowRemoveAds);
        Dialog removeAds = activity.dialogOptionsRemoveAds;
        assertEquals("4,99 €", ((TextView) removeAds.findViewById(R.id.textViewPizzaPrice)).getText().toString());
        assertEquals("", ((TextView) removeAds.findViewById(R.id.textViewCoffeePrice)).getText().toString());

        removeAds.findViewById(R.id.tableRowCoffee).performClick();
        host.run();
        // No toast and ads still on: tapping coffee bought nothing while the purchase history held
        // no coffee.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(host.prefs.getBoolean("isAdsShow", true));

        // Once the history holds the coffee purchase, the same tap thanks the user and turns ads
        // off.
        activity.billingClient.recordPurchase("remove_ads_coffee");
        removeAds.findViewById(R.id.tableRowCoffee).performClick();
        host.run();
        assertEquals("Thank you for your contribution!", ShadowToast.getTextOfLatestToast());
        assertFalse(host.prefs.getBoolean("isAdsShow", true));
        MainActivity recreated = controller.get();
        // The options dialog, opened again on the controller's activity, must hide the remove-ads
        // row.
        recreated.findViewById(R.id.buttonOptions).performClick();
        assertEquals(View.GONE, recreated.dialogOptions.findViewById(R.id.tableRowRemoveAds).getVisibility());
    }

    @Test
    public void learnMoreRowsOpenTheirPagesInABrowser() {
        Dialog options = options(R.id.tableRowFTOS, R.id.relativeLayoutFTOSLearnMore, R.id.tableRowPT, R.id.relativeLayoutPTLearnMore);
        // The pomodoro page is read first, so the test expects the most recently started activity
        // to come out first.
        Intent pt = shadowOf(activity).getNextStartedActivity();
        Intent ftos = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ftos.getAction());
        assertEquals("https://www.themuse.com/advice/the-rule-of-52-and-17-its-random-but-it-ups-your-productivity", ftos.getDataString());
        assertEquals(Intent.ACTION_VIEW, pt.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Pomodoro_Technique", pt.getDataString());
        // Tapping the pomodoro row shows its learn-more row.
        assertEquals(View.VISIBLE, options.findViewById(R.id.tableRowPTLearnMore).getVisibility());
    }
}
