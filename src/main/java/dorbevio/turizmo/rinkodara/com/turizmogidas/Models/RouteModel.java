/*
 * Holds a route row's fields, its surface shares, its route-POI link entries and the resolved POI
 * list set by the loader. Photo, GPX and audio records are looked up once and kept, while the
 * thumbnail is looked up on each call. getAllMedia adds every POI's media to the route's own.
 * deleteCache hands that whole set to CacheController and then stores the route as not cached
 * through RouteDao. Difficulty maps to easy, medium or hard strings and colours, and map bounds
 * come from the start point and the POIs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A route (row of new_routes) with its ordered POIs. Surfaces are percentages of the route.
 */
public class RouteModel extends MyObject {
    /**
     * Indexes into surfaces for setSurface and getSurface; any other key throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int SURF_ASPHALT = 0;
    public static final int SURF_GRAVEL = 1;
    public static final int SURF_FOREST = 2;
    public static final int SURF_SINGLETRACK = 3;

    public int order;
    public Integer routeId;
    public String name;
    public String shareUrl;
    public Integer thumbRate;
    public Integer distance;
    public Double startLat;
    public Double startLng;
    public Integer duration;
    public String travelType;
    public Integer difficulty;
    public String description;
    public Long downloadDataSize;
    /**
     * Media ids; 0 or below means none, since MediaModel.byId returns null for them.
     */
    public int gpxResId;
    public int audioResId;
    public int thumbResId;
    public boolean isCached;
    public Integer userThumbVote;
    public List<Integer> photosResIds = new ArrayList<>();

    /**
     * One percentage per SURF_ constant, 0 when unknown.
     */
    private final double[] surfaces = new double[4];
    /**
     * Link entries added by addRP; the POI objects themselves are held in poiList.
     */
    private final List<RoutesPoiModel> rpList = new ArrayList<>();
    private List<PoiModel2> poiList = new ArrayList<>();
    /**
     * Null means not yet looked up; an empty list means looked up with no photos found.
     */
    private List<MediaModel> photosMedia;
    private MediaModel gpxMedia;
    private MediaModel audioMedia;

    public RouteModel() {
    }

    @Override
    public int getId() {
        return routeId;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCached() {
        return isCached;
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    /**
     * Deletes the local files of every cached media record (marked as removed) and stores the
     * route as not cached.
     */
    public void deleteCache() {
        // Because getAllMedia includes POI media, the POIs' files are removed as well, provided
        // poiList was set before this call.
        new CacheController.Builder(getAllMedia()).build().removeCache();
        setIsCached(false);
        // Persists the cleared flag through RouteDao.
        new RouteDao().update(this);
    }

    public void setSurface(int key, Double value) {
        // A null value is stored as 0, which isSurfaceInfo treats as no data.
        surfaces[key] = value == null ? 0 : value;
    }

    public double getSurface(int key) {
        return surfaces[key];
    }

    public String getSurfaceStr(int key) {
        // Rounded to a whole percent, so 37.6 gives "38 %".
        return Math.round(surfaces[key]) + " %";
    }

    public boolean isSurfaceInfo() {
        for (double surface : surfaces) {
            if (surface > 0) return true;
        }
        return false;
    }

    public void setPhotoResIds(List<Integer> photoResIds) {
        this.photosResIds = photoResIds;
        // Clears the resolved list, so the next getPhotosMedia looks up the new ids.
        this.photosMedia = null;
    }

    /**
     * Null when the route has no photos, so callers show a placeholder.
     */
    public List<MediaModel> getPhotosMedia() {
        if (photosMedia == null) {
            photosMedia = MediaModel.byIds(photosResIds);
        }
        return photosMedia.isEmpty() ? null : photosMedia;
    }

    public MediaModel getGpxMedia() {
        // An id that resolves to null leaves gpxMedia null, so the lookup repeats on each call;
        // the same holds for audioMedia below.
        if (gpxMedia == null) gpxMedia = MediaModel.byId(gpxResId);
        return gpxMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null) audioMedia = MediaModel.byId(audioResId);
        return audioMedia;
    }

    public void addRP(Integer poiId, Integer geofenceRadius, int order) {
        // Uses the current routeId, so routeId must be set before links are added.
        rpList.add(new RoutesPoiModel(routeId, poiId, geofenceRadius, order));
    }

    public List<RoutesPoiModel> getRPList() {
        return rpList;
    }

    public void setPoiList(List<PoiModel2> poiList) {
        this.poiList = poiList;
    }

    public List<PoiModel2> getPoiList() {
        return poiList;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getGpxResId() {
        return gpxResId;
    }

    public int getAudioResId() {
        return audioResId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTravelType() {
        return travelType;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public String getDifficultyString() {
        // Values of 1 or less map to easy, 2 to medium, and 3 or more to hard; difficulty must be
        // non-null for the comparison.
        return App.getAppContext().getString(difficulty <= 1 ? R.string.difficulty_easy
                : difficulty == 2 ? R.string.difficulty_medium : R.string.difficulty_hard);
    }

    public int getDifficultyColor() {
        return difficulty <= 1 ? R.color.difficulty_easy
                : difficulty == 2 ? R.color.difficulty_medium : R.color.difficulty_hard;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Double getStartLat() {
        return startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public Location getStartLocation() {
        Location location = new Location("routeStart");
        location.setLatitude(startLat);
        location.setLongitude(startLng);
        return location;
    }

    public long getDataSizeKb() {
        return downloadDataSize == null ? 0 : downloadDataSize;
    }

    /**
     * Null when the start point is unknown (missing or -1).
     */
    public LatLng getMapboxLatLng() {
        // Example: a startLat of -1 paired with a real startLng still counts as unknown and yields
        // null.
        if (startLat == null || startLng == null || startLat == -1 || startLng == -1) return null;
        return new LatLng(startLat, startLng);
    }

    /**
     * Bounds of the start point and all POIs, or null when there is no point at all.
     */
    public LatLngBounds getMapboxRouteBounds() {
        List<LatLng> points = new ArrayList<>();
        if (getMapboxLatLng() != null) points.add(getMapboxLatLng());
        for (PoiModel2 poi : poiList) {
            points.add(poi.getMapboxLatLng());
        }
        if (points.isEmpty()) return null;
        return new LatLngBounds.Builder().includes(points).build();
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public void setThumbRate(int thumbRate) {
        this.thumbRate = thumbRate;
    }

    public Integer getUserThumbVote() {
        return userThumbVote;
    }

    public void setUserThumbVote(Integer userThumbVote) {
        this.userThumbVote = userThumbVote;
    }

    /**
     * The route's own media plus the media of its POIs.
     */
    @Override
    public List<MediaModel> getAllMedia() {
        // getBelongingMedia returns a fresh list, so appending POI media here alters no other
        // caller's list; a record shared by two POIs appears twice.
        List<MediaModel> mediaList = getBelongingMedia();
        for (PoiModel2 poi : poiList) {
            mediaList.addAll(poi.getAllMedia());
        }
        return mediaList;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(getGpxMedia());
        mediaList.add(getAudioMedia());
        // Looked up on each call, unlike the GPX, audio and photo records.
        mediaList.add(MediaModel.byId(thumbResId));
        // getPhotosMedia returns null when there are no photos, hence the check before addAll.
        if (getPhotosMedia() != null) mediaList.addAll(getPhotosMedia());
        mediaList.removeAll(Collections.singleton(null));
        return mediaList;
    }
}
