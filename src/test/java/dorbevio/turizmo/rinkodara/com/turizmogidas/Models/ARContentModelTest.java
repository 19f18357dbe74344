package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;

@RunWith(RobolectricTestRunner.class)
public class ARContentModelTest {

    @Test
    public void downloadedArContentIsReadByIdUnknownIsNotLoaded() {
        StartTest.firstRun("English");
        int id = (int) DatabaseUtils.longForQuery(App.getDb(), "SELECT MAX(id) FROM new_ar_content", null);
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
        assertEquals(0, ARContentModel.typeStringToId("GPS"));
        assertEquals(0, ARContentModel.typeStringToId(""));
    }
}
