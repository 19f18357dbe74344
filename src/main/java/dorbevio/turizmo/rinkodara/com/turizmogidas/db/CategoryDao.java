package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;

import java.util.List;

/**
 * POI categories (new_poi_categories), addressed by their server id cat_id and kept in server order.
 */
public class CategoryDao extends Dao<CategoryModel> {
    /**
     * cursorToEntity reads these by position, so the order must stay: 0 cat_id, 1 type, 2 name, 3
     * thumb res id, 4 icon name.
     */
    private static final String[] COLUMNS = {
            DbHelper.cat_id,
            DbHelper.cat_type,
            DbHelper.cat_name,
            DbHelper.cat_thumb_res_id,
            DbHelper.cat_icon_name
    };

    @Override
    public String getTable() {
        return DbHelper.T_POI_CATS;
    }

    @Override
    public String getIdField() {
        return DbHelper.cat_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected CategoryModel cursorToEntity(Cursor cursor) {
        CategoryModel cat = new CategoryModel(cursor.getInt(0));
        cat.setType(cursor.getString(1));
        cat.setName(cursor.getString(2));
        cat.setThumbResId(cursor.getInt(3));
        cat.setIconName(cursor.getString(4));
        return cat;
    }

    @Override
    protected ContentValues entityToContentValues(CategoryModel cat) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.cat_id, cat.getId());
        cv.put(DbHelper.cat_type, cat.getType());
        cv.put(DbHelper.cat_name, cat.getName());
        cv.put(DbHelper.cat_thumb_res_id, cat.getThumbResId());
        cv.put(DbHelper.cat_icon_name, cat.getIconName());
        return cv;
    }

    public List<CategoryModel> getByType(String typeKey) {
        // Ordered by cat_row_id rather than cat_id, so the result follows row order, not id order.
        // An unknown type key gives an empty list.
        return query(DbHelper.cat_type + "=?", new String[]{typeKey}, DbHelper.cat_row_id);
    }

    /**
     * The type key of the category, or null when it is not stored.
     */
    public String getTypeByCategory(int catId) {
        // Dao.get yields null when no row matches, which is passed on here as a null type.
        CategoryModel cat = get(catId);
        return cat == null ? null : cat.getType();
    }
}
