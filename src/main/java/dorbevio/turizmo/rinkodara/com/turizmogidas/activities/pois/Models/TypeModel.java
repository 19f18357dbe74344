/*
 * Wraps one category type key and reads that type's categories from CategoryDao, caching only the
 * list of their IDs. A static factory turns an array of keys into instances, optionally dropping
 * keys that have no categories. A static helper looks up a display title from a string resource
 * named after the key.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.ArrayList;
import java.util.List;

// groups categories by type key
public class TypeModel {

    private CategoryDao cDao = new CategoryDao();

    private List<CategoryModel> cats;
    private final String typeKey;

    private static final String TAG = TypeModel.class.getSimpleName();
    private ArrayList<Integer> catIds;

    public TypeModel(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getKey() {
        return this.typeKey;
    }

    /**
     * Queries the DAO on every call; the category list itself is never cached.
     */
    public List<CategoryModel> getPoiCats() {
        return cDao.getByType(this.typeKey);
    }

    public ArrayList<Integer> getPoiCatIDs() {
        Log.d(TAG, "getPoiCatIDs()");
        // Built on the first call and reused afterwards, so later category changes in the database
        // are not reflected in the IDs.
        if (catIds == null) {
            catIds = new ArrayList<>();
            for (CategoryModel cat : this.getPoiCats()) {
                catIds.add(cat.getId());
            }
        }
        return catIds;
    }

    private boolean hasCats() {
        return getPoiCats().size() > 0;
    }


    // static

    public static List<TypeModel> fromStringArray(String[] keys, boolean skipEmpyTypes) {
        Log.d(TAG, "fromStringArray(): " + keys.length);

        List<TypeModel> list = new ArrayList<>();
        for (String key : keys) {
            // hasCats is evaluated before the skip flag, so each key costs one DAO query even when
            // empty types are kept.
            TypeModel type = new TypeModel(key);

            // types without cats are added only when empty types are not skipped
            if (type.hasCats() || !skipEmpyTypes) {
                list.add(type);
            }
        }
        return list;
    }

    public static String getTypeTitle(Context c, String key) {
        Log.d(TAG, "getTypeTitle() for key: " + key);
        String title;

        if (c == null || key == null) {
            return "";
        }

        // For key "food" the resource name is poi_type_food; a missing resource yields identifier
        // 0, getString then throws, and the catch turns that into an empty title.
        try {
            // get title for category type
            title = c.getString(
                    c.getResources().getIdentifier("poi_type_" + key, "string", c.getPackageName())
            );
        } catch (Exception e) {
            Log.e(TAG, "Can't get title for category type " + key);
            e.printStackTrace();
            title = "";
        }

        return title;
    }
}
