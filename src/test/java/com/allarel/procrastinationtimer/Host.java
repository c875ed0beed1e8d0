/*
 * Stands in for the system's service handling so the app's services really run during tests. run()
 * repeats one pass until nothing changes. Each pass moves the main looper 1 ms, destroys services
 * stopped by stopService or stopSelf, and creates and starts newly requested ones. Repeating is
 * needed because creating or destroying one service can post work or start and stop others. The
 * services map holds at most one controller per class name, and tests read it to see whether a
 * service is running.
 */
package com.allarel.procrastinationtimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part that Robolectric only records: it creates the services that the app starts,
 * destroys those that are stopped, and runs the main looper in between.
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file named after the package, which the tests read and write as the app's
     * settings.
     */
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    void run() {
        ShadowApplication shadowApplication = shadowOf(app);
        for (boolean busy = true; busy; ) {
            // A 1 ms step runs the tasks due now, including those that service callbacks just
            // posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            busy = false;
            for (Intent intent; (intent = shadowApplication.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                // A stop request for a service that was never created here is ignored.
                if (service != null) {
                    service.destroy();
                    busy = true;
                }
            }
            // The iterator's remove() lets an entry be dropped while the map is being walked.
            for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    it.remove();
                    service.destroy();
                    busy = true;
                }
            }
            for (Intent intent; (intent = shadowApplication.getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                // A start request for a class already running is dropped, so startCommand is never
                // called twice on the same service.
                if (!services.containsKey(name)) {
                    // Flags 0 and start id 1.
                    services.put(name, Robolectric.buildService(serviceClass(name), intent).create().startCommand(0, 1));
                    busy = true;
                }
            }
        }
    }

    void idleFor(Duration duration) {
        // Runs every task due within the duration first, then settles services started or stopped
        // along the way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        run();
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(String.valueOf(action.title));
        }
        return titles;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            // asSubclass throws ClassCastException if the named class is not a Service.
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked so run() need not declare a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
