/*
 * A service that cannot be bound and that, each time it is created, stores packageUpdated = true
 * in the private AnalyticsPreferences shared preferences.
 */
package com.telsator.broadcastreceivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PackageReplacedService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        getApplication().getSharedPreferences("AnalyticsPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("packageUpdated", true).commit();
    }
}
