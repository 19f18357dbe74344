/*
 * Drives the home screen after an English first run. It checks the exact entry texts, that each
 * section entry starts its own activity, and that back returns to home. The helpers chain:
 * openAndBack calls open and then backHome. Each open asserts against the intent Robolectric
 * recorded for the application. The login entries end on home again, and after the Facebook login
 * a Logout entry is present.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void everySectionOpensItsScreen() {
        AppHost host = StartTest.firstRun("English");
        assertEquals(Arrays.asList("Travel Guide", "Sights", "Food & drink", "Routes", "Games", "QR scanner", "News",
                "Login with Facebook", "Login with Google"), host.texts());

        // Sights is opened without openAndBack so that its list can be checked: one place appears
        // and the other does not.
        open(host, "Sights", PoisnewActivity.class);
        assertTrue(host.texts().contains("City History Museum"));
        assertFalse(host.texts().contains("Corner Cafe"));
        backHome(host);
        openAndBack(host, "Routes", RoutesnewActivity.class);
        openAndBack(host, "Games", GameRegionListActivity.class);
        openAndBack(host, "QR scanner", QRscannerActivity.class);
        openAndBack(host, "News", NewsListActivity.class);

        open(host, "Login with Google", LoginActivity.class);
        assertNotNull(host.waitForActivity(HomeActivity.class, 2000));
        open(host, "Login with Facebook", LoginActivity.class);
        // The Facebook entry gets 10 s, against 2 s for the other login entries, for home to be
        // back on top.
        assertNotNull(host.waitForActivity(HomeActivity.class, 10000));
        // After that sign-in the home screen offers Logout, which also goes through LoginActivity.
        open(host, "Logout", LoginActivity.class);
        assertNotNull(host.waitForActivity(HomeActivity.class, 2000));
    }

    /** Taps a home entry and checks the screen it starts (login screens close again by themselves). */
    private static void open(AppHost host, String entry, Class<? extends Activity> screen) {
        host.find(entry).performClick();
        // peekNextStartedActivity reads the intent without consuming it, so this checks the class
        // the tap asked to start, not which screen is on top.
        assertEquals(screen.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
        // The 300 ms pause lets the started screen come up before callers inspect the top
        // activity.
        host.waitFor(300);
    }

    private static void openAndBack(AppHost host, String entry, Class<? extends Activity> screen) {
        open(host, entry, screen);
        assertTrue(screen.isInstance(host.top()));
        backHome(host);
    }

    private static void backHome(AppHost host) {
        host.back();
        assertTrue(host.top() instanceof HomeActivity);
    }
}
