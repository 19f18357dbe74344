/*
 * Checks the SQLite layer against a database file that is deleted before each test. It checks that
 * the creation script makes every column DbHelper declares, and that a higher stored schema
 * version reruns the script on the existing file. It also checks that RouteDao stores a route with
 * its ordered POI links and replaces or removes them.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void freshDatabase() {
        DbHelper.deleteDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scriptHasEveryTableAndColumnAndRunsAgainOnUpgrade() throws Exception {
        // DbHelper's column names by their prefix, each prefix naming its table
        Map<String, String> tables = new LinkedHashMap<>();
        tables.put("pois_", DbHelper.T_POIS);
        tables.put("games_", DbHelper.T_GAMES);
        tables.put("game_tasks_", DbHelper.T_GAME_TASKS);
        tables.put("field_media_", DbHelper.T_MEDIA_CACHE);
        tables.put("cat_", DbHelper.T_POI_CATS);
        tables.put("cities_", DbHelper.T_CITIES);
        tables.put("routes_", DbHelper.T_ROUTES);
        tables.put("rp_", DbHelper.T_ROUTE_POIS);
        tables.put("trip_", DbHelper.T_MYTRIPS);
        tables.put("ar_", DbHelper.T_AR_CONTENT);
        int checked = 0;
        // getFields lists public fields only; a static String whose name starts with a table's
        // prefix is taken as one of that table's column names.
        for (Field f : DbHelper.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
            for (Map.Entry<String, String> t : tables.entrySet()) {
                if (f.getName().startsWith(t.getKey())) {
                    // Trimmed, so spaces around a constant's value do not cause a miss.
                    String column = ((String) f.get(null)).trim();
                    assertTrue(t.getValue() + "." + column, columns(t.getValue()).contains(column));
                    checked++;
                }
            }
        }
        // Every matching constant adds one, so adding or removing such a constant in DbHelper
        // changes this count.
        assertEquals(124, checked);

        // One city row and a true map flag are set before the upgrade, so the checks after it can
        // show that the rerun script empties cities and that the flag is reset.
        App.getDb().execSQL("INSERT INTO new_cities (city_id, name) VALUES (?, ?)", new Object[]{1, "Vilnius"});
        App.user.setBaseMapLoaded(true);
        // a newer schema version: the script runs again on the same file
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putInt("DB_VERSION", 24).commit();
        // With version 24 stored under DB_VERSION in app_prefs and the helper dropped, the next
        // App.getDb() is expected to open the same file at version 24.
        DbHelper.instance = null;
        SQLiteDatabase db = App.getDb();
        assertEquals(24, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, DbHelper.T_CITIES));
        for (String table : tables.values()) assertTrue(table, !columns(table).isEmpty());
        // The default passed to getBoolean is true, so only an explicit false written during the
        // upgrade passes.
        assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                .getBoolean("BASE_MAP_LOADED", true));
    }

    @Test
    public void routeRoundTripKeepsItsPoiSequence() {
        // Three POIs with ids 1 to 3, named P1 to P3, so each route link reads back as a name.
        List<PoiModel2> pois = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            PoiModel2 poi = new PoiModel2();
            poi.setId(id);
            poi.name = "P" + id;
            pois.add(poi);
        }
        new PoiDao().create(pois);
        RouteModel route = new RouteModel();
        route.routeId = 7;
        route.name = "Loop";
        route.distance = 1200;
        route.order = 2;
        route.setSurface(RouteModel.SURF_GRAVEL, 40.0);
        route.setPhotoResIds(Arrays.asList(5, 6));
        // addRP takes POI id, radius and sequence: (3, 25, 1) reads back as P3:25:1, while (1,
        // null, 2) reads back as P1:30:2, so a missing radius comes back as 30.
        route.addRP(3, 25, 1);
        route.addRP(1, null, 2);
        RouteDao dao = new RouteDao();
        dao.create(Arrays.asList(route));

        RouteModel back = dao.get(7);
        assertEquals("Loop", back.getName());
        assertEquals(1200, (int) back.getDistance());
        assertEquals(2, back.getOrder());
        assertEquals(40.0, back.getSurface(RouteModel.SURF_GRAVEL), 0);
        assertEquals(Arrays.asList(5, 6), back.photosResIds);
        assertEquals("P3:25:1 P1:30:2", sequence(back));

        // stored again (as a sync does): the links are replaced, not added
        RouteModel again = new RouteModel();
        again.routeId = 7;
        again.addRP(2, 10, 1);
        dao.deleteAll();
        dao.create(Arrays.asList(again));
        assertEquals("P2:10:1", sequence(dao.get(7)));
        assertEquals(1, dao.getAll().size());

        // Deleting the route also leaves no rows in the route-POI link table.
        dao.delete(Arrays.asList(again));
        assertNull(dao.get(7));
        assertEquals(0, DatabaseUtils.queryNumEntries(App.getDb(), DbHelper.T_ROUTE_POIS));
    }

    private static List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = App.getDb().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    private static String sequence(RouteModel route) {
        // Each POI is written as name:radius:sequence, in the order getPoiList returns them.
        List<String> out = new ArrayList<>();
        for (PoiModel2 p : route.getPoiList()) out.add(p.getName() + ":" + p.getGeofenceRadius() + ":" + p.getSequenceInList());
        return String.join(" ", out);
    }
}
