/*
 * Unit tests of RoutesViewModel's navigation state. The tests feed it Intents, a route detail and
 * POI selections, then read the action name it publishes. The action moves between routeList,
 * routeClick and poiClick, and POI selection only takes effect once a route detail is set.
 * action() idles the main looper first, so pending updates reach the LiveData before its value is
 * read.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;

@RunWith(RobolectricTestRunner.class)
public class RoutesViewModelTest {
    /**
     * A fresh view model for each test, because JUnit 4 builds a new instance of the class for
     * every test method.
     */
    private final RoutesViewModel vm = new RoutesViewModel();

    private String action() {
        shadowOf(Looper.getMainLooper()).idle();
        return vm.getAction().getValue().getAction();
    }

    /**
     * Minimal POI with only its id set.
     */
    private static PoiModel2 poi(int id) {
        PoiModel2 poi = new PoiModel2();
        poi.setId(id);
        return poi;
    }

    @Test
    public void argumentsAndPoiSelectionNeedARoute() {
        // Without a routeId extra, the action falls back to routeList.
        vm.setArguments(new Intent("routeClick"));
        assertEquals("routeList", action());
        vm.setArguments(new Intent("routeClick").putExtra("routeId", 7).putExtra("poiId", 5));
        assertEquals("routeClick", action()); // route 7 is unknown: no detail, so no POI either
        assertNull(vm.getRouteDetail());
        // With no route detail, selecting POI 5 changes neither the action nor the active POI id,
        // which stays 0.
        vm.setActiveRoutePoiId(5);
        assertEquals("routeClick", action());
        assertEquals(0, vm.getActivePoiId());

        RouteModel route = new RouteModel();
        route.setPoiList(List.of(poi(11), poi(12)));
        vm.setRouteDetail(route);
        // Positions index the route's POI list: position 1 picks id 12, while position 2 is past
        // the end of the two-item list and leaves 12 selected.
        vm.setActiveRoutePoiPosition(1);
        assertEquals("poiClick", action());
        assertEquals(12, vm.getActivePoiId());
        vm.setActiveRoutePoiPosition(2);
        assertEquals(12, vm.getActivePoiId());
    }

    @Test
    public void moveStackUpGoesPoiRouteList() {
        vm.moveStackUp(); // no action yet: nothing happens
        assertNull(vm.getAction().getValue());
        vm.setRouteDetail(new RouteModel());
        // With a route present, picking a POI by id yields poiClick with the back flag off. Each
        // moveStackUp then steps one level up with the flag on, and at routeList it stays put.
        vm.setActiveRoutePoiId(3);
        assertEquals("poiClick", action());
        assertFalse(vm.getAction().getValue().isOnBackPressed());
        vm.moveStackUp();
        assertEquals("routeClick", action());
        assertTrue(vm.getAction().getValue().isOnBackPressed());
        vm.moveStackUp();
        assertEquals("routeList", action());
        vm.moveStackUp();
        assertEquals("routeList", action());
    }
}
