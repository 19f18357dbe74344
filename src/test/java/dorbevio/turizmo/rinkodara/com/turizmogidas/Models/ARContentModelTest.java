/*
 * Runs under Robolectric after a full English first run, so these AR content tests read the data
 * the stub server delivered. One test loads an AR item by the id that a POI links to, and checks
 * that an id with no record comes back as an unloaded entry. The other test pins the mapping from
 * type names to type ids.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

@RunWith(RobolectricTestRunner.class)
public class ARContentModelTest {

    @Test
    public void downloadedArContentIsReadByIdUnknownIsNotLoaded() {
        StartTest.firstRun("English");
        // POI 2 of the downloaded data links its AR content
        int id = new PoiDao().get(2).getArContentResIds().get(0);
        // The list keeps one entry for each requested id, in order, so index 1 holds the id offset
        // by 1000, which has no stored record.
        List<ARContentModel> list = ARContentModel.getContentList(new int[]{id, id + 1000});
        ARContentModel ar = list.get(0);
        assertTrue(ar.isLoaded());
        assertEquals(2, ar.getType());
        assertEquals("The old gate", ar.getTitle());
        assertEquals(54.68749, ar.getLocation().getLatitude(), 1e-9);
        assertEquals(25.29018, ar.getLocation().getLongitude(), 1e-9);
        assertEquals(121, ar.getLocation().getAltitude(), 1e-9);
        assertTrue(ar.getMedia().getExternalUrl().endsWith("/media/ar2.png"));
        assertFalse(list.get(1).isLoaded());
        assertNull(list.get(1).getLocation());
    }

    @Test
    public void typeStringToId() {
        assertEquals(1, ARContentModel.typeStringToId("vumark"));
        assertEquals(2, ARContentModel.typeStringToId("gps"));
        // Matching is case-sensitive: only the exact lower-case names map to an id, and anything
        // else, the empty string included, gives 0.
        assertEquals(0, ARContentModel.typeStringToId("GPS"));
        assertEquals(0, ARContentModel.typeStringToId(""));
    }
}
