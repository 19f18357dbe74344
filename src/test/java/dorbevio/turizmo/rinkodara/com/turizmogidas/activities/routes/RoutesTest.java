/*
 * End-to-end Robolectric tests of the routes screens, driven through AppHost. Each test starts the
 * app in English, then taps text, menu ids and map markers. It then checks which fragment sits in
 * the sidebar, which intents and toasts came out, and what the map shows. The private helpers read
 * state from whatever activity host.top() returns at that moment, so they only make sense after
 * the tap that opened the screen. map() waits on host.settle() for the async map callback before
 * reading the map.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Set by home() at the start of each test (directly or via openRoute); every helper goes
     * through it, so calling a helper before that dereferences null.
     */
    private AppHost host;

    private void home() {
        host = StartTest.firstRun("English");
    }

    /**
     * Returns the fragment held in the R.id.sidebar container of the current top activity, or null
     * if none is attached; tests check its type to learn which level of the list, route and POI
     * stack is showing.
     */
    private Object sidebar() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.sidebar);
    }

    /**
     * getMapAsync hands the map over in a callback, and a lambda can only capture effectively
     * final locals, so the result goes into a one-element array. host.settle() runs before the
     * read; if the callback has not fired by then, null comes back and callers such as markers()
     * throw.
     */
    private MapboxMap map() {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) host.top().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        host.settle();
        return map[0];
    }

    /**
     * Tests use a marker's title as its kind ("route" or "routePoi") and its snippet as its id, so
     * a route with three POIs yields ["1","2","3"] in map order; a marker with a null title would
     * throw here.
     */
    private List<String> markers(String title) {
        List<String> ids = new ArrayList<>();
        for (Marker m : map().getMarkers()) if (m.getTitle().equals(title)) ids.add(m.getSnippet());
        return ids;
    }

    /**
     * First marker matching both kind and id, or null; tests use it to compare its icon by
     * identity with IconManager's icons.
     */
    private Marker marker(String title, String id) {
        for (Marker m : map().getMarkers()) if (m.getTitle().equals(title) && m.getSnippet().equals(id)) return m;
        return null;
    }

    /**
     * Reads the options menu Robolectric recorded for the top activity; findItem returns null for
     * an id absent from the menu, which would throw on isVisible().
     */
    private boolean menuVisible(int id) {
        return shadowOf(host.top()).getOptionsMenu().findItem(id).isVisible();
    }

    /**
     * Opens the named route from the home screen's route list, then lets 500 ms pass before the
     * caller acts on the route screen.
     */
    private void openRoute(String name) {
        home();
        host.tap("Routes");
        host.tap(name);
        host.waitFor(500);
    }

    @Test
    public void routeListDetailPoiAndMenuActions() throws Exception {
        home();
        host.tap("Routes");
        host.top().recreate(); // e.g. a theme or locale change: taps still open screens
        host.settle();
        // After recreation the top activity must still be the routes list, showing the seeded
        // routes.
        assertTrue(host.top() instanceof RoutesnewActivity);
        assertTrue(host.texts().contains("Kaunas by bike"));
        host.tap("Vilnius Old Town walk");
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        // The route detail must show its tabs, difficulty, surface share, duration and the POI
        // named Corner Cafe.
        assertTrue(host.texts().containsAll(List.of("About", "Objects", "Easy", "Asphalt: 70 %", "13 min", "Corner Cafe")));

        host.tap("Corner Cafe");
        assertTrue(sidebar() instanceof PoisnewDetailFragment);
        // Recreating while the POI is on top checks that back still pops POI, then route, then
        // list afterwards.
        host.top().recreate();
        host.settle();
        host.back();
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        host.back();
        assertTrue(sidebar() instanceof RoutesnewListFragment);
        host.tap("Vilnius Old Town walk");

        // host.opened records external intents in order, so index 0 is navigate-to-start, a geo
        // URI with the start point as both location and query, and index 1 is the share intent.
        host.menu("#menu_navigate_to_start");
        host.menu("#menu_share");
        assertEquals("geo:54.68722,25.28303?q=54.68722,25.28303", host.opened.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, host.opened.get(1).getAction());
        assertEquals("https://www.qr-guide.example/qr/r1", host.opened.get(1).getStringExtra(Intent.EXTRA_TEXT));

        // The download must leave exactly one .gpx file in the public Downloads folder, so any
        // file already there would break the length check.
        host.menu("#menu_download_gpx");
        host.waitFor(1000);
        assertEquals("GPX file saved to Downloads", host.latestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".gpx"));
        assertTrue(FileUtils.readFileToString(saved[0], "UTF-8").contains("<trkpt lat=\"54.68359\""));

        // The route map must show three POI markers with ids 1 to 3 and one track polyline of 13
        // points.
        host.menu("#menu_map");
        host.waitFor(500);
        assertTrue(host.top() instanceof RoutesnewMapActivity);
        assertEquals(List.of("1", "2", "3"), markers("routePoi"));
        assertEquals(13, map().getPolylines().get(0).getPoints().size());
    }

    @Test
    public void routeMenuHidesItemsWithoutData() {
        home();
        // Route 2 is edited in the database before the list opens: a null share URL, a GPX
        // resource id of 0 and a start latitude of -1. The menu must then hide share and download
        // but keep map, and navigate-to-start must open no intent.
        ContentValues cv = new ContentValues();
        cv.putNull(DbHelper.routes_share_url);
        cv.put(DbHelper.routes_gpx_res_id, 0);
        cv.put(DbHelper.routes_start_lat, -1);
        App.getDb().update(DbHelper.T_ROUTES, cv, DbHelper.routes_id + "=?", new String[]{"2"});
        host.tap("Routes");
        host.tap("Kaunas by bike");
        assertFalse(menuVisible(R.id.menu_share));
        assertFalse(menuVisible(R.id.menu_download_gpx));
        assertTrue(menuVisible(R.id.menu_map));
        host.menu("#menu_navigate_to_start");
        assertTrue(host.opened.isEmpty());
        // Route 1 keeps its data, so its share and download items must be visible.
        host.back();
        host.tap("Vilnius Old Town walk");
        assertTrue(menuVisible(R.id.menu_share));
        assertTrue(menuVisible(R.id.menu_download_gpx));
    }

    @Test
    public void routeMapNavigation() {
        // Records every MediaPlayer created from here on, so the off-track alert sound can be
        // checked later.
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        openRoute("Vilnius Old Town walk");
        host.menu("#menu_map");
        // Polls up to 50 times at 100 ms, about 5 s in all, until the track polyline appears on
        // the asynchronously filled map.
        for (int i = 0; i < 50 && map().getPolylines().isEmpty(); i++) host.waitFor(100);
        View nav = host.find("#action_icon_navigate");
        assertNotNull(nav);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.marker("3");
        assertNotNull(host.find("3. Corner Cafe"));

        // Starting navigation shows a waiting label until the first fix. A fix inside POI 1
        // replaces the label with POI 1's title and posts exactly one notification, on a channel
        // that must also exist.
        host.tap("#action_icon_navigate");
        assertNotNull(host.find("Waiting for GPS…"));
        host.location(54.68587, 25.28771); // at POI 1: its geofence
        assertNull(host.find("Waiting for GPS…"));
        assertNotNull(host.find("1. Old Town Cathedral"));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("channel_01", shown.get(0).getChannelId());
        assertNotNull(nm.getNotificationChannel("channel_01"));

        // MarkerCollection: one active (selected) icon at a time
        IconManager icons = IconManager.getInstance(host.app);
        // getIcon(1) is the selected icon and getIcon(0) the plain one, compared by identity;
        // reaching POI 2 selects it and sets POI 1 back to plain.
        assertSame(icons.getRoutePoiMyIcon(1).getIcon(1), marker("routePoi", "1").getIcon());
        host.advance(1000);
        host.location(54.68749, 25.29018); // at POI 2
        assertSame(icons.getRoutePoiMyIcon(2).getIcon(1), marker("routePoi", "2").getIcon());
        assertSame(icons.getRoutePoiMyIcon(1).getIcon(0), marker("routePoi", "1").getIcon());

        host.advance(1000);
        host.location(54.695, 25.285); // ~875 m north of the track
        // The off-track alert must put the 875 m distance first on screen, run the vibrator for
        // 500 ms, and create and start exactly one media player.
        assertEquals("You are off the track by 875 m", host.texts().get(0));
        assertEquals(500, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        host.advance(1000);
        host.location(54.6865, 25.2854); // back near the track
        // Coming back near the track must show a toast and remove the alert label.
        assertEquals("You are back on the track", host.latestToast());
        assertNull(host.find("#alert_label"));

        // Stopping from the notification must clear it, and a later off-track fix must show no
        // alert.
        host.notification("Stop");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        host.advance(1000);
        host.location(54.695, 25.285);
        assertNull(host.find("#alert_label"));

        // The navigate icon toggles: turned on, it posts a notification after a fix; turned off,
        // it removes it. center-me uses location without posting one, and leaving the map while
        // navigating also clears it.
        host.tap("#action_icon_navigate");
        host.advance(1000);
        host.location(54.6865, 25.2854);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        host.tap("#action_icon_navigate");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        host.tap("#center_me"); // plain location updates: no navigation notification
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        host.tap("#action_icon_navigate");
        host.advance(1000);
        host.location(54.6865, 25.2854);
        host.back(); // leaving the map ends navigation
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /**
     * The w1000dp-h700dp qualifier gives a wide screen where map markers on the routes list screen
     * drive the sidebar and the separate map menu item stays hidden.
     */
    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void dualPaneStacksFragmentsAndMapFollows() {
        home();
        host.tap("Routes");
        Activity routes = host.top();
        // On the list level the map shows one marker per route, ids 1 and 2.
        assertEquals(List.of("1", "2"), markers("route"));
        // Tapping route marker 1 must open its detail in the sidebar, swap in its three POI
        // markers and add the navigate icon.
        host.marker("1");
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        assertFalse(menuVisible(R.id.menu_map));
        assertEquals(List.of("1", "2", "3"), markers("routePoi"));
        assertNotNull(host.find("#action_icon_navigate"));

        // POI marker 3 stacks the POI detail over the route. Marker 2 then replaces it in place
        // and takes the selected icon, so one back reaches the route detail, not POI 3.
        host.marker("3");
        assertTrue(sidebar() instanceof PoisnewDetailFragment);
        host.marker("2"); // a POI over a POI is not stacked
        assertSame(IconManager.getInstance(host.app).getRoutePoiMyIcon(2).getIcon(1), marker("routePoi", "2").getIcon());
        host.back();
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        host.back();
        assertTrue(sidebar() instanceof RoutesnewListFragment);
        // Back at the list level, the route markers must return and the navigate icon must
        // disappear.
        assertEquals(List.of("1", "2"), markers("route"));
        assertNull(host.find("#action_icon_navigate"));

        host.tap("Vilnius Old Town walk");
        assertEquals(List.of("1", "2", "3"), markers("routePoi"));
        // Two backs from the route detail pop to the list and then must finish the activity.
        host.back();
        host.back();
        assertTrue(routes.isFinishing());
    }

    @Test
    public void routeOpenedWithPoiStacksPoiOverRoute() {
        home();
        // Starting with action routeClick, route 1 and POI 2 must open straight into that POI
        // stacked over its route. Back then shows the route detail, and a second back finishes the
        // activity without showing the list.
        host.top().startActivity(RoutesnewActivity.newInstance(host.app, "routeClick", 1, 2));
        host.settle();
        assertTrue(sidebar() instanceof PoisnewDetailFragment);
        assertTrue(host.texts().contains("City History Museum"));
        host.back();
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        Activity routes = host.top();
        host.back();
        assertTrue(routes.isFinishing());
    }
}
