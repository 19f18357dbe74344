/*
 * Stores a route whose GPX points at a served media file, starts DataCacheService to cache it, and
 * checks that isDownloadRunning answers true only for the exact action and route id while the work
 * is under way. Once the download has ended, the route must read back as cached.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RouteCacheTest.waitUntil;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheControllerTest.media;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService.ACTION_GAME_CACHE;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService.ACTION_ROUTE_CACHE;

@RunWith(RobolectricTestRunner.class)
public class DataCacheServiceTest {

    @Test
    public void downloadIsRunningFromItsStartUntilItFinishes() throws InterruptedException {
        AppHost.server();
        AppHost host = new AppHost();
        RouteModel route = new RouteModel();
        route.routeId = 50;
        route.startLat = 54.7;
        route.startLng = 25.3;
        route.gpxResId = media("route2.gpx").getId();
        new RouteDao().create(Collections.singletonList(route));
        // Before the service starts, no download is recorded for the route.
        assertFalse(DataCacheService.isDownloadRunning(ACTION_ROUTE_CACHE, 50));

        host.app.startService(DataCacheService.newInstance(host.app, ACTION_ROUTE_CACHE, 50));
        host.settle();
        // the service's thread records the id; the download ends on the main thread, not run here yet
        for (int i = 0; i < 100 && !DataCacheService.isDownloadRunning(ACTION_ROUTE_CACHE, 50); i++) Thread.sleep(20);
        assertTrue(DataCacheService.isDownloadRunning(ACTION_ROUTE_CACHE, 50));
        // A different action, a different id or an unknown action string all answer false.
        assertFalse(DataCacheService.isDownloadRunning(ACTION_GAME_CACHE, 50));
        assertFalse(DataCacheService.isDownloadRunning(ACTION_ROUTE_CACHE, 51));
        assertFalse(DataCacheService.isDownloadRunning("other", 50));

        // Only after this wait is the route expected to read back as cached.
        waitUntil(host, () -> !DataCacheService.isDownloadRunning(ACTION_ROUTE_CACHE, 50));
        assertTrue(new RouteDao().get(50).isCached());
    }
}
