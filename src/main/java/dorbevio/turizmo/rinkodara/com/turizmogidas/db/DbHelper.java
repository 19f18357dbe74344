/*
 * Keeps one shared SQLiteOpenHelper for the "marsrutai_db" file and publishes the table and column
 * names used by the data-access classes as string constants. When the file is new, or when
 * DB_VERSION is higher than the version stored in it, the whole schema is rebuilt: a raw SQL
 * resource is split into statements and run in one transaction. The version is a mutable static
 * that getInstance(Context) loads from preferences, so the loaded value reaches the helper only if
 * that call builds the instance before getDb() does. deleteDatabase closes and removes the file
 * and drops the singleton, so the next access recreates it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/*
 * Database interface for raw SQL queries
 * Can import databases from raw
 */
public class DbHelper extends SQLiteOpenHelper {
    private static String TAG = DbHelper.class.getSimpleName();
    private static final String DB_NAME = "marsrutai_db";
    /**
     * Not final: it starts at 23, but getInstance(Context) overwrites it from the "DB_VERSION"
     * preference. The superclass receives whatever value it holds when the constructor runs, and
     * SQLiteOpenHelper calls onUpgrade on open when that value is above the one stored in the
     * file.
     */
    private static int DB_VERSION = 23;

    /**
     * Created lazily by either getInstance overload and set back to null by deleteDatabase.
     */
    public static DbHelper instance;

    // table names
    public static String T_POIS = "new_pois"; //Pagrindiniai marsrutu duomenys
    public static String T_GAMES = "new_games"; //Kvestai
    public static String T_GAME_TASKS = "new_game_tasks"; //Kvestu uzduotys
    public static String T_MEDIA_CACHE = "new_media_cache"; //Video, nuotrauku nuorodu cache'as
    public static String T_POI_CATS = "new_poi_categories"; //POI koliu kategorijos
    public static String T_CITIES = "new_cities"; //Duomenys apie miestus ir miestelius
    public static String T_ROUTES = "new_routes"; //Marsrutai
    public static String T_ROUTE_POIS = "new_route_pois"; //POI seka marsrutuose
    public static String T_MYTRIPS = "new_mytrips"; //Vartotojo sukurtu marsrutu POI seka
    public static String T_AR_CONTENT = "new_ar_content";
    /****
     *
     * TABLE COLUMNS
     *
     ****/
    // POIs
    public static String pois_poi_id = "poi_id";
    public static String pois_share_url = "share_url";
    public static String pois_cat_id = "cat_id";
    public static String pois_city_id = "city_id";
    public static String pois_thumb_rate = "thumb_rate";
    public static String pois_tripadvisor_rate = "tripadvisor_rate";
    public static String pois_visit_time = "visit_time";
    public static String pois_audio_res_id = "audio_res_id";
    public static String pois_name = "name";
    public static String pois_description = "description";
    public static String pois_lat = "lat";
    public static String pois_lng = "lng";
    public static String pois_alt = "altitude";
    public static String pois_thumb_res_id = "thumb_res_id";
    public static String pois_photos_res_id = "photo_res_ids";
    public static String pois_photo360_res_ids = "photo360_res_ids";
    public static String pois_video_res_ids = "video_res_ids";
    public static String pois_video360_res_ids = "video360_res_ids";
    public static String pois_ar_content_ids = "ar_content_ids";
    public static String pois_address = "address";
    public static String pois_phone = "phone";
    public static String pois_email = "email";
    public static String pois_url = "url";
    public static String pois_is_cached = "is_cached";
    public static String pois_user_thumb_vote = "user_thumb_vote";
    public static String pois_download_data_size = "download_data_size";
    // POIs
    // Game
    public static String games_game_id = "game_id";
    public static String games_name = "name";
    public static String games_is_cached = "is_cached";
    public static String games_description = "description";
    public static String games_order_nr = "order_nr ";
    public static String games_city_id = "city_id";
    public static String games_start_lat = "start_lat";
    public static String games_start_lng = "start_lng";
    public static String games_duration  = "duration";
    public static String games_distance = "distance";
    public static String games_difficulty = "difficulty";
    public static String games_photo_res_id = "photo_res_id";
    public static String games_travel_type = "travel_type";
    public static String games_data_size = "data_size";
    // Game
    // Game tasks
    public static String game_tasks_task_id = "task_id";
    public static String game_tasks_game_id = "game_id";
    public static String game_tasks_order_nr = "order_nr";
    public static String game_tasks_type = "type";
    public static String game_tasks_text = "text";
    public static String game_tasks_lat = "lat";
    public static String game_tasks_lng = "lng";
    public static String game_tasks_show_finished_track = "show_finished_track";
    public static String game_tasks_show_task_track = "show_task_track";
    public static String game_tasks_show_task_marker = "show_task_marker";
    public static String game_tasks_show_left_task_distance = "show_left_task_distance";
    public static String game_tasks_track = "track";
    public static String game_tasks_radius = "radius";
    public static String game_tasks_question_type = "question_type";
    public static String game_tasks_photo_res_id = "photo_res_id";
    public static String game_tasks_show_full_photo = "show_full_photo";
    public static String game_tasks_audio_res_id = "audio_res_id";
    public static String game_tasks_answer_type = "answer_type";
    public static String game_tasks_option = "option";
    public static String game_tasks_correct_option = "correct_option";
    public static String game_tasks_correct_qr_value = "correct_qr_value";
    public static String game_tasks_appendix_text = "appendix_text";
    public static String game_tasks_help_text = "help_text";
    public static String game_tasks_help_photo_res_id = "help_photo_res_id";
    public static String game_tasks_help_poi_id = "help_poi_id";
    //Game tasks
    // Media cache
    public static String field_media_id = "media_id";
    public static String field_media_is_cached = "is_cached";
    public static String field_media_cache_timestamp = "timestamp";
    public static String field_media_is_360 = "is_360";//video/photo Yes/No
    public static String field_media_urls = "urls";
    public static String field_media_type = "type"; //video/photo
    // Media cache

    // Poi cat
    public static String cat_row_id = "_id";
    public static String cat_id = "cat_id";
    public static String cat_type = "cat_type";
    public static String cat_name = "name";
    public static String cat_thumb_res_id = "thumb_res_id";
    public static String cat_icon_name = "icon_name";
    // Poi cat

    // Cities
    public static String cities_id = "city_id";
    public static String cities_name = "name";
    public static String cities_photo_res_id = "photo_res_id";
    // Cities

    // Routes
    public static String routes_order = "route_order";
    /**
     * RouteDao uses these routes_* names as ContentValues keys when writing, so each must equal a
     * column of the routes table; RouteDao reads go by position instead.
     */
    public static String routes_id = "route_id";
    public static String routes_name = "name";
    public static String routes_share_url = "share_url";
    public static String routes_thumb_rate = "thumb_rate";
    public static String routes_distance = "distance";
    public static String routes_start_lat = "start_lat";
    public static String routes_start_lng = "start_lng";
    public static String routes_duration = "duration";
    public static String routes_travel_type = "travel_type";
    public static String routes_difficulty = "difficulty";
    public static String routes_surface_asphalt = "surface_asphalt";
    public static String routes_surface_gravel = "surface_gravel";
    public static String routes_surface_forest = "surface_forest";
    public static String routes_surface_singletrack = "surface_singletrack";
    public static String routes_description = "description";
    public static String routes_download_data_size = "download_data_size";
    public static String routes_gpx_res_id = "gpx_res_id";
    public static String routes_audio_res_id = "audio_res_id";
    public static String routes_thumb_res_id = "thumb_res_id";
    public static String routes_photos_res_ids = "photos_res_ids";
    public static String routes_is_cached = "is_cached";
    public static String routes_user_thumb_vote = "user_thumb_vote";
    // Routes

    //RoutesPois
    public static String rp_id = "id";
    public static String rp_route_id = "route_id";
    public static String rp_poi_id = "poi_id";
    public static String rp_order_nr = "order_nr";
    public static String rp_geofence_radius = "geofence_radius";
    //RoutesPois

    //MyTrips
    public static String trip_id_app = "trip_id_app";
    public static String trip_id_server = "trip_id_server";
    public static String trip_user_id = "user_id";
    public static String trip_last_update = "last_update";
    public static String trip_hash = "trip_hash";
    public static String trip_version = "version";
    public static String trip_name = "name";
    public static String trip_pois = "poi_ids_array";
    public static String trip_gpx_res_id = "gpx_res_id";
    //MyTrips

    //AR Content
    public static String ar_id = "id";
    public static String ar_type = "type";
    public static String ar_media_id = "media_id";
    public static String ar_title = "title";
    public static String ar_lat = "lat";
    public static String ar_lon = "lon";
    public static String ar_altitude = "altitude";
    //AR Content

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the helper with the application context and the current DB_VERSION without reading
     * preferences. getDb() takes this path, so if getDb() runs before getInstance(Context), the
     * helper is built with 23 or whatever value was last loaded.
     */
    private static DbHelper getInstance() { //Should be avoided, use global App.getAppContext()
        if (instance == null){
            instance = new DbHelper(App.getAppContext());
        }
        return instance;
    }

    /**
     * Reloads DB_VERSION from preferences on every call, but only the first call, or the first
     * after deleteDatabase, constructs the helper. A preference change after that has no effect
     * until the singleton is dropped.
     */
    public static DbHelper getInstance(Context context) {
        DB_VERSION = PreferencesManager.getInstance(context).getPrefValue("DB_VERSION");
        Log.d("DB instance: ", instance + ",  DB_VERSION: "+ DB_VERSION);
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * The first open of a missing or older file runs onCreate or onUpgrade inside
     * getWritableDatabase, so the first caller pays for running the whole schema script.
     */
    public static SQLiteDatabase getDb() {
        return getInstance().getWritableDatabase();
    }

    /**
     *    Used to create the database. It will be called only if the database doesn't exist.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // SQLiteOpenHelper already wraps onCreate in a transaction. The begin/end pair in
        // resetDatabaseFromFile nests inside it, and the new version number is recorded only when
        // that outer transaction commits.
        Log.d(TAG, "onCreate()");
        resetDatabaseFromFile(db, R.raw.databasev2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Does not migrate: it replays the full creation script on the existing file, so whether
        // old tables and rows survive depends on what that script drops or creates. Afterwards the
        // base-map-loaded flag on App.user is cleared.
        Log.d(TAG, "onUpgrade() from V." + oldVersion + " to V." + newVersion);
        //TODO: must upgrade all databases with correct information
        onCreate(db);
        App.user.setBaseMapLoaded(false);
    }

    /**
     * Reads the resource into one string, cuts it into statements with a regex and executes each
     * through compileStatement, which handles a single statement at a time. If reading fails, the
     * error is logged, sql stays empty, nothing matches, and the empty transaction is still
     * committed.
     */
    private static void resetDatabaseFromFile(SQLiteDatabase db, int fileResId) {
        Log.d(TAG, "resetDatabaseFromFile()");
        String sql = "";
        InputStream is = null;
        try {
            is = App.getAppContext().getResources().openRawResource(fileResId);
            sql = IOUtils.toString(is);
        } catch (IOException e) {
            Log.e(TAG, "Error loading init SQL from raw", e);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing init SQL", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        // MULTILINE lets $ match at each line end, so a statement is a run of non-semicolon
        // characters, leading newlines included, ending in a semicolon that closes its line.
        // "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);" yields two matches. A semicolon inside a
        // line, as in VALUES('a;b');, blocks the first attempt, so the match starts after it as
        // "b');", which then fails to compile and is logged.
        Matcher matcher = Pattern.compile("([^;]+);$", Pattern.MULTILINE)
                .matcher(sql);

        // A failed statement is caught, logged and skipped inside the loop, and
        // setTransactionSuccessful is reached regardless, so the commit keeps every statement that
        // succeeded.
        db.beginTransaction();
        while (matcher.find()) {
            Log.d(TAG, "=============================");
            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(matcher.group());
                statement.execute();
            } catch (SQLException e) {
                Log.e(TAG, "Error executing init SQL", e);
            } finally {
                if (statement != null) statement.close();
            }
        }
        IOUtils.closeQuietly(is);
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d(TAG, "finished creating tables");
    }

    /**
     * Resets the stored data timestamp to 0, closes the open database and removes its file. Dropping
     * the singleton makes the next getInstance open a fresh file, which runs onCreate again.
     */
    public static void deleteDatabase(Context context){
        Log.d(TAG, "deleteDatabase()");
        // The timestamp lives on App.user rather than in the database file, so removing the file
        // alone would leave it unchanged.
        App.user.setDbTimestamp(0L);
        // Closed before Context.deleteDatabase so no open connection still holds the file being
        // removed.
        if (instance != null) instance.close();
        context.deleteDatabase(DB_NAME);
        instance = null;
    }
}
