/*
 * Relays GPS and, when enabled, network locations to one Listener. Clients bind through
 * LocalBinder, set the listener, then call requestLocationUpdates, which also starts the service
 * so that unbinding does not destroy it. removeLocationUpdates, or a start intent carrying the
 * notification extra, unregisters, leaves the foreground and stops the service, with onDestroy
 * unregistering again as a fallback. Updates are delivered on the main looper, so listener
 * callbacks run on the UI thread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Bound and started service that listens to the location providers and hands every location to
 * its Listener. With a notification set it runs in the foreground; the notification's stop action
 * starts it with EXTRA_STARTED_FROM_NOTIFICATION, which ends the updates.
 */
public class LocationUpdatesService extends Service implements LocationListener {
    private static final String TAG = LocationUpdatesService.class.getSimpleName();
    /**
     * Read in onStartCommand; only a true value ends the updates.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "dorbevio.turizmo.rinkodara.com.turizmogidas.servises.started_from_notification";
    private static final String CHANNEL_ID = "channel_01";
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Minimum time between updates per provider; the minimum distance is 0, so updates come even
     * without movement.
     */
    private static final long UPDATE_INTERVAL_MS = 1000;

    public interface Listener {
        void onLocationChanged(Location location);
        void onListeningStopped();
    }

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;
    /**
     * One listener at a time; setting another replaces it, and null makes updates go nowhere.
     */
    private Listener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // From API 26 a notification needs its channel to exist before startForeground can show
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // The intent is checked for null before its extra is read; starts without the extra change
        // nothing.
        if (intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)) {
            removeLocationUpdates();
            // Called after the updates are removed, so the listener gets no further locations.
            if (mListener != null) mListener.onListeningStopped();
        }
        // If the process is killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Also covers clients that never called removeLocationUpdates.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts the service too, so it keeps running while no activity is bound.
     */
    public void requestLocationUpdates() {
        Log.d(TAG, "requestLocationUpdates()");
        // Being started as well as bound keeps the service alive after every client unbinds, until
        // stopSelf in removeLocationUpdates.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            // GPS is asked for every time, network only when that provider is on. Without location
            // permission the SecurityException is logged and no updates begin, while the service
            // stays started.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission missing", e);
        }
    }

    public void removeLocationUpdates() {
        Log.d(TAG, "removeLocationUpdates()");
        mLocationManager.removeUpdates(this);
        // Removes the notification as well; after stopSelf the service is destroyed once no client
        // is bound.
        stopForeground(true);
        stopSelf();
    }

    /**
     * A notification puts the service in the foreground, null takes it out.
     */
    public void setNotification(Notification notification) {
        if (notification != null) {
            // Uses the one fixed id, so a later call replaces the shown notification.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) mListener.onLocationChanged(location);
    }

    // abstract before API 30
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
