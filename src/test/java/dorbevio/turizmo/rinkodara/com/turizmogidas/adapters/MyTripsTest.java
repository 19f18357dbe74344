/*
 * Tests of the user's trips, the POI groups behind the heart icons. The first drives the UI from a
 * route's Objects tab through login, trip creation and toggling. The second calls App.user
 * directly to check listeners, duplicate adds, removal and per-user storage. The third checks the
 * request body built for pushing trips. A trip's server id only arrives after a push, so pushed()
 * polls until no trip has id 0 before tests read ids.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.PushTripListRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Opens the Objects tab of the seeded route from the home screen and returns the heart icon
     * view found by that id.
     */
    private static ImageView openRouteObjects(AppHost host) {
        host.tap("Routes");
        host.tap("Vilnius Old Town walk");
        host.tap("Objects");
        return (ImageView) host.find("#add_to_fav_icon");
    }

    /** Waits until the server ids of all trips came back from the push. */
    private static void pushed(AppHost host) {
        // Polls every 50 ms up to 100 times, about 5 s. On timeout it returns silently, so a later
        // serverId assertion is what fails.
        for (int i = 0; i < 100 && App.user.getTrips().stream().anyMatch(t -> t.serverId == 0); i++) host.waitFor(50);
    }

    /**
     * Identifies the shown drawable by the resource id Robolectric recorded when it was created:
     * heart_add_obj while the POI is in no trip, heartminus_obj once it is.
     */
    private static int heart(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Route Objects tab heart: login first, then a new trip holds the POI, unticking takes it out. */
    @Test
    public void heartOnRoutePoiCard() {
        AppHost host = StartTest.firstRun("English");
        // Tapping the heart while logged out must ask for login and change no trip; the login must
        // bring HomeActivity back within 5 s.
        openRouteObjects(host).performClick();
        host.settle();
        assertTrue(host.texts().contains("Log in to keep your own trips."));
        host.tap("Login with Facebook");
        assertNotNull(host.waitForActivity(HomeActivity.class, 5000));
        assertTrue(App.user.isLoggedIn());

        // Once logged in, the heart opens a new-trip form. The trip it creates must hold POI 1,
        // get a server id and turn the heart to minus, and the POI in the view model must be
        // flagged as in trips.
        ImageView heart = openRouteObjects(host);
        heart.performClick();
        host.settle();
        host.type("#new_trip_name", "Weekend");
        host.tap("#new_trip_add");
        pushed(host);
        MyTripModelFire trip = App.user.getTrips().get(0);
        assertEquals("Weekend", trip.name);
        assertEquals(Arrays.asList(1), trip.getPois());
        assertNotEquals(0, trip.serverId);
        assertEquals(R.drawable.heartminus_obj, heart(heart));
        PoiModel2 poi = ViewModelProviders.of((RoutesnewActivity) host.top()).get(RoutesViewModel.class)
                .getRouteDetail().getPoiList().get(0);
        assertTrue(poi.isUserInTrips());

        // Tapping the trip name toggles the POI out and then back in, with the icon and the flag
        // following each time.
        host.tap("Weekend");
        assertEquals(new ArrayList<>(), App.user.getTrips().get(0).getPois());
        assertEquals(R.drawable.heart_add_obj, heart(heart));
        assertFalse(poi.isUserInTrips());
        host.tap("Weekend");
        assertEquals(Arrays.asList(1), App.user.getTrips().get(0).getPois());
        assertEquals(R.drawable.heartminus_obj, heart(heart));

        host.back();
        App.user.addPoiToTrip(App.user.getTrips().get(0), 2); // the cards follow trip updates
        host.settle();
        // After POI 2 is added outside the screen, card child 1 must show the minus heart and
        // child 2 must keep the add heart.
        RecyclerView cards = host.top().findViewById(R.id.tour_obj_recycle_view);
        assertEquals(R.drawable.heartminus_obj, heart(cards.getChildAt(1).findViewById(R.id.add_to_fav_icon)));
        assertEquals(R.drawable.heart_add_obj, heart(cards.getChildAt(2).findViewById(R.id.add_to_fav_icon)));
    }

    @Test
    public void tripsAddRemoveTellListenersAndLogoutClears() {
        AppHost.server();
        AppHost host = new AppHost();
        App.user.saveUserProfile(9101, "s1", "facebook", null, "Ann", "", "t1");
        List<Integer> told = new ArrayList<>();
        // The listener must be told the trip count (0) right when it registers, and again on each
        // change.
        App.user.addTripUpdatesListener("t", trips -> told.add(trips.size()));
        assertEquals(Arrays.asList(0), told);

        MyTripModelFire a = App.user.addTrip("A", 5);
        pushed(host);
        MyTripModelFire b = App.user.addTrip("B", 6);
        pushed(host);
        assertEquals(Arrays.asList(0, 1, 2), told);
        // Adding POI 6 to trip A twice must still list it once in getAllPoisInTrips. Listener
        // calls are 1 registration + 2 trips + 2 POI adds + 1 removal = 6, so the duplicate add is
        // still reported.
        App.user.addPoiToTrip(a, 6);
        App.user.addPoiToTrip(a, 6);
        assertEquals(Arrays.asList(5, 6), App.user.getAllPoisInTrips());
        App.user.removePoiFromTrip(a, 5);
        assertEquals(Arrays.asList(6), App.user.getTrips().get(0).getPois());
        assertEquals(Arrays.asList(6), App.user.getAllPoisInTrips());
        assertEquals(6, told.size());

        // After the listener is removed, no more calls arrive; removing 6 from B leaves it in A,
        // so the merged list keeps it.
        App.user.removeTripUpdateListener("t");
        App.user.removePoiFromTrip(b, 6);
        assertEquals(6, told.size());
        assertEquals(Arrays.asList(6), App.user.getAllPoisInTrips());

        // Trips follow the user id: another user sees none, and the first user with a new session
        // gets both back. After logOut, the same user starts empty.
        App.user.saveUserProfile(9102, "s2", "facebook", null, "Bob", "", "t2");
        assertTrue(App.user.getTrips().isEmpty());
        App.user.saveUserProfile(9101, "s3", "facebook", null, "Ann", "", "t1");
        assertEquals(2, App.user.getTrips().size());
        App.user.logOut();
        App.user.saveUserProfile(9101, "s4", "facebook", null, "Ann", "", "t1");
        assertTrue(App.user.getTrips().isEmpty());
    }

    @Test
    public void pushBodyAndServerIds() {
        AppHost.server();
        AppHost host = new AppHost();
        App.user.saveUserProfile(9103, "s9", "facebook", null, "Cy", "", "t9");
        MyTripModelFire a = App.user.addTrip("Old town", 1);
        pushed(host);
        App.user.addPoiToTrip(a, 3);
        host.waitFor(200);

        // loadUserTrips fills the request from App.user, and the Gson tree is checked field by
        // field.
        PushTripListRequest body = new PushTripListRequest();
        body.loadUserTrips();
        JsonObject json = new Gson().toJsonTree(body).getAsJsonObject();
        assertEquals(9103, json.get("user_id").getAsInt());
        assertEquals("s9", json.get("session_id").getAsString());
        JsonObject trip = json.getAsJsonArray("trips").get(0).getAsJsonObject();
        assertEquals(a.appId, trip.get("trip_id_app").getAsInt());
        int serverId = trip.get("trip_id_server").getAsInt();
        assertNotEquals(0, serverId);
        assertEquals("Old town", trip.get("name").getAsString());
        // POI ids keep insert order, 1 then 3; version reads 2 after the creation and one POI add,
        // and last_update is only checked to be above 1 600 000 000.
        assertEquals("[1,3]", trip.get("poi_ids").toString());
        assertEquals(2, trip.get("version").getAsInt());
        assertTrue(trip.get("last_update").getAsLong() > 1_600_000_000L);

        // a known trip keeps its server id on later pushes
        App.user.addTrip("Cafes", 3);
        pushed(host);
        List<MyTripModelFire> trips = App.user.getTrips();
        // The first trip must keep its server id, and the new trip must get a different non-zero
        // one.
        assertEquals(serverId, trips.get(0).serverId);
        assertNotEquals(0, trips.get(1).serverId);
        assertNotEquals(serverId, trips.get(1).serverId);
    }
}
