package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunChoosesLanguageDownloadsDataAndOpensHome() {
        AppHost.server();
        AppHost host = new AppHost();
        host.launch();
        host.advance(3000);
        assertNotNull(host.waitForActivity(LanguageSelectActivity.class, 2000));
        host.tap("English");
        assertNotNull(host.waitForActivity(HomeActivity.class, 10000));
        assertEquals(6, new PoiDao().getAll().size());
        assertTrue(host.texts().contains("Routes"));
    }
}
