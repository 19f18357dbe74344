/*
 * Holds a city's id, name and photo resource id, and resolves that id to a MediaModel on demand.
 * This photo is the only media the city reports, for both its belonging-media and all-media lists.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CityModel extends MyObject {
    private static String TAG = CityModel.class.getSimpleName();

    private Integer cityID;
    private String name;
    private boolean isLoaded;

    private MediaModel      photoMedia;
    private Integer thumbResId  = 0;
    private Integer photosResId = 0;
    private boolean         isCached;


    public CityModel() {
        this.isLoaded = false;
    }

    /**
     * Unboxes cityID, so setId must have been called with a non-null value first.
     */
    @Override
    public int getId() {
        return cityID;
    }
    public void setId(Integer cityID) {
        this.cityID = cityID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isCached() {
        return isCached;
    }

    public void setPhotosResId(int resId){
        Log.d(TAG, "setPhotosResId: " + resId);
        this.photosResId = resId;
    }
    public int getPhotoResId(){
        return this.photosResId;
    }


    /**
     * Looks up the media only while nothing is cached and the resource id is positive. A null
     * result from MediaModel.byId is not kept, so the lookup repeats on the next call, and
     * getBelongingMedia calls this twice.
     */
    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photosResId > 0) {
            photoMedia = MediaModel.byId(photosResId);
            Log.d(TAG, "getPhotoMedia() for resId " + photosResId + ", returns " + photoMedia);
        }
        return photoMedia;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> mediaList = new ArrayList<>();
        if(this.getPhotoMedia() != null){
            mediaList.add(this.getPhotoMedia());
        }
        return mediaList;
    }


}
