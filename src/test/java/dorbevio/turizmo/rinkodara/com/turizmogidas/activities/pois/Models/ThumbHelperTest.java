/*
 * Covers ThumbHelper, the thumbs-up and thumbs-down control, against the stub server. One test
 * uses it on a real route screen and checks the new rate and the vote stored with the route. The
 * others wire it to a hand-built layout through the Thumbs fixture, with a POI that holds a chosen
 * id and stored vote. They measure how each tap moves the rate and which vote reaches the
 * callback. While a vote is pending the thumbs are disabled, and answered waits until they are
 * enabled again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbHelperTest {
    private static final String ALREADY = "You have already voted this way";

    /** Waits until the thumbs are enabled again, i.e. the server answered. */
    private static void answered(AppHost host, View thumb) {
        // The loop allows at most 100 waits of 50 ms, about 5 s, so a server that never answers
        // ends the wait and lets the assertions fail instead of hanging.
        for (int i = 0; i < 100 && !thumb.isEnabled(); i++) host.waitFor(50);
    }

    private static int rate(AppHost host) {
        return Integer.parseInt(((TextView) host.find("#rate")).getText().toString());
    }

    /** Route About tab: the server's rate, an up vote saved with the route, the same vote again refused. */
    @Test
    public void routeAboutThumbs() {
        AppHost host = StartTest.firstRun("English");
        host.tap("Routes");
        host.tap("Vilnius Old Town walk");
        host.waitFor(300);
        int before = rate(host);
        host.tap("#like_img");
        answered(host, host.find("#like_img"));
        assertEquals("Your vote was saved", host.latestToast());
        assertEquals(before + 1, rate(host));
        // The route keeps the user's vote of 1 and the raised rate in the database, so a fresh DAO
        // read sees them.
        assertEquals(Integer.valueOf(1), new RouteDao().get(1).getUserThumbVote());
        assertEquals(Integer.valueOf(before + 1), new RouteDao().get(1).getThumbRate());
        host.tap("#like_img");
        assertEquals(ALREADY, host.latestToast());
        assertEquals(before + 1, rate(host));
    }

    /**
     * Builds a layout holding only the three views ThumbHelper looks up by id (rate, like_img and
     * dislike_img) and records every vote the helper reports through its callback.
     */
    private static class Thumbs {
        final TextView rate;
        final ImageView up, down;
        final List<Integer> votes = new ArrayList<>();

        Thumbs(AppHost host, int poiId, int vote) {
            LinearLayout root = new LinearLayout(host.app);
            rate = add(root, new TextView(host.app), R.id.rate);
            up = add(root, new ImageView(host.app), R.id.like_img);
            down = add(root, new ImageView(host.app), R.id.dislike_img);
            ThumbHelper helper = new ThumbHelper(root);
            helper.setCallbackListener((r, v) -> votes.add(v));
            PoiModel2 poi = new PoiModel2();
            poi.setId(poiId);
            // The rate starts at 0 here, and the positive value that voteDifferences sees comes
            // from the server's first answer.
            poi.thumbRate = 0;
            poi.setUserThumbVote(vote);
            helper.setVotableObject(poi);
            helper.showThumbElements();
            // Waiting for the first callback ensures the initial rate fetch has finished before
            // any tap.
            for (int i = 0; i < 100 && votes.isEmpty(); i++) host.waitFor(50);
        }

        private static <V extends View> V add(LinearLayout root, V v, int id) {
            v.setId(id);
            root.addView(v);
            return v;
        }

        int rate() {
            return Integer.parseInt(rate.getText().toString());
        }
    }

    private static int tap(AppHost host, Thumbs t, ImageView v) {
        int before = t.rate();
        v.performClick();
        answered(host, v);
        // Returns the change in the shown rate, so a refused vote gives 0.
        return t.rate() - before;
    }

    @Test
    public void voteDifferences() {
        AppHost.server();
        AppHost host = new AppHost();
        Thumbs t = new Thumbs(host, 3, 0);
        assertTrue(t.rate() > 0);
        // From no vote, up adds 1 and a repeat is refused. Switching to down removes the up vote
        // and adds a down vote, giving -2, and switching back gives +2.
        assertEquals(1, tap(host, t, t.up));
        assertEquals(0, tap(host, t, t.up));
        assertEquals(ALREADY, host.latestToast());
        assertEquals(-2, tap(host, t, t.down));
        assertEquals(0, tap(host, t, t.down));
        assertEquals(ALREADY, host.latestToast());
        assertEquals(2, tap(host, t, t.up));
        // null: the first rate fetch keeps the vote; then each vote's direction
        assertEquals("[null, 1, -1, 1]", t.votes.toString());

        Thumbs down = new Thumbs(host, 4, 0);
        // From no vote, a down vote moves the rate by -1.
        assertEquals(-1, tap(host, down, down.down));
        // the vote stored with the object counts
        Thumbs voted = new Thumbs(host, 5, -1);
        assertEquals(0, tap(host, voted, voted.down));
        assertEquals(ALREADY, host.latestToast());
    }

    @Test
    public void failures() {
        AppHost.server();
        AppHost host = new AppHost();
        Thumbs t = new Thumbs(host, 6, 0);
        // With the network off, the vote fails with a connection toast and leaves the rate
        // unchanged.
        host.network(false);
        assertEquals(0, tap(host, t, t.up));
        assertEquals("Please check your internet connection", host.latestToast());
        host.network(true);

        AppHost.serverOn(false);
        try {
            assertEquals(0, tap(host, t, t.up));
            assertEquals(host.app.getString(R.string.api_err_cant_reach_server), host.latestToast());
            // Both thumbs must be enabled again after the failure so that the user can retry.
            assertTrue(t.up.isEnabled() && t.down.isEnabled());
        } finally {
            AppHost.serverOn(true);
        }
        // the failed vote changed nothing: the same tap is sent again
        t.up.performClick();
        answered(host, t.up);
        // Only one vote reached the callback: the two failed taps added nothing, and the retry
        // made once the server is back is accepted.
        assertEquals("[null, 1]", t.votes.toString());
    }
}
