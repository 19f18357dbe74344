/*
 * Checks MediaDao's single-transaction mode. Ids are handed out as soon as add is called, but rows
 * are written only by executeTransaction. Another DAO inserting meanwhile gets the id after those
 * already handed out.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MediaDaoTest {

    @Test
    public void transactionHandsOutIdsAtOnceAndStoresOnExecute() {
        new AppHost();
        int before = new MediaDao().add("http://h/before.png");
        MediaDao dao = new MediaDao();
        dao.startSingleTransaction();
        int gpx = dao.add("http://h/a.gpx");
        // A null URL in the list is skipped, so two URLs give one id; an empty string is skipped
        // the same way in the 360 list, and add(null) returns 0.
        assertEquals(Arrays.asList(gpx + 1), dao.addListFromUrls(Arrays.asList("http://h/p.jpg", null)));
        assertEquals(Arrays.asList(gpx + 2), dao.add360ListFromUrls(Arrays.asList("", "http://h/q.jpg")));
        assertEquals(0, dao.add(null));
        // another DAO inserting meanwhile gets an id of its own
        int other = new MediaDao().add("http://h/other.wav");
        assertTrue(before < gpx && other == gpx + 3);
        // The reserved id has no row yet, while the other DAO's row exists at once, typed audio.
        assertNull(MediaModel.byId(gpx));
        assertEquals("audio", MediaModel.byId(other).getType());

        dao.executeTransaction();
        assertEquals("http://h/a.gpx", MediaModel.byId(gpx).getExternalUrl());
        assertEquals("gpx", MediaModel.byId(gpx).getType());
        assertEquals("photo", MediaModel.byId(gpx + 1).getType());
        assertEquals("photo360", MediaModel.byId(gpx + 2).getType());
        assertTrue(MediaModel.byId(gpx + 2).is360());
        // Ids go on after the other DAO's, and outside a transaction the row is written at once.
        assertEquals(other + 1, dao.add("http://h/next.png"));
        assertEquals("http://h/next.png", MediaModel.byId(other + 1).getExternalUrl());
    }
}
