/*
 * Checks the rules under the POI screens directly on the data synced by a first run:
 * PoisnewFilter's type, category and text filtering, its Bundle round trip and its per-tab
 * sorting, TypeModel's grouping and titles, and PoisViewModel's distances, trip marks and active
 * POI. Every test rereads all POIs through PoiDao, and ids reduces a result to its ids for
 * comparison. The view-model test idles the main looper after each change, so the LiveData values
 * have been posted before they are read.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.PoisAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

/**
 * The rules the POI screens rest on, on the synced data: POIs 1 (cat 1 churches), 2 and 4 (cat 2 museums)
 * and 5 (cat 1) are of type poi, 3 (cat 4) and 6 (cat 3) of type food.
 */
@RunWith(RobolectricTestRunner.class)
public class PoisRulesTest {
    private AppHost host;
    /**
     * All POIs in DAO order, which is ids 1 to 6 as the last sort assertion shows.
     */
    private List<PoiModel2> all;

    @Before
    public void syncData() {
        host = StartTest.firstRun("English");
        all = new PoiDao().getAll();
    }

    private static List<Integer> ids(List<PoiModel2> pois) {
        List<Integer> out = new ArrayList<>();
        for (PoiModel2 p : pois) out.add(p.getId());
        return out;
    }

    private static Location at(double lat, double lng) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void filterByTypeCategoriesAndText() {
        PoisnewFilter f = new PoisnewFilter();
        // A one-element array, so the listener lambda can count the changes.
        int[] changes = {0};
        f.setOnChangeListener(x -> changes[0]++);
        f.setType("poi");
        assertEquals(Arrays.asList(1, 2, 4, 5), ids(f.filterList(all))); // no category ticked: the type's
        // Ticking category 2 narrows the type's POIs to the museums, 2 and 4.
        f.setCat(2, true);
        assertEquals(Arrays.asList(2, 4), ids(f.filterList(all)));
        // With both categories ticked the result is their union, 1, 2, 4 and 5.
        f.setCat(1, true);
        assertEquals(Arrays.asList(1, 2, 4, 5), ids(f.filterList(all)));
        // Unticking category 2 leaves the churches, 1 and 5.
        f.setCat(2, false);
        assertEquals(Arrays.asList(1, 5), ids(f.filterList(all)));
        assertTrue(f.doesCatApplyFilter(1));
        assertFalse(f.doesCatApplyFilter(2));
        int before = changes[0];
        f.setFilterText("CATHEDRAL");
        // Setting the text notifies the listener exactly once.
        assertEquals(before + 1, changes[0]);
        // Text and categories combine, and case is ignored: "CATHEDRAL" among POIs 1 and 5 leaves
        // 1.
        assertEquals(Arrays.asList(1), ids(f.filterList(all)));
        // Clearing the text keeps the ticked categories.
        f.clearFilter(PoisnewFilter.BUNDLE_TEXT);
        assertEquals(Arrays.asList(1, 5), ids(f.filterList(all)));
        f.setFilterText("castle");
        // Clearing the categories keeps the text, so "castle" within type poi gives POI 4.
        f.clearFilter(PoisnewFilter.BUNDLE_CATS);
        assertEquals(Arrays.asList(4), ids(f.filterList(all)));
        f.setCat(1, true);
        // "all" clears both the text and the categories but keeps type poi.
        f.clearFilter("all");
        assertEquals(Arrays.asList(1, 2, 4, 5), ids(f.filterList(all)));
        assertEquals(6, all.size()); // the input list is left as it was

        f.setCat(3, true); // a category sets the type it belongs to
        assertEquals("food", f.getFilterType());
        f.clearFilter(PoisnewFilter.BUNDLE_CATS); // no category ticked: the new type's
        assertEquals(Arrays.asList(3, 6), ids(f.filterList(all)));
    }

    @Test
    public void bundleCarriesCategoriesAndTypeButNotText() {
        PoisnewFilter f = new PoisnewFilter();
        f.setType("poi");
        f.setCat(2, true);
        // The text is not carried in the bundle, so the copy still lists 2 and 4 instead of
        // nothing.
        f.setFilterText("nothing like this");
        PoisnewFilter copy = PoisnewFilter.newInstance(f.makeBundle());
        assertEquals(Arrays.asList(2), copy.getFilterCatIDs());
        assertEquals("poi", copy.getFilterType());
        assertEquals(Arrays.asList(2, 4), ids(copy.filterList(all)));

        Bundle noCats = new Bundle();
        noCats.putString(PoisnewFilter.BUNDLE_TYPE, "food");
        copy.setFilterFromIntent(noCats); // without a cats list the current values stay
        // A null bundle is ignored too.
        copy.setFilterFromIntent(null);
        assertEquals("poi", copy.getFilterType());
        assertEquals(Arrays.asList(2), copy.getFilterCatIDs());

        // The bundle built for main category "food" sets type food, giving POIs 3 and 6.
        PoisnewFilter byType = PoisnewFilter.newInstance(PoisnewActivity.newInstanceByMainCat(host.app, "food"));
        assertEquals(Arrays.asList(3, 6), ids(byType.filterList(all)));
    }

    @Test
    public void sortPerTab() {
        // Called for its side effect: the no-argument getDistanceToUser used by the distance sort
        // reads the value this call leaves.
        for (PoiModel2 p : all) p.getDistanceToUser(at(54.8990, 23.8850)); // at Kaunas castle
        assertEquals(Arrays.asList(2, 5, 3, 4, 1, 6), ids(PoisnewFilter.sort(all, 0))); // name
        List<PoiModel2> sorted = PoisnewFilter.sort(all, 1);
        // Measured from the castle, POI 4 itself is nearest, then 5 and 6; the loop then checks
        // that distances never decrease.
        assertEquals(Arrays.asList(4, 5, 6), ids(sorted).subList(0, 3));
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getDistanceToUser() <= sorted.get(i).getDistanceToUser());
        }
        assertEquals(Arrays.asList(1, 4, 3, 5, 2, 6), ids(PoisnewFilter.sort(all, 2))); // TripAdvisor, best first
        assertEquals(Arrays.asList(1, 4, 2, 5, 3, 6), ids(PoisnewFilter.sort(all, 3))); // thumbs, most first
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(PoisnewFilter.sort(all, 7))); // unknown tab: as given
        // Sorting returns a new list; the input keeps its 1 to 6 order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(all));
    }

    @Test
    public void typeModelGroupsCategoriesAndTitles() {
        String[] keys = {"poi", "food", "bus"};
        List<String> kept = new ArrayList<>();
        // With the flag set, "bus" is left out; without it all three keys come back.
        for (TypeModel t : TypeModel.fromStringArray(keys, true)) kept.add(t.getKey());
        assertEquals(Arrays.asList("poi", "food"), kept);
        assertEquals(3, TypeModel.fromStringArray(keys, false).size());
        // Type poi groups categories 1 and 2.
        assertEquals(Arrays.asList(1, 2), new TypeModel("poi").getPoiCatIDs());
        assertEquals("Food & drink", TypeModel.getTypeTitle(host.app, "food"));
        // An unknown or null key gives an empty title rather than null or an exception.
        assertEquals("", TypeModel.getTypeTitle(host.app, "bus"));
        assertEquals("", TypeModel.getTypeTitle(host.app, null));
    }

    @Test
    public void viewModelActivePoiDistancesAndTrips() {
        PoisViewModel vm = new PoisViewModel();
        // The filter takes its type from the extras of the food main-category intent.
        vm.getFilter().setFilterFromIntent(PoisnewActivity.newInstanceByMainCat(host.app, "food").getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        List<PoiModel2> food = vm.getFilteredPoiList().getValue();
        assertEquals(Arrays.asList(3, 6), ids(food));
        assertEquals("food", vm.getType().getValue());
        // Before any location is set, the distance reads -1 and the bound card hides its distance
        // field.
        assertEquals(-1f, food.get(0).getDistanceToUser(), 0);
        PoisAdapter cards = new PoisAdapter((BaseActivity) host.top(), food); // the map's bottom sheet
        PoisAdapter.MyViewHolder card = cards.onCreateViewHolder(new FrameLayout(host.app), 0);
        cards.onBindViewHolder(card, 0);
        assertEquals(View.GONE, card.distance.getVisibility());

        // A new location recomputes distances: the restaurant, POI 6, is under 10 m away and POI 3
        // over 80 km, while the list keeps its 3, 6 order.
        vm.setLocation(at(54.8976, 23.9036)); // at the restaurant (6) in Kaunas
        shadowOf(Looper.getMainLooper()).idle();
        food = vm.getFilteredPoiList().getValue();
        assertTrue(food.get(1).getDistanceToUser() < 10);
        assertTrue(food.get(0).getDistanceToUser() > 80000);
        cards.onBindViewHolder(card, 0); // the same card again, now with a distance
        assertEquals(View.VISIBLE, card.distance.getVisibility());

        // POIs whose ids are passed here are flagged as being in the user's trips; the rest are
        // not.
        vm.setPoisWithTrips(Arrays.asList(3));
        shadowOf(Looper.getMainLooper()).idle();
        food = vm.getFilteredPoiList().getValue();
        assertTrue(food.get(0).isUserInTrips());
        assertFalse(food.get(1).isUserInTrips());

        vm.setActivePoi(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, vm.getActivePoi().getValue().getId());
        // Id 0 clears the active POI to null.
        vm.setActivePoi(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vm.getActivePoi().getValue());
    }
}
