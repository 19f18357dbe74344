/*
 * Checks the guide data stored by a first run in a chosen language against the content served by
 * the local host. It also checks that a later DataUpdateService run with another language replaces
 * names, texts and audio without adding media cache rows. update() starts the service and waits
 * for its local broadcast. The helpers reduce media lists to file names and routes to POI ids,
 * which keeps the comparisons short.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.StartTest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    @Test
    public void downloadStoresTheGuideData() {
        StartTest.firstRun("English");

        List<String> cats = new ArrayList<>();
        for (CategoryModel c : new CategoryDao().getAll()) cats.add(c.getType() + ":" + c.getName());
        // Categories come back in stored order, type and name joined with a colon.
        assertEquals(Arrays.asList("poi:Churches", "poi:Museums", "food:Restaurants", "food:Cafes"), cats);
        assertEquals("Kaunas", new CityDao().get(2).getName());

        PoiModel2 poi = new PoiDao().get(1);
        assertEquals("Old Town Cathedral", poi.getName());
        // Photos keep their order, and the 360 photo comes first with type photo360.
        assertEquals(Arrays.asList("poi1_360.png", "poi1.png", "poi1_b.png"), files(poi.getPhotosMedia()));
        assertEquals("photo360", poi.getPhotosMedia().get(0).getType());
        // getAudioMedia returns a single MediaModel, wrapped so files() can take it.
        assertEquals(Arrays.asList("poi1_en.wav"), files(Arrays.asList(poi.getAudioMedia())));

        RouteModel route = new RouteDao().get(1);
        assertEquals("Vilnius Old Town walk", route.getName());
        assertEquals(Arrays.asList(1, 2, 3), poiIds(route));
        // The third POI carries sequence number 3, matching its place in the list.
        assertEquals(3, route.getPoiList().get(2).getSequenceInList());
        assertEquals(Arrays.asList("route1.gpx"), files(Arrays.asList(route.getGpxMedia())));
        assertEquals(Arrays.asList(4, 5, 6), poiIds(new RouteDao().get(2)));

        assertEquals(3, new GameDao().getAll().size());
        GameModel game = new GameDao().get(1);
        List<Integer> tasks = new ArrayList<>();
        for (GameQuestionModel q : game.getQuestions()) tasks.add(q.getTaskID());
        assertEquals(Arrays.asList(11, 12, 13), tasks);
        GameQuestionModel q = game.getQuestions().get(1);
        // getCorrectOption is an index into the option list.
        assertEquals("A bell tower", q.getOptions().get(q.getCorrectOption()));
    }

    @Test
    public void otherLanguageReplacesTheData() {
        AppHost host = StartTest.firstRun("Lietuvių");
        assertEquals("lt", LocaleHelper.getLanguage(host.app));
        assertEquals("Senamiesčio katedra", new PoiDao().get(1).getName());
        assertEquals(Arrays.asList("poi1_lt.wav"), files(Arrays.asList(new PoiDao().get(1).getAudioMedia())));
        // Counted before the switch to show later that a language change adds no media cache rows.
        long media = rows(DbHelper.T_MEDIA_CACHE);

        // the app's only other language switch: DataUpdateService given a language that is not the stored one
        assertEquals(DataUpdateService.STATUS_UPDATED, update(host, "en", App.user.getDbTimestamp()));
        assertEquals("en", LocaleHelper.getLanguage(host.app));
        assertEquals("Old Town Cathedral", new PoiDao().get(1).getName());
        assertEquals("Churches", new CategoryDao().get(1).getName());
        assertEquals("Vilnius Old Town walk", new RouteDao().get(1).getName());
        assertEquals("Cathedral quest", new GameDao().get(1).getName());
        assertEquals("A bell tower", new GameDao().get(1).getQuestions().get(1).getOptions().get(1));
        // Six POIs in all, so the second language replaces rows rather than adding to them.
        assertEquals(6, new PoiDao().getAll().size());
        assertEquals(Arrays.asList(1, 2, 3), poiIds(new RouteDao().get(1)));
        assertEquals(media, rows(DbHelper.T_MEDIA_CACHE));
        assertEquals(1, rows(DbHelper.T_AR_CONTENT));
        assertTrue(App.user.getDbTimestamp() > 0);
    }

    static int update(AppHost host, String lang, long timestamp) {
        // One-element array so the anonymous receiver can write the status; 0 means no broadcast
        // yet.
        int[] status = {0};
        // Registered before the service starts so its broadcast cannot arrive unheard.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra(DataUpdateService.BUNDLE_UPDATE_STATUS, 0);
            }
        }, new IntentFilter(DataUpdateService.ACTION_UPDATE_PROCESSED));
        host.app.startService(DataUpdateService.newInstance(lang, timestamp));
        // Waits up to 100 × 100 ms, about 10 s, and returns 0 if no broadcast came.
        for (int i = 0; i < 100 && status[0] == 0; i++) host.waitFor(100);
        return status[0];
    }

    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(App.getDb(), table);
    }

    private static List<String> files(List<MediaModel> media) {
        List<String> names = new ArrayList<>();
        // The greedy pattern drops everything up to the last slash, so a URL ending in
        // /media/poi1.png gives poi1.png.
        for (MediaModel m : media) names.add(m.getExternalUrl().replaceAll(".*/", ""));
        return names;
    }

    private static List<Integer> poiIds(RouteModel route) {
        List<Integer> ids = new ArrayList<>();
        for (PoiModel2 p : route.getPoiList()) ids.add(p.getId());
        return ids;
    }
}
