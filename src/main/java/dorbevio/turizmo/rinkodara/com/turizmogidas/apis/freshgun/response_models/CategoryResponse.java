/*
 * Maps one JSON category entry and turns a list of them into stored CategoryModel rows.
 * saveCatList registers each thumbnail URL with a MediaDao inside one transaction, keeps the
 * returned media id on the model, bulk-creates the categories through CategoryDao and only then
 * runs the media transaction. BaseResponse.save calls it after clearing the category table.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse {
    private static final String TAG = CategoryResponse.class.getSimpleName();

    @Expose
    @SerializedName("cat_id")
    public Integer catId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("type")
    public String cat_type;
    @Expose
    @SerializedName("icon_name")
    public String iconName;
    @Expose
    @SerializedName("thumb_url")
    public String thumbUrl;

    public static void saveCatList(List<CategoryResponse> categoriesResponses) {
        // Prepare model list
        List<CategoryModel> categories = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // The transaction is opened before any add call, so every thumbnail registered in the loop
        // below is written together when executeTransaction runs at the end.
        mediaDao.startSingleTransaction();

        for (CategoryResponse response: categoriesResponses) {
            CategoryModel cat = new CategoryModel();
            // The id returned by add is stored on the category before the media transaction has
            // been executed.
            cat.setThumbResId(mediaDao.add(response.thumbUrl));
            cat.setId(response.catId);
            String responseType = response.cat_type;
            // A category with no "type" key is stored as "poi"; for example
            // {"cat_id":3,"name":"Museums"} becomes a category of type "poi".
            if(responseType == null){
                responseType = "poi";
            }
            cat.setType(responseType);
            cat.setName(response.name);
            cat.setIconName(response.iconName);
            categories.add(cat);
        }
        // Create all elements in database
        CategoryDao categoryDao = new CategoryDao();
        // All categories are inserted in a single create call, after every model has been built.
        categoryDao.create(categories);

        // Save media
        mediaDao.executeTransaction();
    }
}
