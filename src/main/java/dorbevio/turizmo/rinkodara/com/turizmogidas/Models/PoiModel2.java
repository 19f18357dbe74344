/*
 * Carries a POI row's public fields plus private state that callers set after loading: the user's
 * vote, media id lists, trip membership and, inside a route, geofence radius and sequence. Media
 * ids resolve to MediaModel records on demand. The thumbnail record and the category name are
 * looked up once and then kept, while audio, photo and video records are looked up on every call.
 * getAllMedia equals getBelongingMedia, which gathers thumbnail, audio, photos and videos but not
 * AR content. getDistanceToUser(Location) computes the distance to the user and remembers it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A point of interest (row of new_pois). Inside a route it also carries its geofence radius and
 * its 1-based position in the route.
 */
public class PoiModel2 extends MyObject {
    /**
     * Metres; kept whenever the route supplies no positive radius.
     */
    private static final int DEFAULT_GEOFENCE_RADIUS = 30;

    public int audioResId;
    public int thumbResId;
    public int catId;
    public String shareUrl;
    public Integer cityId;
    public Integer thumbRate;
    public Float tripadvisorRate;
    public Integer visitTime;
    public String name;
    public String description;
    public Double lat;
    public Double lon;
    public Double altitude;
    public String address;
    public String phone;
    public String email;
    public String url;
    public Long downloadDataSize;

    private int id;
    private Integer userThumbVote;
    private List<Integer> photoResIds = new ArrayList<>();
    private List<Integer> videoResIds = new ArrayList<>();
    private List<Integer> arContentResIds = new ArrayList<>();
    /**
     * -1 until a distance is computed, and reset to -1 whenever a null location is passed.
     */
    private Float distanceToUser = -1f;
    private int geofenceRadius = DEFAULT_GEOFENCE_RADIUS;
    private int sequenceInList;
    private boolean isUserInTrips;
    private String catName;
    private MediaModel thumbMedia;

    public PoiModel2() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getCatId() {
        return catId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Float getTripadvisorRate() {
        return tripadvisorRate;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public Integer getUserThumbVote() {
        return userThumbVote;
    }

    public void setUserThumbVote(Integer userThumbVote) {
        this.userThumbVote = userThumbVote;
    }

    /**
     * Distance in metres from the last location given to getDistanceToUser(Location), -1 when unknown.
     */
    public Float getDistanceToUser() {
        return distanceToUser;
    }

    public Float getDistanceToUser(Location userLocation) {
        // Location.distanceTo gives metres; the result is stored so the no-argument getter can
        // return it later.
        distanceToUser = userLocation == null ? -1f : userLocation.distanceTo(getLocation());
        return distanceToUser;
    }

    public LatLng getMapboxLatLng() {
        return new LatLng(lat, lon);
    }

    public Location getLocation() {
        // The provider name is only a label; lat and lon must be non-null, or unboxing throws.
        Location location = new Location("poi");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    public int getGeofenceRadius() {
        return geofenceRadius;
    }

    /**
     * A missing radius keeps the default of 30 m.
     */
    public void setGeofenceRadius(Integer radius) {
        // Example: null, 0 or -5 keep the current radius, while 50 replaces it.
        if (radius != null && radius > 0) this.geofenceRadius = radius;
    }

    public int getSequenceInList() {
        return sequenceInList;
    }

    public void setSequenceInList(int sequenceInList) {
        this.sequenceInList = sequenceInList;
    }

    public boolean isUserInTrips() {
        return isUserInTrips;
    }

    public void setIsUserInTrips(boolean isUserInTrips) {
        this.isUserInTrips = isUserInTrips;
    }

    /**
     * Name of the POI's category, looked up once. Null when the category is unknown.
     */
    public String getCatName() {
        // Only a successful lookup is kept, so an unknown category is queried again on each call.
        if (catName == null) {
            CategoryModel cat = new CategoryDao().get(catId);
            if (cat != null) catName = cat.getName();
        }
        return catName;
    }

    public String getCatNameForCard() {
        return getCatName() == null ? "" : getCatName();
    }

    public MediaModel getThumbMedia() {
        // Keeps the record only when found; an id of 0 or below skips the lookup entirely.
        if (thumbMedia == null && thumbResId > 0) {
            thumbMedia = MediaModel.byId(thumbResId);
        }
        return thumbMedia;
    }

    public MediaModel getAudioMedia() {
        // Unlike the thumbnail, the audio record is looked up afresh on each call.
        return MediaModel.byId(audioResId);
    }

    public List<MediaModel> getPhotosMedia() {
        return MediaModel.byIds(photoResIds);
    }

    public List<Integer> getPhotoResIds() {
        return photoResIds;
    }

    public void setPhotoResIds(List<Integer> photoResIds) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.photoResIds = photoResIds;
    }

    public List<Integer> getVideoResIds() {
        return videoResIds;
    }

    public void setVideoResIds(List<Integer> videoResIds) {
        this.videoResIds = videoResIds;
    }

    public List<Integer> getArContentResIds() {
        return arContentResIds;
    }

    public void setArContentResIds(List<Integer> arContentResIds) {
        this.arContentResIds = arContentResIds;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(getThumbMedia());
        mediaList.add(getAudioMedia());
        mediaList.addAll(getPhotosMedia());
        // AR content ids are not added, so their records are not part of getAllMedia.
        mediaList.addAll(MediaModel.byIds(videoResIds));
        // Removing a null singleton removes every null left by unset thumbnail or audio ids.
        mediaList.removeAll(Collections.singleton(null));
        return mediaList;
    }
}
