/*
 * Holds the firstRun helper that the other test classes call, plus tests of the start-up path.
 * firstRun sets up the stub server and a fresh host and launches the app. It passes the splash,
 * taps the language button by its text, and waits up to 10 s for home after the data download. The
 * later-start test restarts through the splash three times and expects home each time: against an
 * up-to-date server, against a newer data timestamp, and with the server stopped.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** First run as a user does it: splash, language picked by its button text, download, home. */
    public static AppHost firstRun(String language) {
        AppHost.server();
        AppHost host = new AppHost();
        host.launch();
        // Advancing the clock by 3000 ms moves past the splash so that the language screen can
        // appear within the next 2 s.
        host.advance(3000);
        assertNotNull(host.waitForActivity(LanguageSelectActivity.class, 2000));
        host.tap(language);
        assertNotNull(host.waitForActivity(HomeActivity.class, 10000));
        return host;
    }

    @Test
    public void firstRunChoosesLanguageDownloadsDataAndOpensHome() {
        AppHost host = firstRun("English");
        // Six POIs is the count the downloaded stub data holds, and a timestamp above 0 shows the
        // download was recorded.
        assertEquals(6, new PoiDao().getAll().size());
        assertTrue(App.user.getDbTimestamp() > 0);
        assertTrue(host.texts().contains("Routes"));
    }

    @Test
    public void laterStartChecksForUpdatesAndOpensHome() {
        AppHost host = firstRun("English");
        long updated = App.user.getDbTimestamp();
        try {
            // up to date: home without a toast, data kept
            ShadowToast.reset();
            assertNotNull(restartToHome(host));
            assertNull(host.latestToast());
            assertEquals(updated, App.user.getDbTimestamp());
            assertEquals(6, new PoiDao().getAll().size());

            // the server's data is newer: home with the toast, new timestamp
            AppHost.server().setDataTimestamp(updated + 1);
            assertNotNull(restartToHome(host));
            assertEquals("Guide data updated", host.latestToast());
            assertEquals(6, new PoiDao().getAll().size());

            // the API replacement is not running: still home, data kept
            ShadowToast.reset();
            AppHost.serverOn(false);
            assertNotNull(restartToHome(host));
            assertNull(host.latestToast());
            assertEquals(6, new PoiDao().getAll().size());
        } finally {
            AppHost.serverOn(true);
            // The finally block restores the server and its timestamp for tests that run
            // afterwards.
            AppHost.server().setDataTimestamp(1700000000L); // as in stubs/server/data/common.json
        }
    }

    @Test
    public void updateFinishedWhileTheAppIsLeftOpensHomeOnReturn() {
        AppHost host = firstRun("English");
        // The restart puts the splash update in progress, and the host leaves before it ends, so
        // the update finishes while the app is in the background.
        host.restart();
        host.leave();
        host.waitFor(3000); // the update ends meanwhile
        host.comeBack();
        assertNotNull(host.waitForActivity(HomeActivity.class, 5000));
    }

    private static HomeActivity restartToHome(AppHost host) {
        host.restart();
        assertTrue(host.top() instanceof SplashScreenActivity);
        return host.waitForActivity(HomeActivity.class, 10000);
    }
}
