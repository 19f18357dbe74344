/*
 * Holds one point-of-interest category: its Gson-mapped id and name, a type key, a thumbnail
 * resource id, an icon name and a checked flag for selection lists. Media lookups go through
 * MediaDao by the thumbnail resource id. getThumbAnyUrl resolves the thumbnail URL on first use
 * and keeps it for later calls.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel extends MyObject {
    private static String TAG = CategoryModel.class.getSimpleName();


    /**
     * Gson fills this from the JSON "category_id" key, and getId and setId read and write it.
     */
    @SerializedName("category_id")
    @Expose
    private Integer catId;

    /**
     * Exposed only through setType and getType, so "type" and this key are the same value.
     */
    private String catKey;
    @Expose
    private String name;
    private String thumbUrl = "http://demo.tourism.example/data/tourism_objects/list-widget/kar0.JPG";
    private String thumbAnyUrl;
    private int thumbResId;
    private String iconName;

    private boolean isNewRecord = true;
    private boolean isChecked = false;


    public CategoryModel(){

    }
    /**
     * Builds a category for an id that already exists, so it is marked as not new, unlike the
     * no-argument constructor.
     */
    public CategoryModel(int id){
        setId(id);
        isNewRecord = false;
    }

    @Override
    public int getId() {
        return catId;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    /**
     * Returns a one-element list holding whatever MediaDao returns for the thumbnail resource id;
     * getAllMedia returns this same list.
     */
    @Override
    public List<MediaModel> getBelongingMedia() {
        MediaDao mediaDao = new MediaDao();
        List<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(mediaDao.get(getThumbResId()));
        return mediaList;
    }

    public void setId(int id) {
        this.catId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    /**
     * Resolves the URL lazily: with the default thumbResId of 0 no lookup is made and null is
     * returned. After one successful lookup, the stored URL is returned without querying MediaDao
     * again.
     */
    public String getThumbAnyUrl() {
        MediaDao dao = new MediaDao();
        Log.d(TAG, "getThumbAnyUrl of catId="+ getId()+", resId="+ getThumbResId());
        if(thumbAnyUrl == null && getThumbResId()>0){
            MediaModel thumbMedia = dao.get(getThumbResId());
            // When the media row is missing, thumbAnyUrl stays null, so the next call repeats the
            // lookup.
            if(thumbMedia != null) {
                thumbAnyUrl = thumbMedia.getAnyUrl();
            }else{
                Log.e(TAG, "thumb resId="+getThumbResId() + " not found");
            }
        }
        Log.d(TAG, "getThumbAnyUrl return: "+thumbAnyUrl);
        return thumbAnyUrl;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setType(String type) {
        this.catKey = type;
    }

    public String getType() {
        return catKey;
    }
}
