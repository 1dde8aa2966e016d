/*
 * Runs as a sticky started service whose whole job is forwarding minute ticks. The tick receiver
 * is registered in onCreate and unregistered in onDestroy, so ticks reach the widget only while
 * the service exists. Each tick becomes a start of UpdateService, not a direct widget redraw.
 */
package com.garnevik.watch.sunset;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Hears the minute tick, which only a registered receiver can, and hands each one to the widget's
 * UpdateService as a text-only update.
 */
public class TimeService extends Service {

    private final BroadcastReceiver mTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the action to ACTION_TIME_TICK is what lets UpdateService tell a tick from
            // its other starts.
            startService(new Intent(context, SunlightAppWidgetProvider.UpdateService.class)
                    .setAction(Intent.ACTION_TIME_TICK));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and recreation
        // runs onCreate again, which registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTickReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
