/*
 * Maps city rows to CityModel and back for the generic Dao, which does all querying and writing.
 * Cities are matched by cities_id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;

/**
 * Cities (new_cities).
 */
public class CityDao extends Dao<CityModel> {
    /**
     * cursorToEntity reads by position, so this order (id, name, photo res id) must match the
     * reads there.
     */
    private static final String[] COLUMNS = {
            DbHelper.cities_id,
            DbHelper.cities_name,
            DbHelper.cities_photo_res_id
    };

    @Override
    public String getTable() {
        return DbHelper.T_CITIES;
    }

    @Override
    public String getIdField() {
        return DbHelper.cities_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected CityModel cursorToEntity(Cursor cursor) {
        CityModel city = new CityModel();
        city.setId(cursor.getInt(0));
        city.setName(cursor.getString(1));
        city.setPhotosResId(cursor.getInt(2));
        return city;
    }

    @Override
    protected ContentValues entityToContentValues(CityModel city) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.cities_id, city.getId());
        cv.put(DbHelper.cities_name, city.getName());
        cv.put(DbHelper.cities_photo_res_id, city.getPhotoResId());
        return cv;
    }
}
