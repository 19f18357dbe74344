/*
 * Holds one event read from Firestore: localized texts, links, organiser details, the place
 * reference and coordinates, and start and end dates. Localized setters take a map keyed by
 * language tag and keep only the entry for the language fixed when the class loads. Dates are
 * stored as Date and formatted on request into date, time or date-time strings, with an empty
 * string when unset. Events sort by start date.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.GeoPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * event model loaded from firebase firestore
 */
public class EventModel extends BaseFirebaseModel implements Comparable<EventModel>{
    private static final String TAG = EventModel.class.getSimpleName();
    /**
     * Read once when the class is initialised, so App.user must exist by then. A later change of
     * the user's language does not affect any event built afterwards in the same process.
     */
    private static final String lang = App.user.getUserLangTag();
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm";
    public static final String FIELD_ACTIVE_LANGS = "activeLangs";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public DocumentReference placeRef;
    public EventPlaceModel placeModel;
    public DocumentReference categoryRef;


    private String name = "";
    private String description = "";
    private String categoryName = "";
    private String urlSharable = "";
    private String urlFacebook = "";
    private String urlWeb = "";
    public GeoPoint placeCoordinates = null;
    public String image = "";


    public Long eventId;
    public String orgEmail = "";
    public String orgName = null;
    public String orgPhone = "";
    public boolean recommended;
    private Date dateStart;
    private Date dateEnd;

    public EventPlaceModel getPlaceModel() {
        return placeModel;
    }

    /**
     * Stores null when the map has no entry for the current language. The same holds for
     * description, category name and sharable link, while setOrgName falls back to an empty
     * string.
     */
    public void setName(Map<String, String> locales) {
        this.name = locales.get(lang);
    }
    public void setOrgName(Map<String, String> locales) {
        this.orgName = locales.get(lang) == null ? "" : locales.get(lang);
    }
    public void setDescription(Map<String, String> locales) {
        this.description = locales.get(lang);
    }
    public void setCategoryName(Map<String, String> locales) {
        this.categoryName = locales.get(lang);
    }
    public void setUrlSharable(Map<String, String> locales) {
        this.urlSharable = locales.get(lang);
    }
    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }
    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }
    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }
    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public void setPlaceCoordinates(GeoPoint placeCoordinates) {
        this.placeCoordinates = placeCoordinates;
    }




    public String getDateStart() {
        return this.getStartDate();
    }

    public boolean hasDateStart() {
        return (this.dateStart != null);
    }

    public String getStartDate() {
        if(dateStart == null) return "";
        // A new formatter is built on each call, using the default locale and time zone. For a
        // start at 14:05, getStartTime gives "14:05" and getStartDateTime puts the date before it.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return dateFormat.format(dateStart);
    }

    public String getStartTime() {
        if(dateStart == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return dateFormat.format(dateStart);
    }

    public String getStartDateTime() {
        if(dateStart == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return dateFormat.format(dateStart);
    }
    public String getEndDateTime() {
        if(dateEnd == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return dateFormat.format(dateEnd);
    }

    public String getEndTime() {
        if(dateEnd == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return dateFormat.format(dateEnd);
    }
    /**
     * Returns the start day cut to midnight in the default time zone, so events on the same day
     * compare equal whatever their time. It returns null when there is no start.
     */
    public Calendar getStartDateCalendar() {
        if(dateStart == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public String getUrlSharable() {
        return urlSharable;
    }
    public String getUrlFacebook() {
        return urlFacebook;
    }
    public String getUrlWeb() {
        return urlWeb;
    }

    /**
     * Orders events ascending by start date. Both events need a non-null dateStart, or the
     * comparison throws NullPointerException.
     */
    @Override
    public int compareTo(EventModel another) {
        return dateStart.compareTo(another.dateStart);
    }

    /**
     * Appends the stored image path to a fixed site base that has no trailing slash, so image must
     * carry its own leading slash.
     */
    public String getImageUrl(){
        String url = "https://www.guide.example" + this.image;
        Log.d(TAG, "getImageUrl: " + url);
        return url;
    }

    public GeoPoint getPlaceCoordinates() {
        return placeCoordinates;
    }
    /**
     * Converts the Firestore GeoPoint to a Mapbox LatLng for map use, and returns null when no
     * coordinates were set.
     */
    public LatLng getPlaceLatLng() {
        if(placeCoordinates != null){
            return new LatLng(placeCoordinates.getLatitude(), placeCoordinates.getLongitude());
        }
        return null;
    }
}
