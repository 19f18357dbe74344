/*
 * Drives the POI screens through AppHost the way a user would, starting each test from the home
 * screen with Sights. The tests cover list sorting, search and category filtering, the detail
 * page, the map and its markers, the two-pane layout on a wide landscape screen, and the media
 * slider with its 360 page. The helpers read what is on screen rather than the models: shownPois
 * picks the sight names out of the visible texts, map fetches the MapView's map, and marker finds
 * a marker by the POI id held in its snippet. All expected orders and counts rest on the synced
 * sample data.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaSliderActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

/** POI list, detail, map and media pages as a user starts them from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoisJobsTest {
    /**
     * The four POIs of type poi in name order; the list shows them in this order on opening, so it
     * serves both as a filter for shownPois and as the expected default order.
     */
    private static final List<String> SIGHTS = Arrays.asList(
            "City History Museum", "Confluence Church", "Kaunas Castle", "Old Town Cathedral");
    private AppHost host;

    @Before
    public void home() {
        // JUnit runs this before every test, so each test begins from firstRun with English
        // chosen.
        host = StartTest.firstRun("English");
    }

    /** The POI names shown, in screen order. */
    private List<String> shownPois() {
        List<String> out = new ArrayList<>();
        // Keeps host.texts' order and drops every text that is not a sight name, such as distances
        // and tab labels; a name shown twice would be listed twice.
        for (String t : host.texts()) if (SIGHTS.contains(t)) out.add(t);
        return out;
    }

    /** Ticks a category box of the filter (the list's labels lie under it). */
    private void check(String cat) {
        // Each child of this group is cast to CheckBox, so any other kind of child would throw
        // ClassCastException.
        android.view.ViewGroup cats = host.top().findViewById(R.id.poi_filter_cats);
        for (int i = 0; i < cats.getChildCount(); i++) {
            // Clicks every box whose label equals cat exactly; with no match nothing is ticked,
            // and the caller's later list assertion fails.
            if (((android.widget.CheckBox) cats.getChildAt(i)).getText().toString().equals(cat)) cats.getChildAt(i).performClick();
        }
        // Lets the click's effects run before the caller goes back to the list.
        host.settle();
    }

    private MapboxMap map() {
        // A one-element array lets the lambda pass the map out, because a captured local must be
        // effectively final.
        MapboxMap[] map = new MapboxMap[1];
        AppHost.find(host.top().getWindow().getDecorView(), MapView.class).getMapAsync(m -> map[0] = m);
        // getMapAsync answers through a callback; the map is read only after settle, and null is
        // returned if the callback has not run by then.
        host.settle();
        return map[0];
    }

    private Marker marker(MapboxMap map, int poiId) {
        // A marker's snippet holds its POI id as text, so poiId 5 matches snippet "5"; null means
        // no marker for that POI.
        for (Marker m : map.getMarkers()) if (m.getSnippet().equals(String.valueOf(poiId))) return m;
        return null;
    }

    @Test
    public void listTabsSearchFilterAndMap() {
        // The fix is set before the list opens, so the Distance tab has a user position to measure
        // from.
        host.location(54.6860, 25.2880); // the device's last fix, near the cathedral in Vilnius
        host.tap("Sights");
        assertTrue(host.top() instanceof PoisnewActivity);
        assertEquals("Sights", host.top().getTitle().toString());
        assertEquals(SIGHTS, shownPois());
        host.tap("Distance");
        // Measured from the Vilnius fix, the cathedral comes first, then the museum and church,
        // with the Kaunas castle last; the nearest one shows a 23 m label.
        assertEquals(Arrays.asList("Old Town Cathedral", "City History Museum", "Confluence Church", "Kaunas Castle"), shownPois());
        assertTrue(host.texts().contains("23 m"));
        host.tap("Rating"); // thumb rate 12, 9, 7, 5
        // Ordered by thumbs, highest first: 12 for the cathedral down to 5 for the church.
        assertEquals(Arrays.asList("Old Town Cathedral", "Kaunas Castle", "City History Museum", "Confluence Church"), shownPois());
        host.tap("Name");
        // The search ignores case, so "CHURCH" leaves only Confluence Church.
        host.type("#poi_list_search", "CHURCH");
        assertEquals(Arrays.asList("Confluence Church"), shownPois());
        // Emptying the search restores all four sights before the filter checks.
        host.type("#poi_list_search", "");

        host.menu("#menu_filter_icon");
        check("Museums");
        host.back();
        // Only the museum category's POIs remain, the City History Museum and Kaunas Castle.
        assertEquals(Arrays.asList("City History Museum", "Kaunas Castle"), shownPois());
        host.menu("#menu_filter_icon");
        // Clear unticks every category, so the list returns to all four sights.
        host.tap("Clear");
        host.back();
        assertEquals(SIGHTS, shownPois());

        host.menu("#menu_filter_icon");
        check("Churches");
        host.back();
        // The Churches filter is still set when the map opens, so the map shows only POIs 1 and 5.
        host.menu("#poi_menu_map");
        assertTrue(host.top() instanceof PoisnewMapActivity);
        MapboxMap map = map();
        assertEquals(2, map.getMarkers().size());
        assertNotNull(marker(map, 1));
        assertNotNull(marker(map, 5));
    }

    @Test
    public void detailPhotosAudioThumbsAndShowOnMap() {
        host.tap("Sights");
        host.tap("Old Town Cathedral");
        assertTrue(host.top() instanceof PoisnewDetailActivity);
        List<String> texts = host.texts();
        // Category, address, phone, email, web page, thumbs count and the play button of POI 1
        // must all be on the page.
        for (String t : new String[]{"Churches", "Cathedral Square 1, Vilnius", "+37060000001", "poi1@guide.example",
                "https://guide.example/poi/1", "+12", "Play"}) {
            // Passing t as the message names the missing text when the check fails.
            assertTrue(t, texts.contains(t));
        }
        assertTrue(host.find("#audio_player_frame").isShown());

        View photos = host.top().findViewById(R.id.poi_detail_photos);
        // Three photos; clicking the second one should open the slider on index 1, the position of
        // the tapped photo.
        assertEquals(3, ((android.view.ViewGroup) photos).getChildCount());
        ((android.view.ViewGroup) photos).getChildAt(1).performClick();
        host.settle();
        assertTrue(host.top() instanceof MediaSliderActivity);
        androidx.viewpager.widget.ViewPager pager = host.top().findViewById(R.id.image_slider);
        assertEquals(1, pager.getCurrentItem());
        host.back();

        host.tap("#poi_detail_map");
        assertTrue(host.top() instanceof PoisnewMapActivity);
        // The map is opened for a single POI through the poiId extra, so it shows just that one
        // marker.
        assertEquals(1, host.top().getIntent().getIntExtra("poiId", 0));
        MapboxMap map = map();
        assertEquals(1, map.getMarkers().size());
        assertTrue(host.texts().contains("Old Town Cathedral"));
        host.back(); // the detail-only window leaves at once
        assertTrue(host.top() instanceof PoisnewDetailActivity);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void twoPanesShowDetailInSidebarBesideTheMap() {
        host.tap("Sights");
        host.top().recreate(); // e.g. a theme or locale change: the restored map stays the only one
        host.settle();
        PoisnewActivity activity = (PoisnewActivity) host.top();
        // After recreate, the fragment manager must hold exactly one map fragment.
        assertEquals(1, mapFragments());
        assertEquals(4, map().getMarkers().size());
        // "c" occurs in all four sight names, so the list reloads but the marker count stays at 4.
        host.type("#poi_list_search", "c");
        assertEquals(4, map().getMarkers().size()); // the map reloads its markers with the list

        host.tap("Kaunas Castle");
        // In two panes, tapping a POI does not start a new activity; the detail fragment is placed
        // in the sidebar instead.
        assertSame(activity, host.top());
        Fragment sidebar = activity.getSupportFragmentManager().findFragmentById(R.id.sidebar);
        assertTrue(sidebar instanceof PoisnewDetailFragment);
        assertTrue(host.texts().contains("Castle Street 17, Kaunas"));
        // The show-on-map button is hidden in the sidebar, because the map is already beside it.
        assertFalse(host.top().findViewById(R.id.poi_detail_map).isShown());

        host.type("#poi_list_search", ""); // the list reloads on the map: only the active POI's marker is selected
        IconManager icons = IconManager.getInstance(host.app);
        // getIcon(0) is a category's normal icon and getIcon(1) its selected one: POI 1 (category
        // 1) stays normal, while the active Kaunas Castle, POI 4 of category 2, is drawn as
        // selected.
        assertSame(icons.getPoiCategoryMyIcon(1).getIcon(0), marker(map(), 1).getIcon());
        assertSame(icons.getPoiCategoryMyIcon(2).getIcon(1), marker(map(), 4).getIcon());
    }

    private long mapFragments() {
        // Counts map fragments in the top activity; the cast requires that activity to be a
        // FragmentActivity.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PoisnewMapFragment).count();
    }

    @Test
    public void mapMarkerSelectsShowsCardAndBackDeselects() {
        host.tap("Sights");
        host.menu("#poi_menu_map");
        host.top().recreate(); // e.g. a theme or locale change: the restored map stays the only one
        host.settle();
        assertEquals(1, mapFragments());
        MapboxMap map = map();
        assertEquals(4, map.getMarkers().size());
        IconManager.MyIcon church = IconManager.getInstance(host.app).getPoiCategoryMyIcon(1);
        IconManager.MyIcon museum = IconManager.getInstance(host.app).getPoiCategoryMyIcon(2);
        Marker cathedral = marker(map, 1);
        // Before any tap, the cathedral's marker uses the church category's normal icon.
        assertSame(church.getIcon(0), cathedral.getIcon());

        // Taps the marker whose snippet is "1", the cathedral.
        host.marker("1");
        assertSame(church.getIcon(1), cathedral.getIcon());
        // Selecting a marker centres the camera on it and sets zoom to exactly 10.
        assertEquals(cathedral.getPosition().getLatitude(), map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        // A card for the selected POI appears in the bottom sheet.
        assertTrue(host.find("#bottom_sheet55").isShown());
        assertTrue(host.texts().contains("Old Town Cathedral"));

        host.marker("2"); // another marker: the first goes back to normal
        assertSame(church.getIcon(0), cathedral.getIcon());
        assertSame(museum.getIcon(1), marker(map, 2).getIcon());
        assertTrue(host.texts().contains("City History Museum"));

        // The first back only deselects the marker and closes the card, keeping the map open; the
        // second back leaves the map.
        host.back();
        assertTrue(host.top() instanceof PoisnewMapActivity);
        assertSame(museum.getIcon(0), marker(map, 2).getIcon());
        assertNull(host.find("#bottom_sheet55"));
        host.back();
        assertTrue(host.top() instanceof PoisnewActivity);
    }

    @Test
    public void sliderArrowsAnd360PageWithRetryWithoutNetwork() throws Exception {
        host.tap("Sights");
        host.tap("Old Town Cathedral");
        // The network is turned off before the slider opens, so the 360 page beside the first
        // photo cannot load.
        host.network(false);
        host.tap("#poi_detail_photo");
        assertTrue(host.top() instanceof MediaSliderActivity);
        assertTrue(host.dialog() != null && host.texts().contains("Retry")); // the 360 page next to it
        assertNull(host.latestToast()); // the no-network error is reported once, by the dialog
        host.network(true);
        host.tap("Retry");
        // Gives the reload after Retry time to finish before checking that the dialog has closed.
        host.waitFor(1000);
        assertNull(host.dialog());
        VrPanoramaView pano = AppHost.find(host.top().getWindow().getDecorView(), VrPanoramaView.class);
        assertNotNull(((ImageView) pano.getChildAt(0)).getDrawable());
        // On the first page only the right arrow shows.
        assertNull(host.find("#slideLeft"));
        assertNotNull(host.find("#slideRight"));

        host.tap("#slideRight");
        host.tap("#slideRight");
        assertNotNull(host.find("#slideLeft"));
        // Two taps from the first page reach the last, where only the left arrow shows.
        assertNull(host.find("#slideRight"));
        host.back();
        assertNull(((ImageView) pano.getChildAt(0)).getDrawable()); // the 360 view is shut down with its page

        // a cached 360 photo comes from its file, with no network
        MediaModel pano360 = null;
        // Picks POI 1's 360 photo; if there are several, the last one wins.
        for (MediaModel m : new PoiDao().get(1).getPhotosMedia()) if (m.is360()) pano360 = m;
        File file = new File(pano360.getLocalPath());
        file.getParentFile().mkdirs();
        // Puts the stub image at the media's local path, then marks it cached in the database so
        // the slider reads it from disk.
        Files.copy(new File("stubs/server/media/poi1_360.png").toPath(), file.toPath());
        pano360.setCached(1);
        new MediaDao().update(pano360);
        // With the network off, a loaded drawable can only come from the copied file.
        host.network(false);
        host.tap("#poi_detail_photo");
        host.waitFor(500);
        assertNull(host.dialog());
        pano = AppHost.find(host.top().getWindow().getDecorView(), VrPanoramaView.class);
        assertNotNull(((ImageView) pano.getChildAt(0)).getDrawable());
    }
}
