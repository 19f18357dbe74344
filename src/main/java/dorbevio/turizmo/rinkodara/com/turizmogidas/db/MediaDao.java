/*
 * Stores media records, each with one or more file URLs and a type, and gives every new record an
 * id from a counter shared by all instances. create and the add methods build a record and give it
 * the next id. They insert it at once or, between startSingleTransaction and executeTransaction,
 * collect it in a queue, so callers can keep the ids before the insert. The type is derived from
 * the file extension of the URL, with a 360 suffix for panoramas.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.google.gson.Gson;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media records. Ids are handed out when a record is added, so callers can store them before a
 * single transaction is executed. Without startSingleTransaction records are inserted at once.
 */
public class MediaDao extends Dao<MediaModel> {
    private static final String TAG = MediaDao.class.getSimpleName();
    private static final String[] COLUMNS = {
            DbHelper.field_media_id,
            DbHelper.field_media_is_cached,
            DbHelper.field_media_cache_timestamp,
            DbHelper.field_media_is_360,
            DbHelper.field_media_urls,
            DbHelper.field_media_type
    };
    /**
     * Last id handed out in this process, shared by all instances so queued ids never collide.
     */
    private static int lastId = 0;

    /**
     * Null means immediate inserts; a list means records wait here until executeTransaction.
     */
    private List<MediaModel> queue;
    private final Gson gson = new Gson();

    @Override
    public String getTable() {
        return DbHelper.T_MEDIA_CACHE;
    }

    @Override
    public String getIdField() {
        return DbHelper.field_media_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected MediaModel cursorToEntity(Cursor cursor) {
        // The constructor takes its values in a different order from COLUMNS: id (0), type (5),
        // 360 flag (3), cached state (1), timestamp (2) and the URLs parsed from JSON (4).
        return new MediaModel(
                cursor.getInt(0),
                cursor.getString(5),
                cursor.getInt(3) > 0,
                cursor.getInt(1),
                cursor.getLong(2),
                Arrays.asList(gson.fromJson(cursor.getString(4), String[].class)));
    }

    @Override
    protected ContentValues entityToContentValues(MediaModel media) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.field_media_id, media.getId());
        cv.put(DbHelper.field_media_is_cached, media.getCachedState());
        cv.put(DbHelper.field_media_cache_timestamp, media.getTimestamp());
        cv.put(DbHelper.field_media_is_360, media.is360() ? 1 : 0);
        cv.put(DbHelper.field_media_urls, gson.toJson(media.getUrls()));
        cv.put(DbHelper.field_media_type, media.getType());
        return cv;
    }

    /**
     * Replaces any earlier queue, so records still waiting in it are dropped without being
     * inserted.
     */
    public void startSingleTransaction() {
        queue = new ArrayList<>();
    }

    /**
     * Expects startSingleTransaction to have been called. All queued records go to the base
     * create(List) in one call, and afterwards new records are inserted one by one again.
     */
    public void executeTransaction() {
        Log.d(TAG, "executeTransaction() " + queue.size() + " records");
        create(queue);
        queue = null;
    }

    /**
     * Single non-360 record for one URL; returns its id, or 0 when create rejects it.
     */
    public int add(String url) {
        return create(new MediaModel.Builder().addFile(url, typeFromUrl(url, false)).build());
    }

    /**
     * Gives the record a new id and queues or inserts it. A null record or one without files gives 0.
     */
    public int create(MediaModel media) {
        if (media == null || media.getFile() == null) return 0;
        // The id is taken before queueing, so a queued record already has the id that will be
        // stored.
        media.setId(nextId());
        if (queue != null) {
            queue.add(media);
        } else {
            // Without a queue the record goes through the base list insert as a one-element list.
            create(Arrays.asList(media));
        }
        return media.getId();
    }

    public List<Integer> addListFromUrls(List<String> urls) {
        return addList(urls, false);
    }

    public List<Integer> add360ListFromUrls(List<String> urls) {
        return addList(urls, true);
    }

    /**
     * Builds one record per URL. A null list gives an empty result, and URLs whose record create
     * rejects (id 0) are left out, so the result can be shorter than the input.
     */
    private List<Integer> addList(List<String> urls, boolean is360) {
        List<Integer> ids = new ArrayList<>();
        if (urls == null) return ids;
        for (String url : urls) {
            int id = create(new MediaModel.Builder().addFile(url, typeFromUrl(url, is360)).set360(is360).build());
            if (id > 0) ids.add(id);
        }
        return ids;
    }

    /**
     * Synchronized and static, so two callers never get the same number. The database maximum is
     * taken into account so that ids stay above rows stored in earlier runs.
     */
    private static synchronized int nextId() {
        int dbMax = (int) DatabaseUtils.longForQuery(App.getDb(),
                "SELECT IFNULL(MAX(" + DbHelper.field_media_id + "), 0) FROM " + DbHelper.T_MEDIA_CACHE, null);
        // Example: the table's maximum id is 40 and lastId is 0, so this gives 41. A second queued
        // record gives 42, because lastId (41) is now larger than the table's 40.
        lastId = Math.max(lastId, dbMax) + 1;
        return lastId;
    }

    private static String typeFromUrl(String url, boolean is360) {
        String path = url == null ? "" : url.toLowerCase().replaceAll("[?#].*$", "");
        String type;
        if (path.matches(".*\\.(mp3|wav|ogg|m4a|aac)$")) {
            type = "audio";
        } else if (path.endsWith(".gpx")) {
            type = "gpx";
        } else if (path.matches(".*\\.(mp4|webm|3gp|mkv)$")) {
            type = "video";
        } else {
            type = "photo";
        }
        // A 360 flag adds a suffix to whatever type was found, so a .jpg gives "photo360" and an
        // .mp4 gives "video360".
        return is360 ? type + "360" : type;
    }
}
