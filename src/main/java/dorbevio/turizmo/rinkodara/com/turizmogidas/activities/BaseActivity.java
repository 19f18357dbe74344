/*
 * Shared base for the app's screens; subclasses name themselves through tag() and say through
 * usesGPS() whether to push a cached fix on resume. Location flows in one direction.
 * requestLocationUpdates(true) checks fine location or asks for it. startLocationService binds
 * LocationUpdatesService once. The connection then gives the service a listener, whose fixes pass
 * through onNewLocation into lastLocation and out to every registered LocationCallback5.
 * isUpdatesRequested carries a request across the asynchronous bind so onServiceConnected can
 * replay it. Storage permission uses a single pending PermissionCallback, which
 * onRequestPermissionsResult takes and clears.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: status bar colour, cutouts, dual pane check, sharing, the storage permission
 * dialog and location updates from LocationUpdatesService handed to the registered listeners.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    // 4 is the storage request code GameRegionListActivity checks in onRequestPermissionsResult
    protected static final int REQUEST_FILE_PERMISSIONS = 4;
    /**
     * On this request code, onRequestPermissionsResult starts the service when permission is
     * granted, or tells the listeners of a refusal.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 5;

    /**
     * Kept without duplicates by addLocationListener; each fan-out loops over a copy, so callbacks
     * may add or remove listeners while being called.
     */
    private final List<LocationCallback5> locationListeners = new ArrayList<>();
    /**
     * Callback of the storage request that is waiting for an answer; a second call made before the
     * answer replaces it.
     */
    private PermissionCallback filePermissionCallback;
    /**
     * Kept so it can be handed to the service when it connects or when updates restart; cleared
     * when updates stop.
     */
    private Notification locationNotification;
    private LocationUpdatesService locationService;
    /**
     * True from a successful bindService until onDestroy unbinds; it stops a second bind while a
     * connection is still pending.
     */
    private boolean isServiceBound = false;
    /**
     * Records that updates are wanted, so onServiceConnected starts them when the request came
     * before the bind finished; cleared on stop and when the service reports that listening
     * stopped.
     */
    private boolean isUpdatesRequested = false;
    /**
     * Latest fix, from the service or from the system cache on resume; each new listener receives
     * it at once.
     */
    private Location lastLocation;

    protected abstract String tag();

    /**
     * True makes onResume push the system's last known fix to the listeners.
     */
    protected abstract boolean usesGPS();

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Location listener of the activity; the last two events have empty defaults.
     */
    public static abstract class LocationCallback5 {
        public abstract void onLocationChanged(Location location);

        public void onPermissionsRefused() {
        }

        public void onListeningStopped() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() " + tag());
        // Goes through getStatusbarColor so that a subclass override is applied at creation.
        getWindow().setStatusBarColor(getStatusbarColor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS screens start with the last fix the system already has, so distances show at once.
        if (usesGPS() && hasLocationPermission()) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The GPS fix is preferred; the network provider is used only when GPS has no cached
            // fix.
            if (known == null) known = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (known != null) onNewLocation(known);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isServiceBound) {
            // The service listener is detached before unbinding, so the service no longer calls
            // back into this destroyed activity.
            if (locationService != null) locationService.setListener(null);
            unbindService(serviceConnection);
            isServiceBound = false;
            locationService = null;
        }
    }

    /**
     * The theme's status bar colour; screens drawn under the status bar return another one.
     */
    public int getStatusbarColor() {
        return getWindow().getStatusBarColor();
    }

    /**
     * mode is a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value (1 short edges, 2 never).
     */
    protected void expandThroughCutouts(int mode) {
        // Cutout modes exist from Android P (API 28); older versions keep their default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = mode;
            getWindow().setAttributes(params);
        }
    }

    protected void forcePortraitModeOnSmallScreens() {
        // Below 600dp smallest width, for example a 411dp phone, the screen is locked to portrait;
        // wider screens can still rotate.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isDualPane(BaseActivity activity) {
        // Null-tolerant form for callers that hold a possibly missing activity.
        return activity != null && activity.isDualPane();
    }

    /**
     * Two panes when the layout has a visible map frame beside the sidebar.
     */
    public boolean isDualPane() {
        View mapFrame = findViewById(R.id.mapFrame);
        return mapFrame != null && mapFrame.getVisibility() == View.VISIBLE;
    }

    protected boolean isCurrentFragment(Class<? extends Fragment> cls, int containerId) {
        Fragment current = getSupportFragmentManager().findFragmentById(containerId);
        // isInstance returns false for null, so an empty container answers false; subclasses of
        // cls also match.
        return cls.isInstance(current);
    }

    protected void shareURL(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.msg_share_using)));
    }

    /**
     * Answers at once when storage may be read and written, otherwise after the user's choice.
     */
    public void openFileReadPermissionDialog(PermissionCallback cb) {
        // Both storage permissions must be held for an immediate yes; otherwise both are requested
        // together.
        if (isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            cb.onResult(true);
            return;
        }
        filePermissionCallback = cb;
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refused; otherwise every entry must be granted, so
        // [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ") granted=" + granted);
        if (requestCode == REQUEST_FILE_PERMISSIONS && filePermissionCallback != null) {
            PermissionCallback cb = filePermissionCallback;
            // Cleared before the call, so the callback can start a new request without having its
            // own callback wiped.
            filePermissionCallback = null;
            cb.onResult(granted);
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (granted) {
                startLocationService();
            } else {
                for (LocationCallback5 listener : new ArrayList<>(locationListeners)) {
                    listener.onPermissionsRefused();
                }
            }
        }
    }

    /**
     * A new listener gets the last known location at once, when there is one.
     */
    public void addLocationListener(LocationCallback5 listener) {
        // A listener that is already registered is not added twice, but it still receives the
        // cached location below.
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    /**
     * Location updates stop when the last listener is gone.
     */
    public void removeLocationListener(LocationCallback5 listener) {
        locationListeners.remove(listener);
        // When the last listener leaves, updates stop but the service stays bound, so a later
        // start reuses the connection.
        if (locationListeners.isEmpty()) {
            requestLocationUpdates(false);
        }
    }

    public void setLocationNotification(Notification notification) {
        locationNotification = notification;
        if (locationService != null) {
            locationService.setNotification(notification);
        }
    }

    public void requestLocationUpdates(boolean start) {
        Log.d(TAG, "requestLocationUpdates(" + start + ")");
        if (!start) {
            isUpdatesRequested = false;
            // Dropped, so a later start runs without a notification unless setLocationNotification
            // is called again.
            locationNotification = null;
            if (locationService != null) locationService.removeLocationUpdates();
        } else if (hasLocationPermission()) {
            startLocationService();
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the service when
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    private void startLocationService() {
        isUpdatesRequested = true;
        // Already connected: the notification is applied and updates start directly.
        if (locationService != null) {
            locationService.setNotification(locationNotification);
            locationService.requestLocationUpdates();
        } else if (!isServiceBound) {
            isServiceBound = bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected()");
            locationService = ((LocationUpdatesService.LocalBinder) binder).getService();
            // The listener is set on every connect, so fixes reach this activity even when no
            // request has been made yet.
            locationService.setListener(serviceListener);
            if (isUpdatesRequested) {
                locationService.setNotification(locationNotification);
                locationService.requestLocationUpdates();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");
            // isServiceBound stays true, because the binding itself remains and the same
            // connection is called again when the service comes back.
            locationService = null;
        }
    };

    private final LocationUpdatesService.Listener serviceListener = new LocationUpdatesService.Listener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onListeningStopped() {
            Log.d(TAG, "onListeningStopped()");
            // Prevents a later onServiceConnected from restarting updates that the service has
            // ended.
            isUpdatesRequested = false;
            // listeners may remove themselves while being told
            for (LocationCallback5 listener : new ArrayList<>(locationListeners)) {
                listener.onListeningStopped();
            }
        }
    };

    private void onNewLocation(Location location) {
        // Cached before the fan-out, so a listener that registers during a callback also receives
        // this fix.
        lastLocation = location;
        for (LocationCallback5 listener : new ArrayList<>(locationListeners)) {
            listener.onLocationChanged(location);
        }
    }

    private boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
