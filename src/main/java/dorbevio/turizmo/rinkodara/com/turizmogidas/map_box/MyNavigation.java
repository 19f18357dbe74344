/*
 * Follows the user along a route track while navigation is started, reporting state through a
 * NavigationListener. start, stop, setRouteTrack and newLocation share the started flag, the track
 * and the last location: navigation only runs once both a non-null track and a GPS fix exist, and
 * start reports which one is missing. For each location fix newLocation measures the distance to
 * the nearest track point, raises off-track alerts with growing gaps between repeats or reports
 * the return to the track, then checks point-of-interest geofences.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;

import java.util.List;

public class MyNavigation {

    public interface NavigationListener{
        void onStarted();
        void onRunning();
        void onStopped();
        void onCameraMoveRequested(Location location);
        void onError(int errorCode);
        void onOutOfTrack(long distance);
        void onOutOfTrackRepeated();
        void onBackOnTrack();
        void onPoiGeofenceTriggered(PoiModel2 poi);
    }

    private static final String TAG = MyNavigation.class.getSimpleName();
    /**
     * Minimum seconds between repeated off-track alerts, indexed by the number of off-track fixes
     * so far; past the end the maximum of 60 is used.
     */
    private int[] ALERT_TIME_INTERVALS = {0,15,15, 30,30,30, 60,60,60};
    private int ALERT_TIME_INTERVAL_MAX = 60;
    private int alertTimeCount = 0;
    private static final int OFFTRACK_TOLERANCE_METERS = 300;

    private NavigationListener listener;
    /**
     * Starts at -1 and is reset to 0, both far in the past, so the first repeated alert fires at
     * once.
     */
    private long lastAlertTime = -1;
    private List<LatLng> routeTrack = null;
    private Location lastLocation = null;
    private boolean isStarted = false;
    /**
     * Last measured distance in meters; written by newLocation and not read elsewhere here.
     */
    private int distanceToTrack;

    public static final int ERROR_GPX_NOT_LOADED = 501;
    public static final int ERROR_WAITING_FOR_GPS= 502;

    private List<PoiModel2> poiList;

    public MyNavigation(NavigationListener listener) {
        Log.d(TAG, "Constructor()");
        this.listener = listener;
    }

    /**
     * Reports onStarted only on the first call of a run, then one of the two errors or onRunning.
     * It is called again from newLocation and setRouteTrack, so onRunning arrives once track and
     * fix are both present.
     */
    public void start(){
        Log.d(TAG, "start()");
        if(!isStarted){
            listener.onStarted();
        }
        isStarted = true;
        if(routeTrack == null || routeTrack.size() <= 0){
            listener.onError(ERROR_GPX_NOT_LOADED);
            return;
        }

        if(lastLocation == null){
            listener.onError(ERROR_WAITING_FOR_GPS);
            return;
        }

        listener.onRunning();
    }

    public void stop(){
        Log.d(TAG, "stop()");
        if(!isStarted){
            return;
        }
        resetOutOfTrackCounters();
        isStarted = false;
        // Clearing the fix makes isRunning false and makes the next start report waiting for GPS
        // until a new location arrives.
        lastLocation = null;
        listener.onStopped();
    }

    public void toggleNavigation(){
        if(!isStarted) start();
        else stop();
    }

    public boolean isRunning(){
        // Checks only that a track object and a fix exist; an empty track still counts as running.
        return (routeTrack != null && lastLocation != null);
    }

    public boolean isStarted(){
        return isStarted;
    }

    public void newLocation(Location location){
        Log.d(TAG, "Navigation->newLocation");
        if(location == null || !isStarted){
            return;
        }

        // The fix is stored before calling start, otherwise start would report waiting for GPS for
        // this very location.
        if(lastLocation == null){
            lastLocation = location;
            start();
        }
        lastLocation = location;

        // Stops here when no track is set yet, so no distance or geofence work happens without
        // one.
        if(!isRunning()){
            return;
        }
        listener.onCameraMoveRequested(location);
        int metersToTrack = locationDistanceToPolygon(location, routeTrack);
        distanceToTrack = metersToTrack;
        if(metersToTrack > OFFTRACK_TOLERANCE_METERS){
            displayOfftrackAlert(metersToTrack);
        } else {
            // The back-on-track event fires only after at least one off-track fix, and not when
            // the distance is -1 from an empty track.
            if(alertTimeCount > 0 && metersToTrack != -1) {
                resetOutOfTrackCounters();
                listener.onBackOnTrack();
            }
        }
        checkGeofences(location);
    }

    public void setRouteTrack(List<LatLng> track) {
        Log.d(TAG, "setRouteTrack()");
        boolean wasTrackSet = routeTrack != null;
        routeTrack = track;
        // Calls start only when a track arrives for the first time during a started run; replacing
        // an existing track sends no new events.
        if(isStarted && !wasTrackSet){
            start();
        }
    }

    private void displayOfftrackAlert(long metersToTrack){
        // onOutOfTrack fires on every off-track fix; the repeated alert fires only when the
        // seconds since the previous repeated alert reach the interval.
        int timeIntervalSeconds = ALERT_TIME_INTERVALS.length > alertTimeCount ? ALERT_TIME_INTERVALS[alertTimeCount] : ALERT_TIME_INTERVAL_MAX;
        listener.onOutOfTrack(metersToTrack);
        // Example: the first off-track fix uses interval 0 and fires; the second uses 15, so it
        // fires only if 15 seconds passed since the previous repeated alert.
        if(alertTimeSpan() >= timeIntervalSeconds) {
            lastAlertTime = System.currentTimeMillis();
            listener.onOutOfTrackRepeated();
        }
        // The counter grows on every off-track fix, not only when the repeated alert fires.
        alertTimeCount++;
    }

    private void resetOutOfTrackCounters(){
        alertTimeCount = 0;
        lastAlertTime = 0;
    }

    private long alertTimeSpan(){
        return (System.currentTimeMillis()-lastAlertTime)/1000;
    }

    /**
     * Measures to the nearest track vertex, not to the segments between vertices, and truncates to
     * whole meters; for vertices 120.7 m and 450 m away the result is 120.
     */
    private static int locationDistanceToPolygon(Location location, List<LatLng> polygon){

        if(polygon == null || polygon.size() == 0){
            Log.e(TAG, "EMPTY TRACK!");
            return -1;
        }

        LatLng locationLatLang = MapsHelper.locationToLatLng(location);
        double minDistance = -1;
        for(LatLng polygonPoint : polygon){
            double distance = locationLatLang.distanceTo(polygonPoint);
            // -1 marks that no distance has been seen yet, so the first point always becomes the
            // minimum.
            if(minDistance > distance || minDistance == -1){
                minDistance = distance;
            }
        }
        return (int)minDistance;
    }

    public void setPois(List<PoiModel2> poiList){
        this.poiList = poiList;
    }

    /**
     * Reports at most one point of interest per fix: the first one in list order whose geofence
     * radius contains the location. It fires again on every fix while the user stays inside.
     */
    public void checkGeofences(Location location){
        if(poiList == null){
            Log.e(TAG, "poiList is null");
            return;
        }
        for(PoiModel2 poi : poiList){
            float distanceM = location.distanceTo(poi.getLocation());
            Log.d(TAG, "distance " + distanceM + " vs geo " + poi.getGeofenceRadius());
            if(distanceM <= poi.getGeofenceRadius()){
                listener.onPoiGeofenceTriggered(poi);
                break;
            }
        }
    }
}
