/*
 * Exercises offline caching of route 1, the Vilnius Old Town walk, from the route detail's cache
 * menu. The tests cover downloading its media with the toast, icon and notification, reopening it
 * with no network or server, deleting it, a file that fails, no network with a retry, refused
 * storage permission, and the Mapbox offline region saved with the route. Each test starts with
 * openRoute. route() rereads the route from RouteDao on every call, so conditions polled by
 * waitUntil see the database change as the download progresses.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.Window;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapDownloadManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;

/** Route caching and the offline map region, started from the route detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class RouteCacheTest {
    private AppHost host;

    public static void waitUntil(AppHost host, BooleanSupplier done) {
        // A 15 s wall-clock deadline with 50 ms waits; the condition is checked once more
        // afterwards, so the test fails if it is still false.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) host.waitFor(50);
        assertTrue(done.getAsBoolean());
    }

    private void openRoute() {
        host = StartTest.firstRun("English");
        host.tap("Routes");
        host.tap("Vilnius Old Town walk");
    }

    private void download() {
        host.menu("#menu_cache");
        host.tap("Download");
    }

    /** The cache item's icon, as the toolbar shows it. */
    private boolean cacheIconIs(int drawable) {
        MenuItem item = shadowOf(host.top()).getOptionsMenu().findItem(R.id.menu_cache);
        // Drawables loaded from the same resource share a constant state, so this shows which
        // resource the menu item displays.
        return item.getIcon().getConstantState() == host.app.getDrawable(drawable).getConstantState();
    }

    private static RouteModel route() {
        return new RouteDao().get(1);
    }

    @Test
    public void cachingRouteStoresItsMediaShowsItCachedAndDeletingRemovesIt() {
        openRoute();
        host.menu("#menu_cache");
        // The confirmation dialog states the route's data size, 34 kB.
        assertTrue(host.texts().contains("Download 34 kB of data for offline use?"));
        host.tap("Download");
        waitUntil(host, () -> route().isCached());
        // A short wait after the cached flag is set, so the toast and notification can appear.
        host.waitFor(100);
        assertEquals("Route downloaded for offline use", host.latestToast());
        assertTrue(cacheIconIs(R.drawable.ic_delete_black_24dp));
        List<MediaModel> media = route().getAllMedia();
        // All 14 media must be marked cached, each with a file at its local path.
        assertEquals(14, media.size());
        for (MediaModel m : media) assertTrue(m.isCached() && new File(m.getLocalPath()).isFile());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification posted last.
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        assertEquals("Vilnius Old Town walk", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download complete", n.extras.getString(Notification.EXTRA_TEXT));

        // reopened with neither network nor server: shown cached, photos and GPX track from the local files
        AppHost.serverOn(false);
        host.network(false);
        host.back();
        host.tap("Vilnius Old Town walk");
        assertTrue(cacheIconIs(R.drawable.ic_delete_black_24dp));
        for (MediaModel photo : route().getPhotosMedia()) assertTrue(new File(photo.getAnyUrl()).isFile());
        host.menu("#menu_map");
        MapboxMap[] map = new MapboxMap[1];
        AppHost.find(host.top().getWindow().getDecorView(), MapView.class).getMapAsync(m -> map[0] = m);
        host.waitFor(200);
        assertEquals(1, map[0].getPolylines().size());
        // The route is drawn as a single polyline of 13 points, read from the cached GPX file.
        assertEquals(13, map[0].getPolylines().get(0).getPoints().size());
        AppHost.serverOn(true);
        host.network(true);

        host.back();
        // With the route cached, the cache item deletes at once, with no dialog.
        host.menu("#menu_cache");
        assertEquals("Offline data of the route deleted", host.latestToast());
        assertFalse(route().isCached());
        assertTrue(cacheIconIs(R.drawable.ic_download));
        for (MediaModel m : media) {
            assertFalse(new File(m.getLocalPath()).exists());
            assertEquals(2, MediaModel.byId(m.getId()).getCachedState());
        }
    }

    @Test
    public void failedFileLeavesRouteUncached() {
        openRoute();
        int gpxId = route().getGpxResId();
        // Points the GPX media's URL list, a JSON array with one URL, at a missing file on the
        // local server, so that one download fails.
        App.getDb().execSQL("UPDATE " + DbHelper.T_MEDIA_CACHE + " SET " + DbHelper.field_media_urls + "=? WHERE "
                + DbHelper.field_media_id + "=?", new Object[]{"[\"http://127.0.0.1:"
                + AppHost.server().getPort() + "/media/missing.gpx\"]", gpxId});
        download();
        waitUntil(host, () -> "Download failed".equals(host.latestToast()));
        host.waitFor(100);
        assertFalse(route().isCached());
        // The route stays uncached and the GPX file is not cached, while the audio file is still
        // kept as cached.
        assertFalse(MediaModel.byId(gpxId).isCached());
        assertTrue(MediaModel.byId(route().getAudioResId()).isCached());
        // No download for route 1 is left running after the failure.
        assertFalse(DataCacheService.isDownloadRunning(DataCacheService.ACTION_ROUTE_CACHE, 1));
        assertTrue(cacheIconIs(R.drawable.ic_download));
    }

    @Test
    public void noNetworkOffersRetryAndRefusedPermissionIsAskedAgain() {
        openRoute();
        host.network(false);
        host.menu("#menu_cache");
        assertTrue(host.texts().contains("Internet is needed to load the route track"));
        host.tap("Retry");
        // A Retry while still offline shows the same message again; once the network is back, the
        // download dialog appears.
        assertTrue(host.texts().contains("Internet is needed to load the route track"));
        host.network(true);
        host.tap("Retry");
        assertTrue(host.texts().contains("Save offline"));
        host.back();

        // With storage permission refused, no dialog opens; a toast explains instead.
        host.permission("READ_EXTERNAL_STORAGE", false);
        host.menu("#menu_cache");
        assertNull(host.dialog());
        assertEquals("Storage permission is needed for offline data", host.latestToast());
        // the user allows it in the permission dialog: the download is offered
        Activity a = host.top();
        // Selects the cache item again and then grants the permission, standing for the user
        // allowing it in the permission dialog.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(a).getOptionsMenu().findItem(R.id.menu_cache));
        host.permission("READ_EXTERNAL_STORAGE", true);
        host.settle();
        assertTrue(host.texts().contains("Save offline"));
        host.tap("Download");
        waitUntil(host, () -> route().isCached());
    }

    @Test
    public void cachingRouteDownloadsItsMapRegion() {
        openRoute();
        // Clears the log so that only this test's lines are searched.
        ShadowLog.clear();
        download();
        waitUntil(host, () -> route().isCached());
        OfflineRegion[][] list = new OfflineRegion[1][];
        OfflineManager.getInstance(host.app).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            public void onList(OfflineRegion[] regions) {
                list[0] = regions;
            }

            public void onError(String error) {
            }
        });
        host.waitFor(50);
        // The last listed region is taken as the one this download created.
        OfflineRegion region = list[0][list[0].length - 1];
        OfflineRegionDefinition d = region.getDefinition();
        // The region's metadata names region 1, zoom runs from 8 to 14, and its bounds must match
        // the route's bounds.
        assertEquals("{\"regionId\":1}", new String(region.getMetadata()));
        assertEquals(8, d.getMinZoom(), 0);
        assertEquals(14, d.getMaxZoom(), 0);
        assertEquals(route().getMapboxRouteBounds().toString(), d.getBounds().toString());
        SharedPreferences prefs = host.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        // The download also sets BASE_MAP_LOADED in user_prefs.
        assertTrue(prefs.getBoolean("BASE_MAP_LOADED", false));

        MapDownloadManager.printOfflineRegions(host.app);
        host.waitFor(50);
        boolean listed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MapDownloadManager")) {
            // printOfflineRegions writes one line per region under the MapDownloadManager tag; a
            // line for the new region's id must be among them.
            listed |= item.msg.startsWith("ITEM: ID: " + region.getID() + ", DEFINITION: ");
        }
        assertTrue(listed);
    }
}
