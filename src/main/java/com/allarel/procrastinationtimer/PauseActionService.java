/*
 * Handles the notification's Pause action entirely in onCreate: it clears the id-0 timer
 * notification, sets isPaused, brings MainActivity to the front and stops itself.
 */
package com.allarel.procrastinationtimer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class PauseActionService extends Service {

    SharedPreferences sharedPreferences;
    Intent intentMainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        intentMainActivity = new Intent(PauseActionService.this, MainActivity.class);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        sharedPreferences.edit().putBoolean("isPaused", true).apply();
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainActivity);
        // Stopping straight away means each tap on Pause creates the service again, so onCreate
        // runs every time.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
