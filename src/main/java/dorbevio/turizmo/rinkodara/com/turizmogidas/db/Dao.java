/*
 * Generic SQLite access through App.getDb(), one table per subclass. All reads go through query,
 * which selects the subclass's columns and turns each row into an entity with cursorToEntity;
 * getAll, getByIds and get all end there. Writes turn entities into ContentValues with
 * entityToContentValues and match rows on the id column. For that reason, update and delete need
 * that map to hold the id under getIdField().
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic table access. Subclasses name the table, the id column and the columns, and convert
 * rows to entities by position in getColumns() order.
 */
public abstract class Dao<T> {
    private static final String TAG = Dao.class.getSimpleName();

    public abstract String getTable();

    public abstract String getIdField();

    protected abstract String[] getColumns();

    protected abstract T cursorToEntity(Cursor cursor);

    protected abstract ContentValues entityToContentValues(T entity);

    public List<T> getAll() {
        return query(null, null, null);
    }

    public List<T> getByIds(int[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        // One placeholder per id: ids {3, 7, 9} give "IN (?,?,?)" with args "3", "7", "9". No
        // orderBy is given, so rows come back in database order, not in the order of ids.
        return query(getIdField() + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", args, null);
    }

    /**
     * Goes through getByIds, so subclasses that complete their entities there (RouteDao) do so here too.
     */
    public T get(int id) {
        List<T> list = getByIds(new int[]{id});
        // Returns only the first matching row, or null when none matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts all entities in one transaction. Returns false when any insert failed.
     */
    public boolean create(List<T> entities) {
        SQLiteDatabase db = App.getDb();
        boolean ok = true;
        db.beginTransaction();
        try {
            for (T entity : entities) {
                // insert returns -1 on failure instead of throwing, and the loop goes on with the
                // remaining entities.
                if (db.insert(getTable(), null, entityToContentValues(entity)) == -1) {
                    Log.e(TAG, "insert into " + getTable() + " failed");
                    ok = false;
                }
            }
            // Marked successful even when some inserts failed, so the rows that did insert are
            // committed. The false return value is the only sign of the failure.
            db.setTransactionSuccessful();
        } finally {
            // Placed in finally so that an exception thrown from entityToContentValues still ends
            // the transaction. The transaction then rolls back, as it was never marked successful.
            db.endTransaction();
        }
        Log.d(TAG, "create() " + entities.size() + " rows in " + getTable());
        return ok;
    }

    public void update(T entity) {
        ContentValues cv = entityToContentValues(entity);
        // The id for the where clause is read back from the same ContentValues. The id column is
        // also rewritten, with that same value.
        App.getDb().update(getTable(), cv, getIdField() + "=?", new String[]{cv.getAsString(getIdField())});
    }

    public void delete(List<T> entities) {
        // Runs one delete per entity, each on its own and outside any transaction.
        for (T entity : entities) {
            App.getDb().delete(getTable(), getIdField() + "=?",
                    new String[]{entityToContentValues(entity).getAsString(getIdField())});
        }
    }

    public void deleteAll() {
        int count = App.getDb().delete(getTable(), null, null);
        Log.d(TAG, "deleteAll() " + count + " rows from " + getTable());
    }

    /**
     * A null selection, args or orderBy means no filter and the database's own order, as getAll
     * uses.
     */
    protected List<T> query(String selection, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = App.getDb().query(getTable(), getColumns(), selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(cursorToEntity(cursor));
            }
        } finally {
            // Closed in finally so that a cursorToEntity that throws does not leave the cursor
            // open.
            cursor.close();
        }
        return list;
    }

    /**
     * Only logs: the getId of each element is collected and printed as one list.
     */
    public static void printEntryIds(String tag, List<? extends MyObject> list) {
        List<Integer> ids = new ArrayList<>();
        for (MyObject o : list) {
            ids.add(o.getId());
        }
        Log.d(tag, "entry ids: " + ids);
    }
}
