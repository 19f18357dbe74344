/*
 * Checks the rules MyNavigation applies to incoming GPS fixes, using a listener that records each
 * callback as a short string, and checks how MapsHelper.decodeGPX reads GPX files. Fixes are built
 * a given number of metres due north of the track's first point. The fixes helper advances the
 * main looper's clock before each fix, which lets the time-based alert rules be tested without
 * real waiting. Tests compare the exact sequence of recorded events.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dorbevio.turizmo.rinkodara.com.turizmogidas.map_box") // its clock follows the looper's
public class NavigationRulesTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Camera move requests are not recorded, so the position updates they accompany do not clutter
     * the expected sequences.
     */
    private final MyNavigation nav = new MyNavigation(new MyNavigation.NavigationListener() {
        public void onStarted() { events.add("started"); }
        public void onRunning() { events.add("running"); }
        public void onStopped() { events.add("stopped"); }
        public void onCameraMoveRequested(Location location) { }
        public void onError(int errorCode) { events.add("error" + errorCode); }
        public void onOutOfTrack(long distance) { events.add("off"); }
        public void onOutOfTrackRepeated() { events.add("alert"); }
        public void onBackOnTrack() { events.add("back"); }
        public void onPoiGeofenceTriggered(PoiModel2 poi) { events.add("poi" + poi.getId()); }
    });
    /**
     * Two points on latitude 54, 0.01 degree apart in longitude; a fix from north() is exactly its
     * metre offset away from the first point.
     */
    private static final List<LatLng> TRACK = List.of(new LatLng(54, 25), new LatLng(54, 25.01));

    /** A fix the given metres north of the track's first point. */
    private static Location north(double meters) {
        Location l = new Location("gps");
        // 111195 m is about one degree of latitude on a sphere of Earth's mean radius, so 290 m
        // gives latitude 54 + 0.002608.
        l.setLatitude(54 + meters / 111195.0);
        l.setLongitude(25);
        return l;
    }

    /** Feeds fixes, each after the given seconds, and returns the events they caused. */
    private List<String> fixes(Object... secondsAndMeters) {
        events.clear();
        // Arguments come in (seconds, metres) pairs, both as Integer; any other boxed type fails
        // the cast.
        for (int i = 0; i < secondsAndMeters.length; i += 2) {
            // The clock is advanced before the fix, so a leading 0 delivers the first fix at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((Integer) secondsAndMeters[i]));
            nav.newLocation(north((Integer) secondsAndMeters[i + 1]));
        }
        // A copy is returned so the next call's clear does not change a result already being
        // compared.
        return new ArrayList<>(events);
    }

    @Test
    public void startWaitsForTrackThenGpsAndToggles() {
        nav.newLocation(north(0));
        nav.start();
        nav.setRouteTrack(TRACK);
        nav.newLocation(north(0));
        nav.toggleNavigation();
        // Expected order: start gives started and error501 with no track yet; setting the track
        // gives error502, as the fix sent before start does not count; the next fix brings
        // running, and the toggle stops.
        assertEquals(List.of("started", "error501", "error502", "running", "stopped"), events);
        assertFalse(nav.isStarted());
        events.clear();
        nav.toggleNavigation(); // the last fix is forgotten on stop
        assertEquals(List.of("started", "error502"), events);
    }

    @Test
    public void offTrackAlertsRepeatAfterIntervalsAndBackOnTrackResets() {
        nav.setRouteTrack(TRACK);
        nav.start();
        // 290 m off causes nothing beyond running while 310 m alerts at once, so the off-track
        // limit lies between them.
        assertEquals(List.of("running"), fixes(0, 0, 1, 290));
        assertEquals(List.of("off", "alert"), fixes(1, 310));
        // 2nd and 3rd off-track fixes need 15 s since the last alert, the 4th 30 s
        assertEquals(List.of("off", "off", "alert", "off", "off", "alert"), fixes(10, 400, 6, 400, 20, 400, 11, 400));
        // Two on-track fixes report back just once.
        assertEquals(List.of("back"), fixes(1, 0, 1, 0));
        // After coming back, a single off-track fix alerts at once, so the repeat timing starts
        // over.
        assertEquals(List.of("off", "alert"), fixes(1, 400));
    }

    @Test
    public void geofenceSelectsFirstPoiInItsRadius() {
        PoiModel2 first = new PoiModel2(), second = new PoiModel2();
        first.setId(1);
        // The first POI sits 100 m north and keeps its default radius; the second sits 150 m north
        // with 60 m, covering 90–210 m.
        first.lat = north(100).getLatitude();
        first.lon = 25.0;
        second.setId(2);
        second.lat = north(150).getLatitude();
        second.lon = 25.0;
        second.setGeofenceRadius(60);
        nav.setPois(List.of(first, second));
        nav.setRouteTrack(TRACK);
        nav.start();
        // inside both radii the first POI wins; 215 m is outside both
        assertEquals(List.of("running", "poi1", "poi1", "poi2"), fixes(0, 80, 1, 125, 1, 205, 1, 215));
    }

    @Test
    public void decodeGpxReadsAllTrackPointsInOrder() throws Exception {
        File gpx = File.createTempFile("track", ".gpx");
        FileUtils.writeStringToFile(gpx, "<gpx><trk><trkseg><trkpt lat=\"54.1\" lon=\"25.1\"/><trkpt lat=\"54.2\" lon=\"25.2\"/></trkseg>"
                + "<trkseg><trkpt lat=\"54.3\" lon=\"25.3\"><ele>1</ele></trkpt></trkseg></trk></gpx>", "UTF-8");
        // Points from every segment come back in file order, and child elements such as ele are
        // ignored.
        assertEquals(List.of(new LatLng(54.1, 25.1), new LatLng(54.2, 25.2), new LatLng(54.3, 25.3)), MapsHelper.decodeGPX(gpx));
        FileUtils.writeStringToFile(gpx, "<gpx><wpt lat=\"1\" lon=\"2\"/></gpx>", "UTF-8");
        // A waypoint is not a track point, so a valid file without trkpt gives an empty list
        // rather than null.
        assertEquals(List.of(), MapsHelper.decodeGPX(gpx));
        FileUtils.writeStringToFile(gpx, "not a gpx", "UTF-8");
        // Unparsable XML, a non-numeric coordinate, a missing latitude and a null file each give
        // null.
        assertNull(MapsHelper.decodeGPX(gpx));
        FileUtils.writeStringToFile(gpx, "<gpx><trkpt lat=\"54.1\" lon=\"east\"/></gpx>", "UTF-8");
        assertNull(MapsHelper.decodeGPX(gpx));
        FileUtils.writeStringToFile(gpx, "<gpx><trkpt lon=\"25.1\"/></gpx>", "UTF-8");
        assertNull(MapsHelper.decodeGPX(gpx));
        assertNull(MapsHelper.decodeGPX(null));
    }
}
